/*
 * Records where a touch gesture began on screen, so other code can read it with getDownX while the
 * list handles the gesture as usual.
 */
package com.fentezo.uniapp.common.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView that remembers the raw x of the last press.
 */
public class HorizontalRecyclerView extends RecyclerView {
    private float downX;

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a first-finger press updates the value. Moves, extra pointers and ups leave it
        // unchanged, and it stays 0 until the first touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw x is in screen coordinates, not relative to this view.
            downX = ev.getRawX();
        }
        // Every event still goes to RecyclerView unchanged, so scrolling and item touches work as
        // in a plain list.
        return super.dispatchTouchEvent(ev);
    }

    public float getDownX() {
        return downX;
    }
}

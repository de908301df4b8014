package com.fentezo.uniapp.live.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerificationSeekBar extends AppCompatSeekBar {
    public VerificationSeekBar(Context context) {
        super(context);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int index = 150;
    private boolean enabled = true;

    public VerificationSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false on ACTION_DOWN refuses the whole gesture, so presses on the bare track never
     * move the progress.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // only start a drag when the press lands on the thumb
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && !isTouchInThumb(event, getThumb().getBounds())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchInThumb(MotionEvent event, Rect rect) {
        float x = event.getX();
        float y = event.getY();
        // Thumb bounds sit in the track's space, which is shifted by paddingLeft minus the thumb
        // offset and down by paddingTop. For example, left 40, offset 10 and padding 16 give a
        // start of 46.
        int start = rect.left - getThumbOffset() + getPaddingLeft();
        int end = start + rect.width();
        return x >= start && x <= end && y >= rect.top + getPaddingTop() && y <= rect.bottom + getPaddingTop();
    }
}

/*
 * Lets a listener force this RecyclerView to intercept touches. onInterceptTouchEvent asks the
 * listener set through setInterceptTouchListener first and intercepts whenever it returns true.
 * Otherwise RecyclerView's own scroll detection decides.
 */
package com.fentezo.uniapp.live.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private InterceptTouchListener listener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (listener != null) {
            // Intercepting here takes the gesture away from the item views, so they see none of
            // the following moves.
            if (listener.onInterceptTouchEvent(event)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public interface InterceptTouchListener {
        public boolean onInterceptTouchEvent(MotionEvent event);
    }

    public void setInterceptTouchListener(InterceptTouchListener listener) {
        this.listener = listener;
    }
}

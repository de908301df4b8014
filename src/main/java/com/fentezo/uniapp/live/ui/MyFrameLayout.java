/*
 * Lets an outside listener take over touch streams before FrameLayout's own intercept logic runs.
 * When the listener set through setInterceptTouchListener returns true, this layout intercepts the
 * event; otherwise the default FrameLayout decision applies. The field and the setter use the
 * listener type nested in MyRecyclerView, so one implementation can be given to both views.
 */
package com.fentezo.uniapp.live.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout {
    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private MyRecyclerView.InterceptTouchListener listener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (listener != null) {
            // A true result makes this layout take the event and the rest of the gesture, and its
            // children receive ACTION_CANCEL.
            if (listener.onInterceptTouchEvent(event)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public interface InterceptTouchListener {
        public boolean onInterceptTouchEvent(MotionEvent event);
    }

    public void setInterceptTouchListener(MyRecyclerView.InterceptTouchListener listener) {
        this.listener = listener;
    }
}

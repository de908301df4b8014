/*
 * Lets the user drag an XToast window with one finger, while a touch that never travels past the
 * system touch slop stays a normal press and click on the view. start must run first: it keeps the
 * toast and installs this listener on the toast's view. onTouch then records the down point and
 * the window's starting offsets in fields and reads them back on each later event.
 */
package com.fentezo.uniapp.xtoast.draggable;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.fentezo.uniapp.xtoast.XToast;

/**
 * Moves the window with the finger. A press without a move stays a click on the view.
 */
public class MovingDraggable implements View.OnTouchListener {
    private XToast<?> toast;
    private float downX, downY;
    private int startX, startY;
    private boolean moved;

    public void start(XToast<?> toast) {
        this.toast = toast;
        toast.getView().setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams p = toast.getParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = p.x;
                startY = p.y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Until the finger has gone past the slop, moves are passed on to the view. Once
                // past it, moved stays true, so a finger that drifts back inside the slop still
                // drags.
                if (!moved && Math.hypot(dx, dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    break;
                }
                moved = true;
                // Offsets count from the edge the gravity names, so moving right lowers x for END.
                int g = Gravity.getAbsoluteGravity(p.gravity, v.getLayoutDirection());
                // Example: with RIGHT gravity, startX 40 and a 30 px drag to the right, x becomes
                // 40 - 30 = 10, and the window follows the finger.
                p.x = startX + (int) ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? -dx : dx);
                p.y = startY + (int) ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? -dy : dy);
                toast.update();
                return true;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    // The view received the DOWN and may show a pressed state. Sending it a copy
                    // as CANCEL clears that state and stops a click, and returning true keeps the
                    // real UP from the view.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        // Returning false lets the view handle DOWN and an UP without a drag, so clicks keep
        // working.
        return false;
    }
}

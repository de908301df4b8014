/*
 * Gesture listener that claims no gestures: every callback that returns a boolean returns false,
 * so a GestureDetector using it reports them all as unhandled. Only a single tap does anything,
 * logging its raw coordinates.
 */
package com.fentezo.uniapp.live;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyOnGestureListener implements GestureDetector.OnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        //滑动过程中不会执行
        Log.d("MyOnGestureListener", "点击事件" + " --- " + "getRawY =" + event.getRawY() + " getRawX = " + event.getRawX());
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // Returning false here makes the detector report the down event as unhandled.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //点击时被调用
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //滑动过程中调用
        return false;

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //手指用力滑动时被调用
        return false;
    }
}

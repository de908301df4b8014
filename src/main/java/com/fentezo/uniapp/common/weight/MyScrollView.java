/*
 * A NestedScrollView that snaps between two states when the finger lifts: a drag that ends above
 * the press point scrolls fully to the bottom ("shown"), and one that ends below it scrolls
 * smoothly back to the top ("hidden"). onInterceptTouchEvent takes over from children on
 * mostly-vertical moves past the touch slop; onTouchEvent records the press and decides on
 * release. lastOperating holds the last state, and the onCall listener is told about releases and
 * state changes. touchActionMove, touchActionUp and switchVisible offer a second, distance-based
 * toggle, limited to 160dp of drag, to outside callers.
 */
package com.fentezo.uniapp.common.weight;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.fentezo.uniapp.common.CommonKit;

public class MyScrollView extends NestedScrollView {
    private int downY;//上次记录的手指坐标
    private int moveY;//手指移动时的坐标
    /**
     * Kept between 0 and movedMaxDis by touchActionMove.
     */
    private int movedDis;//手指移动的总距离
    private int movedMaxDis;//移动的最大距离
    /**
     * Raw screen Y of the press; it is set in both onInterceptTouchEvent and onTouchEvent, so the
     * release offset works whether or not a child took the down event.
     */
    float firstDown;//首次按下的位置
    private int mTouchSlop;
    VelocityTracker mVelocityTracker;

    private float mLastXIntercept = 0.0F;
    private float mLastYIntercept = 0.0F;
    /**
     * A fraction of movedMaxDis; with 160dp at density 2 (320px), the toggle threshold is 80px.
     */
    private float hideWeight = 0.25f;

    public int lastOperating = -1;//最近一次操作. 1:展开显示, -1:折叠回收。
    onCall onCall;

    public MyScrollView(Context context) {
        super(context);
        init(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        initVelocityTrackerIfNotExists();

        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (null != onCall) onCall.up();
                // Example: a press at raw Y 800 released at 650 gives offset 150, so show();
                // released at 900 gives -100, so hide(); equal values change nothing.
                int offset = (int) (firstDown - ev.getRawY());
                if (offset > 0) {//向上移动 展开
                    show();
                } else if (offset < 0) {
                    hide();//回收
                }
                break;
        }
        // Normal scrolling still runs; show and hide post their scrolls, so those run after this
        // event is fully handled.
        return super.onTouchEvent(ev);
    }

    /**
     * Always returns true; it toggles only when the dragged distance exceeds movedMaxDis times
     * hideWeight.
     */
    public boolean touchActionUp() {
        //如果移动的距离大于1/4，切换显示状态
        if (movedDis > movedMaxDis * hideWeight) {
            switchVisible();
            return true;
        }
        return true;
    }

    public void switchVisible() {
        if (isVisibilityView()) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        // resetPrice fires only on the change into the shown state, while the scroll to the bottom
        // is posted on every call.
        if (lastOperating != SHOW_VALUE) {
            if (null != onCall) onCall.resetPrice();
            lastOperating = SHOW_VALUE;
        }
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void hide() {
        // Unlike show, clearPrice is sent on every hide, even when already hidden.
        if (null != onCall) onCall.clearPrice();
        lastOperating = HIDE_VALUE;
        post(new Runnable() {
            @Override
            public void run() {
                MyScrollView.this.fling(0);
                smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * 判断是否已滚动到顶部
     */

    private boolean isScrollToTop() {
        // Being unable to scroll up (direction -1) means the content is at its top.
        return !ViewCompat.canScrollVertically(this, -1);
    }


    /**
     * True when the bottom edge of the first child is inside the viewport: with child height 1000
     * and view height 600, scrollY 400 gives true and scrollY 300 gives false. It needs at least
     * one child.
     */
    public boolean isVisibilityView() {
        int scrollY = getScrollY();
        int height = getHeight();
        int childHeight = getChildAt(0).getHeight();
        return childHeight <= scrollY + height;
    }

    /**
     * An upward move only adds to movedDis without scrolling; a downward move subtracts and
     * scrolls while distance remains. Example with a 320px limit: movedDis 300 plus dy 30 is
     * clamped to 320, so it returns false and downY stays put. A dy of 0 takes the downward branch
     * and changes nothing.
     */
    public boolean touchActionMove(float y) {
        moveY = (int) y;
        int dy = downY - moveY;
        if (dy > 0) {//上滑
            //如果dy为正，说明是上滑，当前控件要移动
            movedDis += dy;
            if (movedDis > movedMaxDis) {
                movedDis = movedMaxDis;//防止过度移动
            }

            if (movedDis < movedMaxDis) {
                downY = moveY;
                return true;
            } else {
                return false;
            }
        } else {//如果dy为负，说明是下滑
            movedDis += dy;
            if (movedDis < 0) {
                movedDis = 0;
            }
            if (movedDis > 0) {//当没有完全下滑至初始位置，此控件自行移动
                scrollBy(0, dy);
            }
            downY = moveY;
            return true;
        }
    }

    public void setOnCall(onCall onCall) {
        this.onCall = onCall;
    }

    public interface onCall {
        void move();

        void up();

        void clearPrice();

        void resetPrice();
    }

    /**
     * The two values stored in lastOperating.
     */
    private final int SHOW_VALUE = 1;
    private final int HIDE_VALUE = -1;

    private void init(Context context) {
        //被认为是滑动的最小距离
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        //设置移动的最大距离
        movedMaxDis = CommonKit.dpToPx(context, 160);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        float x = event.getX();
        float y = event.getY();
        // Masking strips the pointer index, so multi-touch down and up events match the plain
        // cases.
        switch (event.getAction() & (MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN: {
                firstDown = event.getRawY();
                // The down event is never intercepted, so children still receive it; super still
                // sees it so that NestedScrollView can record its own drag start.
                intercepted = false;
                super.onInterceptTouchEvent(event);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Deltas are measured from the previous event, whose coordinates are stored below
                // for every action.
                final float deltaX = x - mLastXIntercept;
                final float deltaY = y - mLastYIntercept;
                // Moves that are more vertical than horizontal, once the finger is past the touch
                // slop from the press, are taken from the child. Horizontal ones stay with the child.
                if (Math.abs(deltaX) < Math.abs(deltaY) && Math.abs(event.getRawY() - firstDown) > mTouchSlop) {
                    intercepted = true;
                } else {
                    intercepted = false;
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                intercepted = false;
            }
            break;
            default:
                break;
        }
        // These are updated for every action, including down, so the first move measures from the
        // press.
        mLastXIntercept = x;
        mLastYIntercept = y;
        return intercepted;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Creates the tracker once; recycleVelocityTracker releases it and clears the field.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

}

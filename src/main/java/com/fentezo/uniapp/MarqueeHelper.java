/*
 * Shows a queue of MarqueeBean texts one at a time, each scrolled leftward across a
 * HorizontalScrollView, and hides the hint layout between rounds. setUpMarqueeTextView fills the
 * queue and starts the first item. start builds and measures a TextView for the item, and
 * startScroll places the row at the right edge. scrollRunnable then moves it 2 px every 10 ms
 * until the text has fully left, and starts the next item. After the last item, restartRunnable
 * begins the queue again after the first item's delay; all steps run as posts on the views, so
 * calls belong on the UI thread.
 */
package com.fentezo.uniapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.weight.MarqueeBean;
import com.fentezo.uniapp.live.R;

import java.util.ArrayList;

public class MarqueeHelper {
    public String TAG = "MarqueeHelper";
    Context mContext;
    LinearLayout taskHintLayout;
    HorizontalScrollView mSv;
    LinearLayout mLl;
    /**
     * Queue of texts kept across rounds; items appended mid-round are reached because
     * scrollRunnable reads the size on every tick.
     */
    ArrayList<MarqueeBean> mItems;
    /**
     * Width in px of the current text; the item ends once textX passes minus this value.
     */
    float scrollWidth;
    /**
     * Current x of mLl in px, starting at mSv's width and falling by 2 each tick; it goes negative
     * as the text leaves the left edge.
     */
    int textX;
    /**
     * Index in mItems of the item on screen, wrapped to 0 after the last one.
     */
    int scrollerIndex;


    public MarqueeHelper(Context mContext,
                         LinearLayout taskHintLayout,
                         HorizontalScrollView hsv,
                         LinearLayout llView) {
        this.mItems = new ArrayList<>();
        this.scrollerIndex = 0;
        this.mContext = mContext;
        this.taskHintLayout = taskHintLayout;
        this.mSv = hsv;
        this.mLl = llView;
        this.mHiddenViewMeasuredHeight = CommonKit.dpToPx(mContext, 30);
    }

    public void setUpMarqueeTextView(ArrayList<MarqueeBean> items) {

        if (items == null) {
            hideView();
            this.release();
            this.mItems.clear();
            this.scrollerIndex = 0;
            return;
        }
        // A round is already running, so new items only join the queue and scroll when
        // scrollRunnable reaches them.
        if (this.mItems.size() > 0) {
            this.mItems.addAll(items);
        } else {
            showView();
            this.mItems.addAll(items);
            // scrollerIndex is 0 on first use and after a null reset, so scrolling begins with the
            // first new item.
            start(this.mItems.get(this.scrollerIndex));
        }
    }

    private void hideView() {
        this.taskHintLayout.setVisibility(View.GONE);
    }

    private void showView() {
        this.taskHintLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 开启并开始滚动
     *
     * @param scrollWidth 滚动的距离
     */
    private void startScroll(final float scrollWidth) {
        // A zero-width item is not scrolled: the next tick moves on to the next item.
        if (scrollWidth == 0) {
            //如果滚动宽度为0，则不需要这个滚动了
            this.scrollWidth = textX = 0;
            mLl.postDelayed(scrollRunnable, 10);
            return;
        }
        this.scrollWidth = scrollWidth;
        // The scroll view's width is the start x, so the text enters from the right edge.
        textX = this.mSv.getMeasuredWidth();

        //开启滚动
        if (textX == 0) {
            // A width of 0 means mSv is not laid out yet; this post reads the real width later and
            // is kept in measured so release can cancel it.
            mSv.post(measured = new Runnable() {
                @Override
                public void run() {
                    textX = mSv.getMeasuredWidth();
                    mLl.setX(textX);
                    mLl.postDelayed(scrollRunnable, 10);
                }
            });
        } else {
            mLl.setX(textX);
            mLl.postDelayed(scrollRunnable, 10);
        }
    }

    Runnable measured;
    Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            // For example, with textX = 1080 and a 300 px text, the item finishes when textX reaches
            // -300, after 690 ticks.
            textX -= 2;

            if (textX <= -scrollWidth) {
                scrollerIndex++;
                // With 3 items, finishing index 2 gives 3, which equals the size, so the round
                // ends and the index wraps.
                if (scrollerIndex == mItems.size()) {
                    scrollerIndex = 0;
                    hideView();

                    // The pause before the next round always uses the first item's delay,
                    // whichever item ended the round.
                    mLl.postDelayed(restartRunnable,mItems.get(0).getDelayMillis());
                    return;
                }
                start(mItems.get(scrollerIndex));
            } else {
                mLl.setX(textX);
                mLl.postDelayed(scrollRunnable, 10);
            }
        }

    };
    Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            showView();
            // scrollerIndex was wrapped to 0, so the new round starts at the first item.
            start(mItems.get(scrollerIndex));
        }
    };

    private void start(MarqueeBean marqueeBean) {
        TextView marqueeTextView = new TextView(this.mContext);
        marqueeTextView.setTextColor(mContext.getResources().getColorStateList(R.color.jinse));
        marqueeTextView.setText(marqueeBean.content);
        marqueeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        int widthSpec, heightSpec;
        // UNSPECIFIED lets the TextView report its natural width, not clipped by any parent.
        widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        heightSpec = widthSpec;
        marqueeTextView.measure(widthSpec, heightSpec);

        //计算滚动距离
        float scrollWidth = marqueeTextView.getMeasuredWidth() + 0;
        mLl.removeAllViews();
        mLl.addView(marqueeTextView);

        startScroll(scrollWidth);
    }

    /**
     * This only cancels pending ticks and a start waiting for mSv's measure. The queue and
     * scrollerIndex are kept unless setUpMarqueeTextView(null) is used.
     */
    public void release() {
        mSv.removeCallbacks(measured);
        if (mLl != null) {
            mLl.removeCallbacks(restartRunnable);
            mLl.removeCallbacks(scrollRunnable);
        }
    }


    int mHiddenViewMeasuredHeight = 0;

    private void animOpen(View mHiddenView) {

        mHiddenView.setVisibility(View.VISIBLE);
        ValueAnimator va = createDropAnim(mHiddenView, 0,
                mHiddenViewMeasuredHeight);
        va.start();
    }

    private void animClose(final View view) {
        // Collapses from the current height to 0, then sets GONE so the view takes no space.
        ValueAnimator va = createDropAnim(view, view.getHeight(), 0);
        va.removeAllListeners();
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        va.start();
    }

    /**
     * Each frame writes the animated value into the view's layout height and reapplies the params,
     * so the view must already have layout params.
     */
    private ValueAnimator createDropAnim(final View view, int start, int end) {
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                Log.d(TAG, "value == " + value);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return va;
    }

}

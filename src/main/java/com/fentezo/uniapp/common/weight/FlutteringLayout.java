/*
 * Each addHeart call adds a heart TextView at the bottom centre. The heart rises with a random
 * sideways drift while fading out, and is removed when the animation ends. The layout adds and
 * removes its own children, so many hearts can float at once.
 */
package com.fentezo.uniapp.common.weight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Hearts that float up from the bottom centre, fade out and are removed.
 */
public class FlutteringLayout extends FrameLayout {
    private static final int[] COLORS = {Color.RED, 0xFFFF69B4, 0xFFFFA500, 0xFF9C27B0};
    private final Random random = new Random();

    public FlutteringLayout(Context context) {
        super(context);
    }

    public FlutteringLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlutteringLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeart() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        // Each heart gets one of the four COLORS, picked at random.
        heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
        heart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Distances come from the layout's current size: the heart rises 80% of the height and
        // drifts up to 30% of the width either way. For example, on a 1000 px wide layout,
        // nextFloat 0.9 gives 0.4 * 600 = 240 px to the right. Before the first layout both sizes
        // are 0, so the heart only fades.
        heart.animate().translationY(-getHeight() * 0.8f)
                .translationX((random.nextFloat() - 0.5f) * getWidth() * 0.6f)
                .alpha(0).setDuration(2000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the heart in the end action keeps finished hearts from piling
                        // up as children.
                        removeView(heart);
                    }
                }).start();
    }
}

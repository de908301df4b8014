/*
 * Clips its drawing to a rounded rectangle that is rebuilt whenever the size changes, so the image
 * gets round corners at any size.
 */
package com.fentezo.uniapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with round corners of 6dp.
 */
public class RoundImageView extends ImageView {
    private final Path clip = new Path();
    /**
     * 6 dp converted to pixels, for example 18 px at density 3.
     */
    private final float radius = 6 * getResources().getDisplayMetrics().density;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        // The path is built only when the size changes, so onDraw reuses it on every frame.
        clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // save and restore limit the clip to this view's content, so later drawing on the canvas
        // is not cut.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}

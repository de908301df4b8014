/*
 * A text span that draws its characters on a rounded rectangle in a given colour. The rectangle is
 * widened by the radius on each side and stretched upward to a fixed pixel height.
 */
package com.fentezo.uniapp.live.adapter.danmus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RadiusBackgroundSpan extends ReplacementSpan {
  private int mRadius;
  private int mColor;
  private int mTextColor;
  private int mSize;
  private int height;

  public RadiusBackgroundSpan(int color,int textColor, int radius,int height) {
    this.mColor = color;
    this.mRadius = radius;
    this.mTextColor = textColor;
    this.height = height;
  }

  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    // Stored for draw, so getSize must run before draw; for example, 40 px of text with radius 6
    // gives 52.
    mSize = (int) (paint.measureText(text, start, end) + 2 * mRadius);
    return mSize;
  }

  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    paint.setColor(mColor);
    paint.setAntiAlias(true);
    float textHeight = paint.descent() - paint.ascent();
    // hh is the height beyond the text's own height. The rectangle's top is raised by hh and the
    // text baseline by hh / 2; for example, height 36 and text height 24 give hh 12 and text drawn
    // at y - 6.
    float hh =(float) height -textHeight;
    RectF oval = new RectF(x, y + paint.ascent() - hh, x + mSize, y + paint.descent());
    canvas.drawRoundRect(oval, mRadius, mRadius, paint);
    paint.setColor(mTextColor);
    canvas.drawText(text, start, end, x + mRadius, y - hh/2, paint);
  }
}

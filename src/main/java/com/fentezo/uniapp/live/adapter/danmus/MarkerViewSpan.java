/*
 * A text span that draws a given View inline in place of its characters, at the view's natural
 * size. getSize measures and lays out the view and sets the line metrics around it, and draw then
 * paints the view centred on the text.
 */
package com.fentezo.uniapp.live.adapter.danmus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

public class MarkerViewSpan extends ReplacementSpan {
  protected View view;

  public MarkerViewSpan(View view) {
    this.view = view;
      // WRAP_CONTENT params let the view be measured with no parent.
      this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Unspecified specs let the view take its own preferred size. Laying it out at the origin
        // makes getRight equal the measured width, which is returned as the span's width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        if (fm != null) {
            // keep it vertically centered (roughly)
            final int height = view.getMeasuredHeight();
            // Makes the line leave room for the whole view height, half above and half below the
            // baseline.
            fm.ascent = fm.top = -height / 2;
            fm.descent = fm.bottom = height / 2;
        }
        return view.getRight();
    }

    public void draw(Canvas canvas, CharSequence text, final int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // keep it vertically centered in top/bottom
        final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the view on the middle of the font's ascent and descent; for example, baseline
        // 100, ascent -30, descent 10 and a view 40 px tall give (200 - 20) / 2 - 20 = 70.
        top  = (y + y + fm.descent + fm.ascent) / 2 - view.getMeasuredHeight() / 2;
        // save and restore keep the translation from affecting anything drawn later on this
        // canvas.
        canvas.save();
        canvas.translate(x, top);
        view.draw(canvas);
        canvas.restore();
    }

}

/*
 * Builds a line that starts with a tag drawn on a rounded, coloured background, then a space and
 * the message. The tag and the message get separate sizes, and the sender name before the
 * full-width colon is bold. spToPixels converts the sp sizes to pixels with the display's scaled
 * density.
 */
package com.fentezo.uniapp.live.adapter.danmus;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;

import com.fentezo.uniapp.live.R;

public class TitleTipUtils {

  /**
   * @param context 上下文
   * @param tag 前缀标签
   * @param content 内容
   * @param fontSize 前缀标签字体大小 sp
   * @param tipViewHeight 背景标签的高度 sp，也是内容的字体大小
   * @param tipViewRadius 背景标签圆角大小 px
   * @param tipBackgroundColor 前缀标签的背景颜色资源
   * @return 带前缀标签样式的文本
   */

  public static SpannableStringBuilder titleTipUtils(Context context, String tag, String content,
      float fontSize, int tipViewHeight, int tipViewRadius, int tipBackgroundColor) {
    // The content must contain a full-width colon "：". Without one, indexOf returns -1 and
    // substring throws.
    String nickName = content.substring(0, content.indexOf("："));
    //文字内容
    SpannableStringBuilder ssb = new SpannableStringBuilder(tag + " " + content);
    //背景色
    RadiusBackgroundSpan backgroundSpan =
        new RadiusBackgroundSpan(context.getResources().getColor(tipBackgroundColor),
            context.getResources().getColor(R.color.colorWhite), tipViewRadius,
            (int) spToPixels(context, tipViewHeight));
    // The rounded background covers only the tag. Its height is tipViewHeight converted to px, and
    // its text colour is colorWhite.
    ssb.setSpan(backgroundSpan, 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    //前面的字体设置大小
    ssb.setSpan(new AbsoluteSizeSpan((int) spToPixels(context, fontSize)), 0, tag.length(),
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    //后面的字体设置大小
    ssb.setSpan(new AbsoluteSizeSpan((int) spToPixels(context, tipViewHeight)), tag.length(),
        ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);//样式为粗体

    // Starts at the space after the tag, so the bold covers that space and the nickname. For
    // example, a two-character tag with "abc：hi" gives bold over 2..6, which is " abc".
    ssb.setSpan(boldSpan, tag.length(), tag.length() + nickName.length() + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // The styled text is copied into a fresh builder, and that copy is returned.
    SpannableStringBuilder result = new SpannableStringBuilder();
    result.append(ssb);
    return result;
  }

  public static float spToPixels(final Context context, final float sp) {
    final DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // For example, 12 sp at scaled density 3 gives 36 px.
    return sp * dm.scaledDensity;
  }
}

/*
 * Binds a chat message whose sender name ends at the first full-width colon "：". The name and the
 * colon are bold, and the rest of the message is coloured white, all in one TextView.
 */
package com.fentezo.uniapp.live.adapter.danmus;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.model.DanmuMsg;

import me.drakeet.multitype.ItemViewBinder;

public class CommonBinder extends ItemViewBinder<DanmuMsg, CommonBinder.ViewHolder> {

  @NonNull @Override protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_biner_common, parent, false);
    return new ViewHolder(view);
  }

  @Override protected void onBindViewHolder(@NonNull ViewHolder viewHolder,
      @NonNull DanmuMsg message) {
    try {
      // For "abc：hi" the index is 3, so the name is "abc：" and is bold over 0..4, with white over
      // 4..6. With no colon the index is -1, the name is empty, nothing is bold and the whole
      // message is white.
      int index = message.getMsg().indexOf("：");
      String name = message.getMsg().substring(0, index + 1);
      SpannableStringBuilder builder = new SpannableStringBuilder(message.getMsg());
      ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
      StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
      builder.setSpan(boldSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // INCLUSIVE_EXCLUSIVE lets text inserted at the start of the white range take the white
      // colour.
      builder.setSpan(whiteSpan, name.length(), message.getMsg().length(),
          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      viewHolder.name.setText(builder);
    } catch (Exception e) {
      viewHolder.name.setText("");
      viewHolder.text.setText("");
    }
  }

  static class ViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView text;

    ViewHolder(View itemView) {
      super(itemView);
      name = itemView.findViewById(R.id.name);
      text = itemView.findViewById(R.id.text);
    }
  }
}

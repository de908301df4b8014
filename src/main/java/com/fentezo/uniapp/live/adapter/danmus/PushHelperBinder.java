/*
 * Binds an assistant message the same way PushBinder does, with the same row layout and sizes.
 * Only the tag text differs: "直播助手" instead of "主播". The line is built by TitleTipUtils and shown
 * in the name TextView.
 */
package com.fentezo.uniapp.live.adapter.danmus;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.model.DanmuMsg;

import me.drakeet.multitype.ItemViewBinder;

public class PushHelperBinder extends ItemViewBinder<DanmuMsg,PushHelperBinder.ViewHolder> {

  LayoutInflater layoutInflater;
  Context context;

  public PushHelperBinder(Context context) {
    this.context = context;
    layoutInflater = LayoutInflater.from(context);
  }

  @NonNull
  @Override
  protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_biner_push, parent, false);
    return new ViewHolder(view);
  }

  @Override
  protected void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull DanmuMsg message) {
    // As with PushBinder, the message needs a full-width colon "：", or TitleTipUtils throws while
    // taking the sender name.
    SpannableStringBuilder spannableStringBuilder = TitleTipUtils.titleTipUtils(viewHolder.name.getContext(),"直播助手",message.getMsg(),8f,12,6,R.color.jinse);
    viewHolder.name.setText(spannableStringBuilder);
  }

  static class ViewHolder extends RecyclerView.ViewHolder{
    public TextView name;
    public TextView text;
    ViewHolder(View itemView) {
      super(itemView);
      name = itemView.findViewById(R.id.name);
      text = itemView.findViewById(R.id.text);
    }
  }

}

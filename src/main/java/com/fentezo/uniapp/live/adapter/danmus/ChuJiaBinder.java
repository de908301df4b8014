/*
 * Binds a bid message to a row with two texts. The part of the message up to and including the
 * first "出价" goes in the first text, and the rest goes in the second.
 */
package com.fentezo.uniapp.live.adapter.danmus;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.model.DanmuMsg;

import me.drakeet.multitype.ItemViewBinder;

public class ChuJiaBinder extends ItemViewBinder<DanmuMsg, ChuJiaBinder.ViewHolder> {

  @NonNull @Override
  protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_biner_chujia, parent, false);
    return new ViewHolder(view);
  }

  @Override protected void onBindViewHolder(@NonNull ViewHolder viewHolder,
      @NonNull DanmuMsg message) {
    // Adding 2 to the index keeps the two-character keyword in the first part; for example,
    // "abc出价100" splits into "abc出价" and "100". replace removes every occurrence of that prefix,
    // not only the leading one.
    int indexOf = message.getMsg().indexOf("出价");
    String name = message.getMsg().substring(0, indexOf + 2);
    String content = message.getMsg().replace(name, "");
    viewHolder.text.setText(name);
    viewHolder.text2.setText(content);
  }

  static class ViewHolder extends RecyclerView.ViewHolder {

    TextView text;
    TextView text2;

    ViewHolder(View itemView) {
      super(itemView);
      text = itemView.findViewById(R.id.text);
      text2 = itemView.findViewById(R.id.text2);
    }
  }
}

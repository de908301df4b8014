/*
 * Binds a welcome message by putting its text, with no styling, into a row whose layout root is
 * itself the TextView.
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

public class WelcomeBinder extends ItemViewBinder<DanmuMsg, WelcomeBinder.ViewHolder> {
  @NonNull @Override protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_biner_welcome, parent, false);
    return new ViewHolder(view);
  }

  @Override protected void onBindViewHolder(@NonNull ViewHolder viewHolder,
      @NonNull DanmuMsg message) {
    viewHolder.textView.setText(message.getMsg());
  }

  static class ViewHolder extends RecyclerView.ViewHolder {

    private TextView textView;

    ViewHolder(View itemView) {
      super(itemView);
      // The cast needs the root of item_biner_welcome to be a TextView; any other root throws
      // ClassCastException when the holder is created.
      textView = (TextView) itemView;
    }
  }
}

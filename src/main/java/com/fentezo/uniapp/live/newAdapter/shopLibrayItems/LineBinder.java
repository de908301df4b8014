/*
 * Draws divider rows for LineInfo items by inflating item_biner_line; the row shows no data, so
 * binding does nothing.
 */
package com.fentezo.uniapp.live.newAdapter.shopLibrayItems;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentezo.uniapp.live.R;

import me.drakeet.multitype.ItemViewBinder;

public class LineBinder extends ItemViewBinder<LineInfo, LineBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_biner_line, parent, false));
    }

    /**
     * Left empty because LineInfo carries no fields to show.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull LineInfo item) {
         
    }

    /**
     * Holds no view references; the inflated layout needs none.
     */
    static
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }



}

/*
 * Shows orders grouped by shop, with one group row per OrderGroup followed by one child row per
 * LYOrder in its order list. Each group row has a check box and the shop name. Each child row has
 * a check box, the first picture, the title, the price, the fee and a source label. Ticking a
 * group copies the tick to the group and to each of its orders, then redraws every row so that the
 * child boxes show the new flags. Ticking an order changes only that order; the group's flag is
 * left as it was.
 */
package com.fentezo.uniapp.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.model.LYOrder;
import com.fentezo.uniapp.model.OrderGroup;
import com.fentezo.uniapp.ui.UIKit;

import java.util.List;

/**
 * The base class is the githang library's GroupRecyclerAdapter, which takes three type parameters;
 * it is not the four-parameter class in this package.
 */
public class OrderAdapter extends com.githang.groundrecycleradapter.GroupRecyclerAdapter<OrderGroup, OrderAdapter.GroupViewHolder, OrderAdapter.MemberViewHolder> {

    /**
     * Group positions from the base class are used as indexes into this list, which is the same
     * list passed to super.
     */
    private List<OrderGroup> orderList;
    private RecyclerView recyclerView;
    private Context context;

    public OrderAdapter(List<OrderGroup> orderList, Context context, RecyclerView recyclerView) {
        super(orderList);
        this.orderList = orderList;
        this.recyclerView = recyclerView;
        this.context = context;
    }

    @Override
    protected GroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_group, viewGroup, false);
        return new GroupViewHolder(view);
    }

    @Override
    protected MemberViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order, viewGroup, false);
        return new MemberViewHolder(view);
    }

    @Override
    protected void onBindGroupViewHolder(GroupViewHolder holder, final int position) {
        // position is the group index; the shop name falls back to an empty string when it is
        // null.
        final OrderGroup group = orderList.get(position);
        holder.textView.setText(group.getShopName() == null ? "" : group.getShopName());
        // drop the listener of a recycled holder so it does not react to setChecked
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(group.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                group.setChecked(isChecked);
                for (int i = 0; i < group.getOrderList().size(); i++) {
                    LYOrder order = group.getOrderList().get(i);
                    order.setChecked(isChecked);
                }
                // A full redraw is needed because the child rows of this group may be on screen
                // holding the old flags.
                OrderAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onBindChildViewHolder(MemberViewHolder holder, final int groupPosition, final int childPosition) {
        // childPosition indexes the order list of the group at groupPosition.
        final LYOrder order = orderList.get(groupPosition).getOrderList().get(childPosition);
        // drop the listener of a recycled holder so it does not react to setChecked
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(order.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                order.setChecked(isChecked);
            }
        });
        holder.tvTitle.setText(order.getGoodName());
        // For example, a pay amount of 12.5 shows as "￥12.5".
        holder.tvPrice.setText("￥" + order.getPayAmount());
        // For example, a commission of 2 shows as "(含￥+2平台服务费)".
        holder.tvDesc.setText("(含￥+" + order.getCommissionPlatform() + "平台服务费)");
        // The constant is the receiver, so a null order source does not throw and falls through to
        // "其他".
        if("LIVEAUCTIONORDER".equalsIgnoreCase(order.getOrderSource())){
            holder.tvType.setText("直播-竞价");
        }else if("LIVESECKILLORDER".equalsIgnoreCase(order.getOrderSource())){
            holder.tvType.setText("直播-秒杀");
        }else{
            holder.tvType.setText("其他");
        }
        // Without pictures the reused ImageView's load is cleared, so it shows no earlier image.
        if(order.getGoodsPicList() != null && order.getGoodsPicList().length > 0){
            // Only the first picture of the array is shown.
            UIKit.glideLoad(context, order.getGoodsPicList()[0], holder.imageView);
        }else{
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    protected int getChildCount(OrderGroup group) {
        // getOrderList() must not be null; its size decides how many child rows follow the group
        // row.
        return group.getOrderList().size();
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView textView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            textView = itemView.findViewById(R.id.tv_order_group_title);
        }
    }

    /**
     * Holds the views of one order row, looked up once from item_order.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public ImageView imageView;
        public TextView tvTitle, tvType, tvDesc, tvPrice;

        public MemberViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            imageView = itemView.findViewById(R.id.iv_good_image);
            tvTitle = itemView.findViewById(R.id.tv_good_name);
            tvType = itemView.findViewById(R.id.tv_good_type);
            tvDesc = itemView.findViewById(R.id.tv_good_desc);
            tvPrice = itemView.findViewById(R.id.tv_good_price);
        }
    }
}

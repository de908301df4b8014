/*
 * Shows a list of goods as RecyclerView cards, each with a picture, a title and a status label.
 * The constructor keeps the list, the host RecyclerView and the screen metrics. onCreateViewHolder
 * inflates each card and sizes its picture from the screen width, and onBindViewHolder fills the
 * card from the goods at that position. One shared click listener maps a tapped card back to its
 * adapter position and passes that to the item-click callback.
 */
package com.fentezo.uniapp.live.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.ui.UIKit;

import java.util.List;

public class ShopStoreAdapter extends RecyclerView.Adapter<ShopStoreAdapter.ViewHolder> {
  /**
   * Stored as passed, not copied, so the caller's later changes show here once the adapter is
   * notified.
   */
  private List<LYGoods> goodsList;
  private Context context;
  private AdapterView.OnItemClickListener onItemClickListener;
  /**
   * Used only to turn a clicked card view into its adapter position.
   */
  private RecyclerView recyclerView;
  private DisplayMetrics dm;

  public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  /**
   * One listener is shared by every card, and clicks do nothing until setOnItemClickListener
   * supplies a callback. The callback gets a null AdapterView, the clicked view, its adapter
   * position, and the view's id as the row id.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (onItemClickListener != null) {
        int position = recyclerView.getChildAdapterPosition(v);
        onItemClickListener.onItemClick(null, v, position, v.getId());
      }
    }
  };

  public ShopStoreAdapter(Context context, RecyclerView recyclerView, List<LYGoods> goodsList) {
    this.context = context;
    this.goodsList = goodsList;
    this.recyclerView = recyclerView;
    // Read once here; onCreateViewHolder takes the screen width from it.
    this.dm = CommonKit.getDisplayMetrics(context);
  }

  @NonNull @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.item_shop_store, parent, false);
    itemView.setClickable(true);
    itemView.setOnClickListener(onClickListener);
    ViewHolder viewHolder = new ViewHolder(itemView);
    // Only a ConstraintLayout root has its picture resized; any other root keeps the sizes from
    // the layout file.
    if (itemView instanceof ConstraintLayout) {
      ConstraintLayout parentLayout = (ConstraintLayout) itemView;
      TransitionManager.beginDelayedTransition(parentLayout);
      ConstraintSet constraintSet = new ConstraintSet();
      constraintSet.clone(parentLayout);
      // The picture becomes a square with side (width - 100) / 2 px; for example, a 1080 px wide
      // screen gives (1080 - 100) / 2 = 490 px.
      int screenWidth = dm.widthPixels;
      constraintSet.constrainHeight(viewHolder.ivImage.getId(), (screenWidth - 100) / 2);
      constraintSet.constrainWidth(viewHolder.ivImage.getId(), (screenWidth - 100) / 2);
      constraintSet.applyTo(parentLayout);
    }
    return viewHolder;
  }

  @Override public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    LYGoods item = goodsList.get(position);

    // Uses the compressed picture URL and falls back to the full one when the compressed URL is
    // null or empty.
    if (!TextUtils.isEmpty(item.compressGoodsPicUrl)) {
      UIKit.glideLoad(context, item.compressGoodsPicUrl, holder.ivImage);
    } else {
      UIKit.glideLoad(context, item.goodsPictureUrl, holder.ivImage);
    }
    // The label depends on the goods state, and for state NORMAL also on the goods type. Any
    // combination not matched, such as NORMAL with another type or an unknown state, leaves the
    // label empty. Each comparison puts the literal first and ignores case, so a null state or
    // type matches nothing instead of throwing.
    String typeText = "";
    if ("ABORTIVEAUCTION".equalsIgnoreCase(item.getGoodState())) {
      typeText = "已播出";
    } else if ("AUCTIONSOLD".equalsIgnoreCase(item.getGoodState())
        || "SECKILLSOLD".equalsIgnoreCase(item.getGoodState())) {
      typeText = "已售";
    } else if ("NORMAL".equalsIgnoreCase(item.getGoodState())) {
      if ("SECKILLCOMMODITY".equalsIgnoreCase(item.getGoodsType())) {
        typeText = "秒杀中";
      } else if ("AUCTIONCOMMODITY".equalsIgnoreCase(item.getGoodsType())) {
        typeText = "竞拍中";
      }
    } else if ("NOSTART".equalsIgnoreCase(item.getGoodState())) {
      typeText = "待售";
    }
    holder.tvType.setText(typeText);
    holder.tvName.setText(item.getGoodsTitle());
  }

  @Override public int getItemCount() {
    return goodsList.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    private ImageView ivImage;
    private TextView tvName, tvType;

    public ViewHolder(View view) {
      super(view);
      tvName = view.findViewById(R.id.tv_name);
      tvType = view.findViewById(R.id.tv_type);
      ivImage = view.findViewById(R.id.iv_good);
    }
  }
}

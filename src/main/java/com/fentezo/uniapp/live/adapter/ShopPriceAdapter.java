/*
 * Lists LYGoods cards, each showing an image and a title, plus a state badge, a price label and a
 * price for aborted or sold goods. The constructor adds an item decoration to the given
 * RecyclerView. A single click listener, shared by all rows, reports the adapter position to an
 * AdapterView.OnItemClickListener. The selected goods is cached; when unset, it is looked up by
 * the position ShopPriceCall gives. clearFirst also removes the matching goods from DataHelper's
 * liveGoodsList, but clear does not.
 */
package com.fentezo.uniapp.live.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.DataHelper;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.ui.UIKit;

import java.util.List;

public class ShopPriceAdapter extends RecyclerView.Adapter<ShopPriceAdapter.ViewHolder> {

    private List<LYGoods> goodsList;
    private RecyclerView recyclerView;
    private Context activity;

    /**
     * Gives the index used for the default selected goods when none has been set.
     */
    ShopPriceCall mCall;
    /**
     * Filled lazily by getCurrentSelectedGoods. clear, clearFirst and setData leave it unchanged.
     */
    private LYGoods currentSelectedGoods;


    /**
     * Removes index 0 once for each item, then sends one range notification. For example, with 3
     * items it removes three times and calls notifyItemRangeRemoved(0, 3). An empty list sends no
     * notification.
     */
    public void clear(){
        int size = goodsList.size();
        if(size>0) {
            for (int i = 0; i < size; i++) {
                goodsList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public void clearFirst() {
        if (goodsList!=null&&goodsList.size()>0) {
            LYGoods removedGoods = goodsList.remove(0);
            // Only the first goods in the shared list with the same id is removed.
            for (LYGoods liveGoods : DataHelper.getInstance().liveGoodsList) {
                if (removedGoods.getGoodsId() == liveGoods.getGoodsId()) {
                    DataHelper.getInstance().liveGoodsList.remove(liveGoods);
                    // Breaking right after the remove matters: for the standard collections,
                    // continuing a for-each loop after changing the list being iterated throws
                    // ConcurrentModificationException.
                    break;
                }
            }
            // With a null or empty list, nothing is removed and no notification is sent.
            notifyItemRemoved(0);
        }
    }

    public List<LYGoods> getGoodsList() {
        return goodsList;
    }

    public LYGoods getGoodsByPosition(int position) {
        // Out-of-range positions such as -1 or size() return null instead of throwing.
        if (position >= 0 && position < goodsList.size()) {
            return goodsList.get(position);
        } else {
            return null;
        }
    }

    public ShopPriceAdapter(Context activity, List<LYGoods> goodsList, RecyclerView recyclerView, ShopPriceCall call) {
        this.activity = activity;
        this.goodsList = goodsList;
        this.recyclerView = recyclerView;
        this.mCall = call;
        // The decoration is added each time an adapter is built, so several adapters on one
        // RecyclerView add several decorations.
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the last item gets a 200dp right offset, and only when there are at least
                // two items. For example, with 5 items position 4 gets the offset; a single item
                // gets none.
                if(parent.getChildAdapterPosition(view) == getItemCount()-1 && getItemCount()>1){
                    outRect.right = CommonKit.dpToPx(activity,200);
                }else{
                    outRect.right = 0;
                }
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The list is replaced by reference. It must not be null, because getItemCount calls size() on
     * it.
     */
    public void  setData( List<LYGoods> goodsList){
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view it
                // cannot place, and that value is passed on as the position.
                int position = recyclerView.getChildAdapterPosition(view);
                // The AdapterView argument is null, and the id argument is the clicked view's id
                // rather than an item id.
                onItemClickListener.onItemClick(null, view, position, view.getId());
            }

        }
    };

    public LYGoods getCurrentSelectedGoods() {
        if (currentSelectedGoods == null) {
            // Falls back to index 0 without mCall. An out-of-range index gives null, so the lookup
            // is tried again on the next call.
            currentSelectedGoods = getGoodsByPosition(mCall == null ? 0 : mCall.getPos());
        }
        return currentSelectedGoods;
    }

    public void setCurrentSelectedGoods(LYGoods currentSelectedGoods) {
        this.currentSelectedGoods = currentSelectedGoods;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_good, parent, false);
        // Every row shares the single onClickListener field.
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    public void setUpImageRotation(ViewHolder viewHolder, int rotation){
        ImageView imageView = (ImageView) viewHolder.upImage;
        // The pivot is the image's centre. Before layout, width and height are 0, so the pivot is
        // the top-left corner. Rotation is in degrees.
        imageView.setPivotX(imageView.getWidth() / 2);
        imageView.setPivotY(imageView.getHeight() / 2);
        imageView.setRotation(rotation);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Out-of-range or null-list binds leave the row's views as they were.
        if (goodsList != null && goodsList.size() > i) {
            LYGoods goods = goodsList.get(i);
            // The compressed picture URL is used when it is present; otherwise the full picture
            // URL is used.
            if (!TextUtils.isEmpty(goods.compressGoodsPicUrl)) {
                UIKit.glideLoad(activity, goods.compressGoodsPicUrl, viewHolder.ivImage);
            } else {
                UIKit.glideLoad(activity, goods.goodsPictureUrl, viewHolder.ivImage);
            }
            String goodState = goods.getGoodState();
            // Appending "" turns a null state into "null", which matches no state and so goes to
            // the last branch.
            if ("ABORTIVEAUCTION".equalsIgnoreCase(goodState+"")){
                viewHolder.tvGoodsState.setText("已播出");
                viewHolder.tvGoodsState.setVisibility(View.VISIBLE);
                viewHolder.tvPrice.setVisibility(View.VISIBLE);
                // Auction goods show the auction price; any other goods type shows the seckill
                // price.
                if("AUCTIONCOMMODITY".equalsIgnoreCase(goods.getGoodsType())){
                    viewHolder.tvType.setText("最高出价");
                    viewHolder.tvType.setVisibility(View.VISIBLE);
                    viewHolder.tvPrice.setText("¥" + goods.getAuctionPrice());
                }else{
                    viewHolder.tvType.setText("秒杀价");
                    viewHolder.tvType.setVisibility(View.VISIBLE);
                    viewHolder.tvPrice.setText("¥" + goods.getSeckillPrice());
                }
            }else if("SECKILLSOLD".equalsIgnoreCase(goodState+"") || "AUCTIONSOLD".equalsIgnoreCase(goodState+"")){
                viewHolder.tvGoodsState.setText("已售");
                viewHolder.tvGoodsState.setVisibility(View.VISIBLE);
                viewHolder.tvPrice.setVisibility(View.VISIBLE);
                // Sold rows hide the price label but keep the price, chosen by goods type as
                // above.
                viewHolder.tvType.setVisibility(View.INVISIBLE);
                if("AUCTIONCOMMODITY".equalsIgnoreCase(goods.getGoodsType())){
                    viewHolder.tvPrice.setText("¥" + goods.getAuctionPrice());
                }else{
                    viewHolder.tvPrice.setText("¥" + goods.getSeckillPrice());
                }
            }else{
                // INVISIBLE keeps the space of these views, so every row keeps the same layout.
                viewHolder.tvGoodsState.setVisibility(View.INVISIBLE);
                viewHolder.tvPrice.setVisibility(View.INVISIBLE);
                viewHolder.tvType.setVisibility(View.INVISIBLE);
            }
            viewHolder.tvName.setText(goods.getGoodsTitle());


        }
    }

    @Override
    public int getItemCount() {
        // Unlike clearFirst and onBindViewHolder, this does not check goodsList for null.
        return goodsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private ImageView ivImage;
        private TextView tvName, tvType, tvGoodsState, tvPrice;
        /**
         * setUpImageRotation casts this view to ImageView.
         */
        private final View upImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_good);
            tvName = itemView.findViewById(R.id.tv_good_name);
            tvType = itemView.findViewById(R.id.tv_good_type);
            tvGoodsState = itemView.findViewById(R.id.tv_goods_state);
            tvPrice = itemView.findViewById(R.id.tv_good_price);
            upImage = itemView.findViewById(R.id.up_image);
            // The cast requires the root of item_good to be a ConstraintLayout.
            layout = (ConstraintLayout) itemView;
        }
    }
}

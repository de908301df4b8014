/*
 * Binds each product group of the shop screen into a card with a header, a fold toggle and a
 * three-column grid of its goods. The fold state lives on the GroupGoods item itself in isInit and
 * isClose: binding reads it, and the fold click rewrites it and asks the outer adapter to rebind.
 * The header's all-move button first moves a whole list of goods between shared lists locally,
 * then sends a goods-location update, and the fragment reloads its list on success. Drag sorting
 * is attached only to the first queue group's grid, and when a drag ends the new order is posted
 * and the fragment is refreshed.
 */
package com.fentezo.uniapp.live.newAdapter.shopLibrayItems;

import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.live.LiveBaseActivity;
import com.fentezo.uniapp.live.LiveModule;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.live.ShopFragment;
import com.fentezo.uniapp.live.adapterInfo.Const;
import com.fentezo.uniapp.live.adapterInfo.GroupGoods;
import com.fentezo.uniapp.model.LYGoods;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.RequestBody;

public class ShopLibraryBinder extends ItemViewBinder<GroupGoods, ShopLibraryBinder.ViewHolder> {
    /**
     * Fragment whose refreshListView is called after each successful server request in this
     * binder.
     */
    ShopFragment mFragment;
    ItemTouchHelperCallback itemTouchHelperCallback;
    /**
     * One helper is shared by every bound card, so attaching it to a newly bound grid moves drag
     * support off the grid it was attached to before.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Outer list holding the group cards, which the fold click scrolls to its last position.
     */
    RecyclerView mRecyclerView;

    public ShopLibraryBinder(final ShopFragment fragment ,  RecyclerView recyclerView){
        mFragment  = fragment;
        mRecyclerView = recyclerView;
        // Reads getActivity() twice, so the fragment must be attached when the binder is built.
        mVibrator = (Vibrator)fragment.getActivity().getSystemService(fragment.getActivity().VIBRATOR_SERVICE);
        // When the callback reports clearView, a loading dialog is shown and the sort request is
        // posted. On success the fragment's list reloads; on error only the dialog is closed.
        itemTouchHelperCallback = new ItemTouchHelperCallback(mVibrator, new ItemTouchHelperCallback.ItemTouchCall() {
            @Override
            public void clearView() {
                LoadingDialogManager.getInstance().setContent("加载中...").showDialog();
                GoodHttpHelper.getInstance().requestDataSort(new  LiveBaseActivity.HttpCall (){
                     public void success(){
                        LoadingDialogManager.getInstance().dismiss();
                        fragment.refreshListView();
                    }
                    public void error(){
                        LoadingDialogManager.getInstance().dismiss();
                    }
                });
            }
        });
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);

    }
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_binder_shop_library, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final GroupGoods item) {
        holder.title1.setText(item.title1);
        holder.title2.setText(item.title2);
        // Shows the full list size even when the group is folded to three goods, e.g. 7 goods
        // gives （共7件）.
        holder.sumCount.setText("（共" + item.goodsList.size() + "件）" );

        /**
         * 创建商品类型Adatper
         */
        final MultiTypeAdapter adapter = new MultiTypeAdapter();
        final List<Object> items = new ArrayList<>();
        // A new adapter and item list are made on every bind, so the grid shows only what the fold
        // logic below adds. Nothing is carried over from a recycled holder.
        adapter.register(LYGoods.class, new ImageBinder(item, mFragment));
        //同样是在直播中的商品，根据不同的类型显示不同的排序按钮，第一层是全部移到下框
        /**
         * 创建recycle
         */
        final GridLayoutManager manager = new GridLayoutManager(holder.itemView.getContext(), 3);
        // Three columns, matching the three goods loaded in the first folded view.
        holder.ImageItemsRecycler.setLayoutManager(manager);
        holder.ImageItemsRecycler.setAdapter(adapter);
        //第一条信息添加按钮编辑
        if (item.index == Const.COMMODITY_GQUEUEING) {
            // Visibility is set in both branches because holders are reused across groups.
            holder.addCommodityBtn.setVisibility(View.VISIBLE);
        } else {
            holder.addCommodityBtn.setVisibility(View.GONE);
        }
        // Reset on every bind because the COMMODITY_SOLD_GQUEUE case hides this button on a holder
        // that may later show another group.
        holder.CommodityBtnDownOrUpForAllBtn.setVisibility(View.VISIBLE);

        holder.ImageItemsRecycler.setVisibility((View.VISIBLE));
        /**
         * fold按钮初始化，初始化时根据内容数量判断fold按钮，小于4显示关闭fold，大于四显示打开fold图标
         */
        if (item.isInit) {
            // On first bind an empty group hides its grid. Otherwise the fold icon is selected
            // only at 4 or more goods, and at most three goods are loaded: 5 goods load items 0 to
            // 2, while 3 goods load all 3.
            if (item.goodsList.size() == 0) {//没有内容时，隐藏加载ImageRecycle
                holder.ImageItemsRecycler.setVisibility(View.GONE);
                holder.foldBtn.setSelected(false);
            } else {
                //有内容显示
                holder.ImageItemsRecycler.setVisibility(View.VISIBLE);
                holder.foldBtn.setSelected(item.goodsList.size() >= 4);
                //关闭的状态下只加载三个，防止由于加载太多卡顿
                int count = item.goodsList.size() < 4 ? item.goodsList.size() : 3;
                for (int i = 0; i < count; i++) {
                    items.add(item.goodsList.get(i));
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

            }
        } else {
            /**
             * 初始化过后根据isClose的值来判断是否隐藏内容
             */

            holder.foldBtn.setSelected(!item.isClose);

            // After the first fold click, isClose alone decides what is shown. Open loads every
            // good; closed hides the grid and leaves the new adapter empty.
            if (!item.isClose) {//未隐藏时，全部加载到recycle
                if (item.goodsList.size() != 0) {
                    items.addAll(item.goodsList);
                }

                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            } else {
                holder.ImageItemsRecycler.setVisibility(View.GONE);
            }
        }
        /**
         *点击事件，点击令内容隐藏或显示
         */


        holder.foldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click on a group of 4 or more goods always opens it fully, going from
                // three goods to all of them. Later clicks, and any click on a smaller group, flip
                // isClose.
                if (item.goodsList.size()>=4 && item.isInit){
                    item.isClose = false ;
                }else {
                    item.isClose = !item.isClose;
                }

                item.isInit = false;
                // Rebinds every card through the outer adapter, so onBindViewHolder reads the new
                // isInit and isClose values.
                getAdapter().notifyDataSetChanged();
                // Closing the sold group scrolls the outer list to its last card.
                if (item.index==Const.COMMODITY_SOLD_GQUEUE && item.isClose){
                    mRecyclerView.scrollToPosition(getAdapter().getItemCount() - 1);
                }
            }
        });


         /*
          * 下方包含确定与全部移到上框或者移到下框的按钮
          * */
        holder.bottomLayout.setVisibility(View.GONE);
        // Both bottom views are hidden on every bind, and only the sold group shows them again.
        holder.bottomLineLayout.setVisibility(View.GONE);
        switch (item.index) {
            case Const.COMMODITY_GQUEUEING:
                holder.CommodityBtnDownOrUpForAllBtn.setImageResource(R.mipmap.ly_icon_all_down);
                holder.CommodityBtnDownOrUpForAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveAllDown(item);
                    }
                });
                holder.addCommodityBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LiveModule.getInstance().addCallback != null) {
                            LiveModule.getInstance().addCallback.invokeAndKeepAlive("");
                        }
                    }
                });

                // Drag reordering is attached only to this group's grid.
                itemTouchHelper.attachToRecyclerView(holder.ImageItemsRecycler);


                break;
            case Const.COMMODITY_SHOWN_GQUEUE:
                holder.CommodityBtnDownOrUpForAllBtn.setImageResource(R.mipmap.ly_icon_all);
                holder.CommodityBtnDownOrUpForAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The goods to move come from DataHelper's sellFailGoodsList, not from the
                        // item's goodsList.
                        moveAllUp(DataHelper.getInstance().sellFailGoodsList, item);
                    }
                });
                break;
            case Const.COMMODITY_LIBRARY:
                holder.CommodityBtnDownOrUpForAllBtn.setImageResource(R.mipmap.ly_icon_all);
                holder.CommodityBtnDownOrUpForAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveAllUp(DataHelper.getInstance().unsellingGoodsList, item);
                    }
                });
                break;
            case Const.COMMODITY_SOLD_GQUEUE:
                holder.CommodityBtnDownOrUpForAllBtn.setVisibility(View.GONE);
                holder.bottomLineLayout.setVisibility(View.VISIBLE);

                // foldBtn was set just above, so bottomLayout shows only when the sold group's
                // icon is unselected. That is on first bind with fewer than 4 goods, or later when
                // isClose is true.
                if (!holder.foldBtn.isSelected()) {
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                }


                break;
        }
    }

    /**
     * Moves every good in the given list to the live list. It collects their IDs, appends the
     * goods to LiveBaseActivity's live list, empties the source and sends goodLocation "1". An
     * empty list returns before any request or dialog.
     */
    private void moveAllUp(final List<LYGoods> goods, final GroupGoods item) {
        final JSONArray ids = new JSONArray();

        if (goods.size() == 0) {
            return;
        }
        for (int i = 0; i < goods.size(); i++) {
            ids.add(goods.get(i).getID());
        }
        // The local lists change before the request is sent, and the error callback only closes
        // the dialog.
        LiveBaseActivity.getInstance().getLiveGoodsList().addAll(goods);
        goods.clear();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodLocation", "1");
        jsonObject.put("ids", ids);
        RequestBody body = CommonKit.createRequestBody(jsonObject);
        LoadingDialogManager.getInstance().setContent("正在提交").showDialog();
        GoodHttpHelper.getInstance().requestUpdateGoodLocation(body, new LiveBaseActivity.HttpCall() {
            @Override
            public void success() {
                // On success the tapped group is marked open before the fragment reloads.
                item.isClose = false;
                LoadingDialogManager.getInstance().dismiss();
                mFragment.refreshListView();
            }

            @Override
            public void error() {
                LoadingDialogManager.getInstance().dismiss();
            }
        });


    }

    /**
     * Works like moveAllUp but with goodLocation "0". Everything in DataHelper's liveGoodsList
     * moves to unsellingGoodsList, and on success the queue group is marked closed.
     */
    private void moveAllDown(final GroupGoods item) {
        final JSONArray ids = new JSONArray();
        List<LYGoods> goodsList = DataHelper.getInstance().liveGoodsList;
        if (goodsList.size() == 0) {
            return;
        }
        for (int i = 0; i < goodsList.size(); i++) {
            ids.add(goodsList.get(i).getID());
        }
        DataHelper.getInstance().unsellingGoodsList.addAll(goodsList);
        DataHelper.getInstance().liveGoodsList.clear();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodLocation", "0");
        jsonObject.put("ids", ids);
        RequestBody body = CommonKit.createRequestBody(jsonObject);
        LoadingDialogManager.getInstance().setContent("正在提交").showDialog();
        GoodHttpHelper.getInstance().requestUpdateGoodLocation(body, new LiveBaseActivity.HttpCall() {
            @Override
            public void success() {
                LoadingDialogManager.getInstance().dismiss();
                item.isClose = true;
                mFragment.refreshListView();
            }

            @Override
            public void error() {
                LoadingDialogManager.getInstance().dismiss();
            }
        });

    }

    /**
     * Finds every child view once per holder. Item animations of the nested grid are switched off
     * here for the life of the holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title1;
        TextView title2;
        ImageButton addCommodityBtn;
        ImageButton CommodityBtnDownOrUpForAllBtn;
        TextView sumCount;
        ImageView foldBtn;
        RecyclerView ImageItemsRecycler;
        LinearLayout foldLayout;
        View bottomLayout;
        View bottomLineLayout;

        ViewHolder(View itemView) {
            super(itemView);
            title1 = itemView.findViewById(R.id.tv_header_text1);
            title2 = itemView.findViewById(R.id.tv_header_text2);
            addCommodityBtn = itemView.findViewById(R.id.btn_head_1);
            CommodityBtnDownOrUpForAllBtn = itemView.findViewById(R.id.btn_head_all);
            sumCount = itemView.findViewById(R.id.tv_header_count2);
            foldBtn = itemView.findViewById(R.id.btn_head_2);
            ImageItemsRecycler = itemView.findViewById(R.id.ImageItemsRecycler);
            foldLayout = itemView.findViewById(R.id.foldLayout);
            bottomLayout = itemView.findViewById(R.id.bottomLayout);
            bottomLineLayout = itemView.findViewById(R.id.bottomLineLayout);
            ViewTools.closeAnimator(ImageItemsRecycler);
        }
    }

    /**
     * Assigned in the constructor and passed to the drag callback.
     */
    private Vibrator mVibrator;

}

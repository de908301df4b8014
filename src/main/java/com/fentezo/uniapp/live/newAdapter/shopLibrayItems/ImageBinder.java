/*
 * Binds one goods cell inside a group: it loads the picture, tags sold or aired goods and shows
 * the controls that fit the group's Const code. Buttons move goods between DataHelper lists
 * locally and post the new location or a delete to the server. Once GoodHttpHelper has reloaded
 * the lists, they ask ShopFragment to redraw. Positions are read from the holder when a button is
 * clicked, not at bind time, so they follow the cell after earlier items move. A loading dialog
 * covers every server call and is dismissed on both the success and the error paths.
 */
package com.fentezo.uniapp.live.newAdapter.shopLibrayItems;

import android.content.DialogInterface;
import android.os.Build;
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.live.LiveBaseActivity;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.live.ShopFragment;
import com.fentezo.uniapp.live.adapterInfo.Const;
import com.fentezo.uniapp.live.adapterInfo.GroupGoods;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.RoundImageView;
import com.fentezo.uniapp.ui.UIKit;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

import okhttp3.RequestBody;

import retrofit2.Call;

public class ImageBinder extends ItemViewBinder<LYGoods, ImageBinder.ViewHolder> {
    /**
     * The group this binder draws for; its index selects the mode in onBindViewHolder.
     */
    private GroupGoods mItem;
    /**
     * Asked to redraw after a server change has been reloaded.
     */
    ShopFragment mFragment;
    public ImageBinder(GroupGoods item, ShopFragment fragment){
        mItem=item;
        mFragment=fragment;
    }


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_biner_image, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final LYGoods item) {
        // Uses the compressed picture when present, otherwise the full one.
        if (!TextUtils.isEmpty(item.compressGoodsPicUrl)) {
            UIKit.glideLoad(holder.itemView.getContext(),item.compressGoodsPicUrl, holder.goodIV);
        } else {
            UIKit.glideLoad(holder.itemView.getContext(),item.goodsPictureUrl, holder.goodIV);
        }

        // 商品已售或已拍出
        if ("ABORTIVEAUCTION".equalsIgnoreCase(item.getGoodState())) {
            // State names are compared ignoring case.
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("已播出");
        }
        else if ("AUCTIONSOLD".equalsIgnoreCase(item.getGoodState())||"SECKILLSOLD".equalsIgnoreCase(item.getGoodState())) {
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("已售");
        } else {
            // Any other state hides the tag, clearing one left by a recycled cell.
            holder.statusTv.setVisibility(View.GONE);
        }


        // Every control is hidden first because holders are recycled; each mode then shows only
        // its own controls, and code 3 or any other code keeps them all hidden.
        holder.viewBg.setVisibility(View.GONE);
        holder.sortNumTx.setVisibility(View.GONE);
        holder.delBtn.setVisibility(View.GONE);
        holder.upOrDownBtn.setVisibility(View.GONE);
        // tv_index shows the goods id, not the position.
        holder.tv_index.setText(item.getGoodsId()+"");
        switch (mItem.index) {
            case Const.COMMODITY_GQUEUEING:
                holder.viewBg.setVisibility(View.VISIBLE);
                holder.sortNumTx.setVisibility(View.VISIBLE);
                holder.upOrDownBtn.setVisibility(View.VISIBLE);

                holder.upOrDownBtn.setImageResource(R.mipmap.ly_icon_down);

                // The sort number is the one-based position.
                holder.sortNumTx.setText((getPosition(holder) + 1) + "");

                // Numbers above 100 get a smaller font: position 99 shows 100 at size 14, and
                // position 100 shows 101 at size 12.
                int size = 14;
                if ((getPosition(holder) + 1) > 100) {
                    size = 12;
                }

                holder.sortNumTx.setTextSize(size);
                // TextView.setLineHeight exists only from API 28, so older devices keep the
                // default line height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    holder.sortNumTx.setLineHeight(size);
                }
                holder.upOrDownBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveDown(getPosition(holder), item);
                    }
                });

                break;
            case Const.COMMODITY_SHOWN_GQUEUE:
            case Const.COMMODITY_LIBRARY:

                holder.upOrDownBtn.setImageResource(R.mipmap.ly_icon_up);
                holder.delBtn.setVisibility(View.VISIBLE);
                holder.upOrDownBtn.setVisibility(View.VISIBLE);
                holder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mItem.index is 1 or 2 inside this case, so list is always set: the
                        // sell-fail list for shown goods and the unselling list for the library.
                        List<LYGoods> list = null;
                        if (mItem.index == Const.COMMODITY_SHOWN_GQUEUE) {
                            list = DataHelper.getInstance().sellFailGoodsList;
                        } else if (mItem.index == Const.COMMODITY_LIBRARY) {
                            list = DataHelper.getInstance().unsellingGoodsList;
                        }
                        deleteAlert(v, list, getPosition(holder));
                    }
                });
                holder.upOrDownBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<LYGoods> list = null;
                        if (mItem.index == Const.COMMODITY_SHOWN_GQUEUE) {
                            list = DataHelper.getInstance().sellFailGoodsList;
                        } else if (mItem.index == Const.COMMODITY_LIBRARY) {
                            list = DataHelper.getInstance().unsellingGoodsList;
                        }
                        itemMoveUp(list, getPosition(holder));
                    }
                });

                break;

        }
    }


    /**
     * Asks for confirmation; only the positive button deletes, and the negative one just closes.
     * The position is the one read when the delete button was clicked.
     */
    private void deleteAlert(final View view, final List<LYGoods> list, final int position) {
        UIKit.showMessage(view.getContext(),"提示", "您确认要删除此商品吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(view, list, position);

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

    }

    /**
     * Deletes by the goodsId found in list at position, so position must still point at the same
     * item when the dialog is confirmed.
     */
    private void delete(final View v, final List<LYGoods> list, final int position) {

        LoadingDialogManager.getInstance().setContent("正在删除").showDialog();

        LYGoods commodity = list.get(position);


        ApiManager.getApi().goodsDelete(commodity.getGoodsId()).enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onResponse(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call) {

                // Any response, whatever its status, triggers a full reload; the fragment redraws
                // only when the reload succeeds.
                GoodHttpHelper.getInstance().requestStoreList(new LiveBaseActivity.HttpCall() {
                    @Override
                    public void success() {
                        LoadingDialogManager.getInstance().dismiss();
                        mFragment.refreshListView();
                    }

                    @Override
                    public void error() {
                        LoadingDialogManager.getInstance().dismiss();
                    }
                });

            }

            @Override
            public void onFinal() {
                super.onFinal();
                // The dialog is dismissed here as well as in the reload callbacks, so dismiss can
                // run more than once for one delete.
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }



    /**
     * Moves the item out of its group to the front of the live queue locally, then asks the server
     * to set goodLocation to 1.
     */
    private void itemMoveUp(final List<LYGoods> list, final int position) {


        LYGoods commodity = list.get(position);


        // remove(Object) drops the first element equal to commodity.
        list.remove(commodity);
        // Index 0 puts it first in the live queue.
        DataHelper.getInstance().liveGoodsList.add(0, commodity);

        JSONArray array = new JSONArray();
        array.add(commodity.getID());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodLocation", "1");
        jsonObject.put("ids", array);

        RequestBody body = CommonKit.createRequestBody(jsonObject);

        LoadingDialogManager.getInstance().setContent("正在提交").showDialog();

        // On success the reload replaces these local edits with the server's lists; on error the
        // local move stays and the fragment is not redrawn.
        GoodHttpHelper.getInstance().requestUpdateGoodLocation(body, new LiveBaseActivity.HttpCall() {
            @Override
            public void success() {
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
     * Reverse of itemMoveUp: takes the item out of the live queue, appends it to the unselling
     * list and sends goodLocation 0.
     */
    private void moveDown(int position, LYGoods item) {

        DataHelper.getInstance().liveGoodsList.remove(item);

        int size = DataHelper.getInstance().unsellingGoodsList.size();
        // Adding at index size appends at the end; with 5 items, for example, it lands at index 5.
        DataHelper.getInstance().unsellingGoodsList.add(size, item);

        JSONArray array = new JSONArray();
        array.add(item.getID());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("goodLocation", "0");
        jsonObject.put("ids", array);

        RequestBody body = CommonKit.createRequestBody(jsonObject);

        LoadingDialogManager.getInstance().setContent("正在提交").showDialog();

        GoodHttpHelper.getInstance().requestUpdateGoodLocation(body, new LiveBaseActivity.HttpCall() {
            @Override
            public void success() {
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
     * Finds the cell's views and sizes the picture as a square a third of the screen width, after
     * a 44 dp allowance.
     */
    static
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_index;
        //排序等背景
        View viewBg;
        //商品状态标记
        TextView statusTv;
        //排序数字
        TextView sortNumTx;
        //商品图  按屏幕宽度设定尺寸
        RoundImageView goodIV;
        //删除按钮
        ImageButton delBtn;
        //上下按钮！
        ImageButton upOrDownBtn;
        ConstraintLayout rootViewLayout;
        DisplayMetrics displayMetrics;
        /**
         * Side length in pixels, shared by the picture's width and height.
         */
        int imageHeightValue = 0;


        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            tv_index = itemView.findViewById(R.id.tv_index);
            viewBg = itemView.findViewById(R.id.view_bg);
            goodIV = itemView.findViewById(R.id.iv_good);
            statusTv = itemView.findViewById(R.id.tv_status);
            sortNumTx = itemView.findViewById(R.id.tv_sort);
            delBtn = itemView.findViewById(R.id.ibtn_del);
            upOrDownBtn = itemView.findViewById(R.id.ibtn_up);
            rootViewLayout = itemView.findViewById(R.id.rootViewLayout);



            displayMetrics = CommonKit.getDisplayMetrics(itemView.getContext());
            // Integer division: a screen 1080 px wide where dpToPx(44) returns 132 gives (1080 -
            // 132) / 3 = 316.
            imageHeightValue = (displayMetrics.widthPixels - CommonKit.dpToPx(itemView.getContext(), 44)) / 3;

            // Starting a delayed transition before applyTo lets the size change animate instead of
            // jumping.
            TransitionManager.beginDelayedTransition(rootViewLayout);
            ConstraintSet set = new ConstraintSet();
            // clone copies the layout's current constraints, so applyTo changes only the picture's
            // size.
            set.clone(rootViewLayout);
            set.constrainHeight(R.id.iv_good, imageHeightValue);
            set.constrainWidth(R.id.iv_good, imageHeightValue);
            set.applyTo(rootViewLayout);

        }
    }
}

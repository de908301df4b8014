/*
 * Shows a shop's profile and its goods grid for the current live room. onCreate binds the views
 * and starts two separate requests: getShopInfo fills the header fields and star rating, and
 * getStoreList fills the static goodsList read by the grid adapter. Tapping a grid item forwards
 * that item's goodsId through LiveModule's shopItemCallback. All ids come from the LiveModule
 * singleton, so they must be set before this activity starts. The progress layout and the loading
 * dialog are two separate indicators, one raised by each request.
 */
package com.fentezo.uniapp.live;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.live.adapter.ShopStoreAdapter;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.model.LYShopInfo;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.UIKit;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ShopActivity extends Activity {
    private TextView tvProgress;
    private LinearLayout layoutProgress;
    private TextView tvName, tvWechat, tvAddr, tvTime, tvYewu, tvDeal, tvType, tvHint;
    private TextView tvTitle;
    private ImageView ivHead;
    private ImageButton ibtnBack;
    private RecyclerView recyclerView;
    private ShopStoreAdapter adapter;

    /**
     * Static, so it outlives the activity. getStoreList clears it before each load, and the click
     * handler indexes into it by position.
     */
    public static List<LYGoods> goodsList = new ArrayList<>();

    private ImageView ivStar1, ivStar2, ivStar3, ivStar4, ivStar5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        layoutProgress = findViewById(R.id.layout_progress);
        tvProgress = findViewById(R.id.tv_progress);

        ibtnBack = findViewById(R.id.ibtn_back);
        tvTitle = findViewById(R.id.tv_title);
        tvName = findViewById(R.id.tv_shop_name);
        tvWechat = findViewById(R.id.tv_wechat);
        tvAddr = findViewById(R.id.tv_addr);
        tvTime = findViewById(R.id.tv_time);
        tvYewu = findViewById(R.id.tv_yewu);
        tvDeal = findViewById(R.id.tv_deal);
        tvType = findViewById(R.id.tv_type);
        tvHint = findViewById(R.id.tv_hint);

        ivStar1 = findViewById(R.id.iv_star1);
        ivStar2 = findViewById(R.id.iv_star2);
        ivStar3 = findViewById(R.id.iv_star3);
        ivStar4 = findViewById(R.id.iv_star4);
        ivStar5 = findViewById(R.id.iv_star5);

        ivHead = findViewById(R.id.iv_shop);

        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopActivity.this.finish();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new ShopStoreAdapter(this, recyclerView, goodsList);
        // Two columns, so adapter positions 0 and 1 form the first row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check covers a tap that lands after getStoreList has cleared the list
                // but before the new items arrive.
                if (position < goodsList.size()) {
                    Integer goodsId = goodsList.get(position).getGoodsId();
                    // The callback is null until ShopComponent.showData registers one, and then a
                    // tap does nothing.
                    if (LiveModule.getInstance().shopItemCallback != null) {
                        LiveModule.getInstance().shopItemCallback.invoke(goodsId);
                    }
                }
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first row (positions 0 and 1) gets a 12 dp top gap, so the grid is
                // inset from the header.
                if (parent.getChildAdapterPosition(view) <= 1) {
                    outRect.top = CommonKit.dpToPx(ShopActivity.this, 12);
                } else {
                    outRect.top = 0;
                }
            }
        });

        getShopInfo();
        getStoreList();
    }

    public void getStoreList() {
        LoadingDialogManager.getInstance().setContent("加载中...").showDialog();
        // Clearing before the request means the response replaces the items instead of appending
        // to the old ones.
        goodsList.clear();
        ApiManager.getApi().queryGoodsByRoomId(LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<List<LYGoods>>() {
            @Override
            public void onResponse(HttpData<List<LYGoods>> data, Call<HttpData<List<LYGoods>>> call) {
                // A null response returns early, but onFinal still dismisses the loading dialog.
                if (data == null){
                    return;
                }
                if (data.getStatus() == 1) {
                    goodsList.addAll(data.getData());
                    adapter.notifyDataSetChanged();

                    // This also hides the progress layout raised by getShopInfo, even if the shop
                    // info is still loading.
                    dismissProgress();
                    // An empty result shows a hint in place of the empty grid.
                    if (goodsList.size() == 0) {
                        tvHint.setText("商家还未添加商品");
                        tvHint.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A status other than 1 shows the server's message and leaves the grid empty.
                    UIKit.showMessage(ShopActivity.this, data.getMessage());
                }
            }

            @Override
            public void onFinal() {
                super.onFinal();

                LoadingDialogManager.getInstance().dismiss();
            }
        });



    }

    /**
     * Uses shopId and shopUserId from LiveModule. The progress layout stays up until this request
     * finishes.
     */
    private void getShopInfo(){
        showProgress("正在获取数据");
        ApiManager.getApi().getShopInfo(LiveModule.getInstance().shopId, LiveModule.getInstance().shopUserId).enqueue(new NewHttpCallback<LYShopInfo>() {
            @Override
            public void onResponse(HttpData<LYShopInfo> response, Call<HttpData<LYShopInfo>> call) {

                LYShopInfo shop = response.getData();

                UIKit.glideLoad(ShopActivity.this, shop.getShopPictureUrl(), ivHead);
                tvName.setText(shop.getShopName());
                tvTitle.setText("直播商铺展示");
                tvWechat.setText("微信号：" + shop.getShopWechat());

                // Shows at most the first 11 characters of the established time, and only when it
                // is non-empty.
                if (shop.getEstablishedTime().length() > 0){
                    tvTime.setText("创立时间：" + shop.getEstablishedTime().substring(0, Math.min(11, shop.getEstablishedTime().length())));
                }

                // Any other shop type leaves tvType with the text from the layout.
                if ("STUDIO".equalsIgnoreCase(shop.getShopType())){
                    tvType.setText("店铺类型：工作室");
                }else if ("STORE".equalsIgnoreCase(shop.getShopType())){
                    tvType.setText("店铺类型：门店");
                }

                tvAddr.setText("店铺地址：" + shop.getShopAddress());
                tvYewu.setText("主营业务：" + shop.getMainBusinessName());
                tvDeal.setText("已成交商品数：" + shop.getTransactionCount() + "件");
                // The deal count shows only from 50 upward. For example, 49 hides it and 50 shows
                // it.
                if (shop.getTransactionCount() >= 50) {
                    tvDeal.setVisibility(View.VISIBLE);
                } else {
                    tvDeal.setVisibility(View.GONE);
                }

                ImageView[] stars = {ivStar1, ivStar2, ivStar3, ivStar4, ivStar5};

                // Credibility maps to stars: 3500 gives 5, 1200 gives 4, 999 gives 3. The count
                // never drops below three.
                int starCount = 3;
                if (shop.getCredibility() >= 3000) {
                    starCount = 5;
                } else if (shop.getCredibility() >= 1000) {
                    starCount = 4;
                }
                // Hides all five first, so only the first starCount are visible after this pass.
                for (int i = 0; i < 5; i++) {
                    stars[i].setVisibility(View.INVISIBLE);
                }

                for (int i = 0; i < starCount; i++) {
                    stars[i].setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinal() {
                super.onFinal();

                dismissProgress();
            }
        });
    }

    /**
     * A blank text clears the label, so no earlier message stays visible.
     */
    public void showProgress(String text) {
        if (CommonKit.isBlank(text)) {
            tvProgress.setText("");
        } else {
            tvProgress.setText(text);
        }
        layoutProgress.setVisibility(View.VISIBLE);
    }

    public void dismissProgress() {
        layoutProgress.setVisibility(View.GONE);
    }
}

/*
 * Runs a live-room viewer screen for a helper role. It plays the room's stream through a
 * TXLivePlayer bound to a cloud video view, and it swaps one of three panels (selling, shop or
 * price-setting) into the content container in response to taps and to goods events pushed from
 * the server. currentSellingGoods is the shared state. showSellingView sets it; bargains, abortive
 * auctions and cancellations clear it; and it decides whether the action button reopens the
 * selling panel or the price panel. Each show method replaces the content container and nulls the
 * other two panel fields. The quick-add form lives in a separate container, layoutAdd.
 */
package com.fentezo.uniapp.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.DataHelper;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.GoodHttpHelper;
import com.fentezo.uniapp.model.GoodsEvent;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.UIKit;

import java.util.List;

import retrofit2.Call;

/**
 *  直播观看页面
 *
 */
public class PushHelperLiveActivity extends LiveBaseActivity implements IActivityDelegate, HelperOrPushAction {

    private static final String TAG = PushHelperLiveActivity.class.getSimpleName();
    /**
     * Looked up and bound to the player in startPush; onDestroy calls its onDestroy.
     */
    public TXCloudVideoView liveView;
    private FrameLayout layoutAdd;
    private FrameLayout layoutContent;
    /**
     * Overlay that showDisconnectCall makes visible and dismissDisconnectCall hides again.
     */
    FrameLayout parentLayout;
    /**
     * 正在竞拍的商品
     */
    private LYGoods currentSellingGoods;
    /**
     * Created in startPush and set to null by onRelease, so every later use checks for null first.
     */
    private TXLivePlayer mLivePlayer;

    /**
     * These panel fields point at the panel currently shown. A show method replaces one and clears
     * the others, and isBackForFragment clears them too, so isVisible checks only see the latest
     * panel.
     */
    public SellingFragment sellingFragment;
    public ShopFragment shopFragment;
    public PriceSettingFragment priceSettingFragment;
    public GoodsAddFragment goodsAddFragment;


    /**
     * Position value stored through setPosition; unSellView resets it to 0 through getAction()
     * when that returns non-null.
     */
    private int mPos = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request is asynchronous. If the room already has a selling item on entry, its panel
        // opens. The latest bidder is set only after showSellingView has created the new fragment;
        // for sold-out goods showSellingView returns early, and the bidder is then set only on an
        // existing fragment.
        ApiManager.getApi().getSellingGoods(LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<LYGoods>() {
            @Override
            public void onResponse(HttpData<LYGoods> response, Call<HttpData<LYGoods>> call) {
                if (response.getData() != null) {
                    showSellingView(response.getData());
                    // 设置 正在竞拍出价人 ID
                    setCurrentAuctionUserId(response.getData());
                }
            }
        });

        // The unsold list is emptied before DataHelper.clear() resets the rest of the shared
        // helper state.
        DataHelper.getInstance().unSellGoodsList.clear();
        DataHelper.getInstance().clear();  // DataHelper 初始化

        // Playback starts after the goods request is queued; startPush looks up the video view, so
        // it needs the layout to be set.
        startPush();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_push_helper_live;
    }

    @Override
    void initViews() {
        if (btnHeart != null) {
            btnHeart.setSelected(true);
        }
        parentLayout = findViewById(R.id.parentLayout);

        layoutContent = findViewById(R.id.layout_content);
        layoutAdd = findViewById(R.id.layout_add);
        // The quick-add container stays hidden until showGoodsAddFragment shows it.
        layoutAdd.setVisibility(View.GONE);


        // When success() runs, the first goods in NORMAL state becomes the current item and its
        // selling panel reopens; with no such item, nothing changes.
        goodsCallback = new LYCallback() {
            @Override
            public void success() {
                currentSellingGoods = getCurrentSellingGoods();
                if (currentSellingGoods != null) {
                    showSellingView(currentSellingGoods);
                }
            }
        };

        edtSend.setHint("回复，说点啥...");
    }

    private void setCurrentAuctionUserId(LYGoods goods) {
        if (sellingFragment != null) {
            sellingFragment.setAuctionUserId(goods.newestBidUserId);
        }
    }


    /**
     * Linear scan that returns the first goods whose state equals NORMAL, ignoring case, or null
     * for an empty list or no match. Example: states [ABORTIVEAUCTION, normal, NORMAL] return the
     * second item.
     */
    private LYGoods getCurrentSellingGoods() {
        for (int i = 0; i < getLiveGoodsList().size(); i++) {
            LYGoods lyGoods = getLiveGoodsList().get(i);
            if ("NORMAL".equalsIgnoreCase(lyGoods.getGoodState())) {
                return lyGoods;
            }
        }
        return null;
    }


    @Override
    void onActionClick() {
        // With a known selling item, the action button reopens its panel; otherwise the host is
        // sent to price setting.
        if (currentSellingGoods != null) {
            showSellingView(currentSellingGoods);
        } else {
            showPriceSettingView();
        }
    }



    @Override
    void onReceiveOtherMsg(GoodsEvent goodsEvent) {
        // Each branch calls equalsIgnoreCase on type or compares against it, so the event must
        // carry a non-null type.
        String type = goodsEvent.getType();
        Log.d("showSellingView", " goodsEvent  =  " + type);

        // When an auction or a flash sale starts, the full goods record is fetched, and
        // showSellingView then makes it current.
        if (type.equalsIgnoreCase("GOOD_BEGIN_AUCTION")
                || type.equalsIgnoreCase("GOOD_BEGIN_SECKILL")) {
            // 竞价开始
            // 秒杀开始
            // 获取当前商品信息
            getGoodsInfo(goodsEvent.getGoodsId());

        } else if (type.equalsIgnoreCase("AUCTION_BID")) {
            // 竞拍出价
            if (currentSellingGoods != null && currentSellingGoods.getID() == goodsEvent.getGoodsId()) {
                // A bid on the goods already shown updates the price in place with no network
                // call. A bid for any other id falls to getGoodsInfo, which replaces
                // currentSellingGoods.
                currentSellingGoods.setAuctionPrice(goodsEvent.getGoodsBidPrice());
                // Another panel may have replaced the selling panel; reopening it shows the price.
                if (sellingFragment != null) {
                    sellingFragment.setGoods(currentSellingGoods);
                }
            } else {
                getGoodsInfo(goodsEvent.getGoodsId());
            }

        } else if (type.equalsIgnoreCase("GOOD_ABORTIVE_AUCTION")) {
            // 流拍
            if (sellingFragment != null && sellingFragment.isVisible()) {  // 倒计时还在继续， 删除
                // The countdown is stopped only when the selling panel is on screen.
                sellingFragment.cancelTime();
            }
            // This callback is registered before refreshStoreData is called. Its success() moves
            // the failed item to the unsold list, marked ABORTIVEAUCTION, and then opens price
            // setting.
            setGoodsCallback(new LYCallback() {
                @Override
                public void success() {
                    unSellView(false);
                    showPriceSettingView();
                }
            });
            refreshStoreData();

        } else if (type.equalsIgnoreCase("SECKILL_BARGAIN")) {
            // 秒杀出价成功
            if (sellingFragment != null && sellingFragment.isAdded()) {
                // This branch checks isAdded rather than isVisible, so the countdown also stops
                // when the panel is attached but hidden.
                sellingFragment.cancelTime();
            }
            // With no current goods, onActionClick opens price setting instead of a stale selling
            // panel.
            currentSellingGoods = null;
            DataHelper.getInstance().unSellGoodsList.clear();
            // The loading dialog is dismissed on both success and error of the store-list request;
            // the price panel opens only on success.
            LoadingDialogManager.getInstance().setContent("加载中...").showDialog();
            GoodHttpHelper.getInstance().requestStoreList(new HttpCall() {
                @Override
                public void success() {
                    LoadingDialogManager.getInstance().dismiss();
                    showPriceSettingView();
                }

                @Override
                public void error() {
                    LoadingDialogManager.getInstance().dismiss();
                }
            });
            // The buyer's nickname is shown with a tag that marks this as a flash-sale sale.
            showSuccess(goodsEvent.getNickname(), "SECKILLCOMMODITY") ;


        } else if (type.equalsIgnoreCase("AUCTION_BARGAIN")) {
            // 竞拍成交商品
            if (sellingFragment != null && sellingFragment.isVisible()) {
                // Same flow as the flash-sale sale above, except the countdown is stopped only if
                // the panel is visible, and the tag differs.
                sellingFragment.cancelTime();
            }
            currentSellingGoods = null;
            DataHelper.getInstance().unSellGoodsList.clear();
            LoadingDialogManager.getInstance().setContent("加载中...").showDialog();
            GoodHttpHelper.getInstance().requestStoreList(new HttpCall() {
                @Override
                public void success() {
                    LoadingDialogManager.getInstance().dismiss();
                    showPriceSettingView();
                }

                @Override
                public void error() {
                    LoadingDialogManager.getInstance().dismiss();
                }
            });

            showSuccess(goodsEvent.getNickname(), "AUCTIONCOMMODITY") ;

        } else if ("LIVEROOM_PEOPLENUM".equalsIgnoreCase(type)) {
            // 当前观看人数变化
            setLookNum("" + goodsEvent.peopleNum);

        } else if ("LIVE_CLOSE".equalsIgnoreCase(type)) {
            // The server closed the room, so the screen leaves it.
            exitRoom();

        } else if ("CANCEL_GOODS_SECKILL".equalsIgnoreCase(type)) {
            // -- 秒杀违规取消当前秒杀商品
            unSellView(true);
            // unSellView(true) keeps the goods' own state but puts it back in the unsold list
            // before price setting opens; cancelSellingView then clears the current item again.
            showPriceSettingView();

            cancelSellingView();
            if (sellingFragment != null) {
                sellingFragment.cancelTime();
            }

        } else if ("LIVE_START".equalsIgnoreCase(type)) {
            // -- 直播开始
            Log.d("WebSocket","GoodsEvent ---  LIVE_START  进入");
            // LIVE_START hides the disconnect overlay that LIVE_SUSPEND or LIVE_FINISH shows.
            dismissDisconnectCall();
            dismissDisconnect();

        } else if ("LIVE_SUSPEND".equalsIgnoreCase(type) ||
                "LIVE_FINISH".equalsIgnoreCase(type)
        ) {
            // -- 直播暂停 、直播结束
            Log.d("WebSocket","GoodsEvent ---  LIVE_SUSPEND  退出");
            // A pause and a finish are both handled as a disconnect: the overlay shows and the
            // chat and share controls are hidden.
            showDisconnectCall();
            showDisconnect();

        } else if ("LIVE_EXPLAIN".equalsIgnoreCase(type)) {
            // 讲解视图
            setIntroduceViewVisible(true);
            // The explain message is passed on after the introduce view has been made visible.
            receiveMsgLiveExplain(goodsEvent.getMessage());
        }



    }

    /**
     * Returns the current goods to the unsold list. Unless a flash sale was cancelled, its state
     * becomes ABORTIVEAUCTION first. The position is always reset to 0 and the current goods
     * always cleared, even when there was no current item.
     */
    private void unSellView(boolean isCancelSeckill) {
        if (currentSellingGoods != null) {
            if (!isCancelSeckill) { // 不是秒杀取消 才更新商品的状态
                Log.d("stateAbort","44444");
                currentSellingGoods.setGoodState("ABORTIVEAUCTION");
            }
            // 取消 DataHelper 未出售列表的内容
            DataHelper.getInstance().unSellGoodsList.clear();

            // 重新 赋值 拍卖商品的框
            List<LYGoods> unSellGoodsList = DataHelper.getInstance().unSellGoodsList;
            // The list was just emptied, so it ends up holding only this item. Example: [A, B]
            // with current C becomes [C].
            unSellGoodsList.add(0, currentSellingGoods);
            // The one-item list is handed to the shared base-activity instance for its scrolling
            // unsold view.
            LiveBaseActivity.getInstance().setScrollUnSellGoodsList(unSellGoodsList);
        }

        if (getAction() != null) {
            getAction().setPosition(0);
        }

        currentSellingGoods = null;
    }


    /**
     * Asynchronous lookup by goods id; only a non-null result opens the selling panel, and
     * showSellingView may still skip sold-out goods.
     */
    private void getGoodsInfo(int goodsId) {
        ApiManager.getApi().getGoodsData(goodsId).enqueue(new NewHttpCallback<LYGoods>() {
            @Override
            public void onResponse(HttpData<LYGoods> response, Call<HttpData<LYGoods>> call) {
                if (response.getData() != null) {
                    showSellingView(response.getData());
                }
            }
        });

    }


    /**
     * 关闭
     */
    @Override
    void onCloseClick() {
        // Resources are released before the module's back callback is invoked with an empty
        // string.
        onRelease();
        if (LiveModule.getInstance().backCallback != null) {
            LiveModule.getInstance().backCallback.invoke("");
        }
    }

    /**
     * 销毁 类需要的一些内容
     */
    @Override
    void onRelease() {
        // The socket closes first. The player stops with its last frame cleared and is then set to
        // null, so pause, resume and onDestroy skip it.
        closeWebSocket();

        if (mLivePlayer != null){
            mLivePlayer.stopPlay(true); // true 代表清除最后一帧画面
        }

        mLivePlayer = null;
    }

    /**
     * 初始化播放器并开始播放直播流
     */
    public void startPush() {

        // The activity itself is the play listener. A tap on the video closes an open shop or
        // price panel.
        liveView = findViewById(R.id.pusher_tx_cloud_view);
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setPlayListener(this);
        mLivePlayer.setPlayerView(liveView);

        liveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pusherViewPerformClick();
            }
        });

       // play() returns early with a message when the room has no stream address.
       play();
    }


    @Override
    public void pusherViewPerformClick() {

        // The boolean result is ignored here; only onBackPressed uses it.
        isBackForFragment();

    }

    /**
     * Removes the shop panel, or else the price panel, when it is visible, restores the input bar
     * and action button, and returns true. A visible selling panel is not handled, so back then
     * falls through to onCloseClick.
     */
    private boolean isBackForFragment() {
        if (shopFragment != null && shopFragment.isVisible()) {
            Log.d("PushHelperLiveActivity","排查----  显示 111 ");
            // commit() throws if the activity state is already saved; this only runs from user
            // input.
            getSupportFragmentManager().beginTransaction().remove(shopFragment).commit();
            layoutEdit.setVisibility(View.VISIBLE);
            btnAction.setVisibility(View.VISIBLE);
            shopFragment = null;
            return true;
        } else if (priceSettingFragment != null && priceSettingFragment.isVisible()) {
            Log.d("PushHelperLiveActivity","排查----  显示 222 ");
            getSupportFragmentManager().beginTransaction().remove(priceSettingFragment).commit();
            btnAction.setVisibility(View.VISIBLE);
            layoutEdit.setVisibility(View.VISIBLE);
            priceSettingFragment = null;
            return true;
        }
        return false;
    }


    @Override
    void play() {
        // The stream address comes from the shared LiveModule singleton; a blank address leaves
        // the player idle.
        if (CommonKit.isBlank(LiveModule.getInstance().playUrl)) {
            UIKit.showMessage(this, "没有直播地址");
            return;
        }
        String path = LiveModule.getInstance().playUrl;
        play(mLivePlayer,path);
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only if it is still playing; after onRelease it is null and this
        // step is skipped.
        super.onDestroy();

        if (mLivePlayer != null && mLivePlayer.isPlaying()) {
            mLivePlayer.stopPlay(true);
        }

        if (liveView != null) {
            liveView.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a shop or price panel; only when neither is shown does it leave the
        // room.
        if (!isBackForFragment()) {
            onCloseClick();
        }
    }

    @Override
    public void shopFragmentNotify() {
        // Back may have closed the shop panel while the quick-add form stayed open.
        if (shopFragment != null) {
            shopFragment.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isOneOfFragmentVisible() {

        // True when any of the three panels is visible; the quick-add form is not counted.
        return (sellingFragment != null && sellingFragment.isVisible()) ||
                (shopFragment != null && shopFragment.isVisible()) ||
                (priceSettingFragment != null && priceSettingFragment.isVisible());
    }


    @Override
    public void showShopView() {
        // The input bar is removed with GONE, while the action button is only made INVISIBLE, so
        // it keeps its layout space.
        Log.d("PushHelperLiveActivity","排查----  隐藏 3333 ");
        layoutEdit.setVisibility(View.GONE);
        btnAction.setVisibility(View.INVISIBLE);
        layoutAdd.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        shopFragment = new ShopFragment();
        fragmentTransaction.replace(layoutContent.getId(), shopFragment, ShopFragment.class.getSimpleName()).commit();
        sellingFragment = null;
        priceSettingFragment = null;

    }

    @Override
    public void showPriceSettingView() {
        Log.d("PushHelperLiveActivity","排查----  隐藏  44444");
        layoutEdit.setVisibility(View.GONE);
        btnAction.setVisibility(View.INVISIBLE);
        layoutAdd.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        priceSettingFragment = new PriceSettingFragment();
        // commitAllowingStateLoss lets this run from network and socket callbacks even after the
        // activity state has been saved.
        fragmentTransaction.replace(layoutContent.getId(), priceSettingFragment, PriceSettingFragment.class.getSimpleName()).commitAllowingStateLoss();
        sellingFragment = null;
        shopFragment = null;
    }

    @Override
    public ShopFragment getShopFragment() {
        return shopFragment;
    }

    @Override
    public void showSellingView(LYGoods goods) {
        // Skips only goods that are both AUCTIONSOLD and SOLDOUT. Example: an AUCTIONSOLD item in
        // any other location still opens.
        if ("AUCTIONSOLD".equalsIgnoreCase(goods.getGoodState()) &&
               "SOLDOUT".equalsIgnoreCase(goods.getGoodLocation())
        ) {
            Log.d("showSellingView", " 当前商品 已售出");
            return;
        }
        dismissProgress();

        currentSellingGoods = goods;  // 当前商品内容
        // Unlike the shop and price panels, the selling panel keeps the input bar visible.
        layoutEdit.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.INVISIBLE);
        layoutAdd.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A new fragment is built on every call, and the goods are set on it before the
        // transaction commits.
        sellingFragment = new SellingFragment();
        sellingFragment.setGoods(goods);
        fragmentTransaction.replace(layoutContent.getId(), sellingFragment, SellingFragment.class.getSimpleName()).commitAllowingStateLoss();
        priceSettingFragment = null;
        shopFragment = null;
    }

    @Override
    public void cancelSellingView() {
        // Only the state is cleared; the selling panel, if shown, stays on screen.
        currentSellingGoods = null;
    }

    @Override
    public void showGoodsAddFragment() {
        // Any earlier form is removed in the same transaction that adds the new one to layoutAdd.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (goodsAddFragment != null) {
            fragmentTransaction.remove(goodsAddFragment);
            goodsAddFragment = null;
        }

        layoutAdd.setVisibility(View.VISIBLE);

        goodsAddFragment = new GoodsAddFragment();
        fragmentTransaction.replace(layoutAdd.getId(), goodsAddFragment, GoodsAddFragment.class.getSimpleName()).commit();
    }

    @Override
    public void hideGoodsAddFragment() {
        // The container is hidden even when no form exists, and the transaction is committed only
        // if there is a form to remove.
        layoutAdd.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (goodsAddFragment != null) {
            fragmentTransaction.remove(goodsAddFragment).commitAllowingStateLoss();
            goodsAddFragment = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While the quick-add form exists, results go to it instead of the activity's default
        // handling.
        if (goodsAddFragment != null) {
            goodsAddFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setPosition(int pos) {
        mPos = pos;
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    @Override
    public void onLiveActivityPause() {
        Log.d(TAG, "PushLiveActivity test onPause ---- ");

        // Pauses only while playing; resume below acts only when the player is not playing.
        if (mLivePlayer != null && mLivePlayer.isPlaying()) {
            mLivePlayer.pause();
        }
    }

    @Override
    public void onLiveActivityResume() {
        Log.d(TAG, "PushLiveActivity test onResume ---- ");

        if (mLivePlayer != null && (!mLivePlayer.isPlaying())) {
            mLivePlayer.resume();
        }

    }


    // 网络中断
    @Override
    void showDisconnectCall() {
        // The input bar is hidden only when no price panel exists. The chat list and share button
        // are always hidden and the overlay shown.
        Log.d("PushHelperLiveActivity"," showDisconnectCall  priceSettingFragment =" + priceSettingFragment);

        if (priceSettingFragment == null) {
            layoutEdit.setVisibility(View.INVISIBLE);
        }

        if (priceSettingFragment != null) {
            Log.d("PushHelperLiveActivity"," priceSettingFragment.isVisibilityView() = " + priceSettingFragment.isVisibilityView());

        }



        recyclerViewMsg.setVisibility(View.INVISIBLE);
        btnShare.setVisibility(View.INVISIBLE);
        parentLayout.setVisibility(View.VISIBLE);

    }

    // 网络恢复
    @Override
    void dismissDisconnectCall() {
        Log.d("PushHelperLiveActivity"," dismissDisconnectCall  priceSettingFragment =" + priceSettingFragment);

        if (priceSettingFragment != null) {
            Log.d("PushHelperLiveActivity"," priceSettingFragment.isVisibilityView() = " + priceSettingFragment.isVisibilityView());

        }
        // Mirrors showDisconnectCall: the overlay hides, the input bar returns unless a price
        // panel exists, and chat and share come back.
        parentLayout.setVisibility(View.GONE);

        if (priceSettingFragment == null) {
            layoutEdit.setVisibility(View.VISIBLE);
        }


        recyclerViewMsg.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);

    }
}

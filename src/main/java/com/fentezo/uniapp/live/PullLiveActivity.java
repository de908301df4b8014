/*
 * Plays a live stream for a viewer and overlays a card for the goods currently on auction or flash
 * sale, which a logged-in viewer can bid on or buy by sliding a seek bar to its end. The card's
 * state sits in currentSellingGoods, which is filled by an initial fetch, by room events arriving
 * in onReceiveOtherMsg and by refetches after a bid. showSellingGoods renders that state, and
 * hideSellingView clears the card together with the seckill countdown timer. An auction bid first
 * queries the current top buyer and then posts the bid, while a seckill order is posted directly;
 * both map some error codes to dialogs that navigate through LiveModule callbacks. Closing offers
 * to keep watching in a floating window, which needs the overlay permission, or to leave; both
 * paths release the player and websocket.
 */
package com.fentezo.uniapp.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.common.utils.PermissionHelper;
import com.fentezo.uniapp.live.adapter.OrderAdapter;
import com.fentezo.uniapp.live.ui.VerificationSeekBar;
import com.fentezo.uniapp.model.GoodsEvent;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.model.LYOrder;
import com.fentezo.uniapp.model.OrderGroup;
import com.fentezo.uniapp.model.QueryCurrentInfo;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.UIKit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Fields such as layoutEdit, recyclerViewMsg and btnShare, and helpers such as requestNumber,
 * showSuccess and play(player, url), are not declared here and are inherited.
 */
public class PullLiveActivity extends LiveBaseActivity implements IActivityDelegate {
    private final static String TAG = "PullLiveActivity";

    /**
     * Created in startPullLive and set to null by onRelease, so every later use checks it for null
     * first.
     */
    private TXLivePlayer mLivePlayer;
    private TXCloudVideoView liveView;
    FrameLayout parentLayout;
    private VerificationSeekBar seekBar;
    private TextView tvNews, tvSeekHint, tvGoodsName, tvGoodsPrice, tvGoodsType, my_price;
    private ConstraintLayout layoutSelling;
    private ImageView ivGoods;
    /**
     * The goods whose card is shown, or null when there is none. showSellingGoods sets it and room
     * events that end a sale clear it. The slider handler and the bid and order requests read it.
     */
    private LYGoods currentSellingGoods;
    /*秒杀倒计时*/
    CountDownTimer timer;
    /**
     * Seconds left on the seckill countdown. It is set once when the timer is created and
     * decremented after each tick is displayed.
     */
    long timeSecond;
    private LinearLayout my_price_layout;

    @Override
    protected void onCreate(Bundle bundle) {
        // startPullLive looks up the video view with findViewById, so it must run after
        // super.onCreate has set up the content view.
        super.onCreate(bundle);
        startPullLive();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_pull_live;
    }

    @Override
    void initViews() {
        parentLayout = findViewById(R.id.parentLayout);
        seekBar = findViewById(R.id.seebkar_miao);
        // Only the release of the thumb triggers an action; the other two callbacks just log
        // progress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("seekBar", "seekBar-> onProgressChanged  Progress =" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("seekBar", "seekBar-> onStartTrackingTouch  Progress =" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                Log.d("seekBar", "seekBar-> onStopTrackingTouch  Progress =" + seekBar.getProgress());
                // The action fires only when the thumb is released at 80% of the maximum or more.
                // For example, with a max of 100, releasing at 79 only snaps back, while releasing
                // at 80 proceeds. The bar is reset to 0 on every path so the next swipe starts
                // from the left.
                if (seekBar.getProgress() < seekBar.getMax() * 0.8) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setProgress(0);
                    // A viewer who is not logged in gets the login page, and nothing is submitted.
                    if (!LiveModule.getInstance().hasLogin) {
                        showLoginPage();
                        return;
                    }
                    seekBar.setProgress(0);

                    // Only goods in the NORMAL state can be bid on or bought. No goods, or any
                    // other state, just hides the card.
                    if (currentSellingGoods == null || !"NORMAL".equalsIgnoreCase(currentSellingGoods.getGoodState())) {
                        hideSellingView();
                        return;
                    }
                    // For an auction, the current top buyer is queried first so the viewer can be
                    // warned about outbidding themselves.
                    if ("AUCTIONCOMMODITY".equalsIgnoreCase(currentSellingGoods.getGoodsType())) {
                        requestCheck(new NewHttpCallback<QueryCurrentInfo>() {

                            @Override
                            public void onResponse(HttpData<QueryCurrentInfo> response, Call<HttpData<QueryCurrentInfo>> call) {
                                // A response with no data does nothing beyond onFinal dismissing
                                // the loading dialog.
                                if (response.getData() != null) {
                                    QueryCurrentInfo currentBuyer = response.getData();
                                    Integer buyerId = currentBuyer.buyerId;

                                    // hasLogin can be true while userId is still empty; in that
                                    // case only a toast is shown and no bid is sent.
                                    if (TextUtils.isEmpty(LiveModule.getInstance().userId)) {
                                        Toast.makeText(PullLiveActivity.this, "未登录", Toast.LENGTH_LONG).show();
                                    } else {
                                        // An empty bidGoodsPrice means nobody has bid yet, so the
                                        // bid is posted at once.
                                        if (TextUtils.isEmpty(currentBuyer.bidGoodsPrice)) {
                                            requestJingpai();
                                        } else {
                                            // The viewer's userId string is compared with the top
                                            // buyer's id. If the viewer already leads, a confirm
                                            // dialog states the increment offerPrice and bids
                                            // again only on confirm; cancel just closes the
                                            // dialog.
                                            if (LiveModule.getInstance().userId.equals(buyerId.toString())) {
                                                UIKit.showMessage(PullLiveActivity.this, "提示", "目前您的价格已是最高出价，是否再次加价¥" + currentBuyer.offerPrice + "元?", "确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        requestJingpai();
                                                    }
                                                }, "取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            } else {
                                                // Someone else leads, so the bid goes straight
                                                // through.
                                                requestJingpai();
                                            }
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // The toast goes to whichever activity ActivityManager reports as
                                // current and is skipped if there is none. The card is hidden
                                // either way.
                                Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
                                if (currentActivity != null) {
                                    UIKit.showToast(currentActivity, msg);
                                }
                                hideSellingView();
                            }

                            @Override
                            public void onFinal() {
                                super.onFinal();
                                // The loading dialog is a shared singleton, so it is dismissed
                                // after success and error alike.
                                LoadingDialogManager.getInstance().dismiss();
                            }
                        });
                    } else if ("SECKILLCOMMODITY".equalsIgnoreCase(currentSellingGoods.getGoodsType())) {
                        requestMiaosha();
                    }

                }
            }
        });

        layoutSelling = findViewById(R.id.layout_miao);
        tvGoodsName = findViewById(R.id.tv_good_name);
        tvNews = findViewById(R.id.tv_new_price);
        tvGoodsPrice = findViewById(R.id.tv_price);
        tvGoodsType = findViewById(R.id.tv_price_type);
        my_price = findViewById(R.id.my_price);
        my_price_layout = findViewById(R.id.my_price_layout);
        ivGoods = findViewById(R.id.iv_good);
        tvSeekHint = findViewById(R.id.tv_seek_hint);

        initOrderView();


        // The selling goods are fetched once during setup. requestNumber runs here only for a
        // logged-in viewer.
        requestSellingGoods();
        if (LiveModule.getInstance().hasLogin) {
            requestNumber();
        }
    }

    /**
     * Fetches the goods being sold in this room. A response with no data leaves the card and
     * currentSellingGoods unchanged.
     */
    private void requestSellingGoods() {
        ApiManager.getApi().getSellingGoods(LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<LYGoods>() {
            @Override
            public void onResponse(HttpData<LYGoods> response, Call<HttpData<LYGoods>> call) {
                if (response.getData() != null) {
                    currentSellingGoods = response.getData();
                    showSellingGoods(currentSellingGoods);
                }
            }
        });
    }

    /**
     * Used for error code 25. Confirming navigates through navCallback to the becomeSeller page
     * with source=live, and the other button only closes the dialog.
     */
    private void showBzj(String msg) {
        UIKit.showMessage(this, null, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveModule.getInstance().navCallback.invoke("/pages/becomeSeller/becomeSeller?source=live");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Used for error code 29. Confirming navigates to the becomeSellerIntegrate page.
     */
    private void idCardCertification(String msg) {
        UIKit.showMessage("去认证", this, null, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveModule.getInstance().navCallback.invoke("/pages/becomeSeller/becomeSellerIntegrate");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Used for error code 26. Confirming navigates to the myFineList page.
     */
    private void showfj(String msg) {
        UIKit.showMessage("缴纳", this, null, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveModule.getInstance().navCallback.invoke("/pages/myFineList/myFineList");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    void onReceiveOtherMsg(GoodsEvent event) {
        // The event type is matched case-insensitively and selects exactly one branch; unknown
        // types are ignored.
        String type = event.getType();
        Log.e("onPlayEvent", "onReceiveOtherMsg eventType = " + type);
        if (type.equalsIgnoreCase("GOOD_BEGIN_AUCTION")) {
            // The auction goods are fetched by id, and ids of 0 or less are ignored.
            if (event.getGoodsId() > 0) {
                getGoodsInfo(event.getGoodsId());
            }

        } else if (type.equalsIgnoreCase("GOOD_BEGIN_SECKILL")) {
            Log.e("SECKILLCOMMODITY", "onReceiveOtherMsg BEGIN_SECKILL = " + event.toString());
            if (event.getGoodsId() > 0) {
                // The seckill goods are built from the event fields with no fetch. The id is set
                // as both goodsId and ID because later code compares getID(), and the state is
                // NORMAL so showSellingGoods renders the card.
                LYGoods goods = new LYGoods();
                goods.setGoodsId(event.getGoodsId());
                goods.setID(event.getGoodsId());
                goods.setGoodsTitle(event.goodsTitle);
                goods.setFinishSeckillTime(event.finishSeckillTime);
                goods.setGoodsType("SECKILLCOMMODITY");
                goods.setSeckillPrice(event.seckillPrice);
                goods.compressGoodsPicUrl = event.goodsPictureUrl;
                goods.goodState = "NORMAL";

                showSellingGoods(goods);
            }

        } else if (type.equalsIgnoreCase("AUCTION_BID")) {
            // A bid on the goods already shown updates its price in place and redraws. A bid on
            // any other goods triggers a fetch of that goods.
            if (currentSellingGoods != null && currentSellingGoods.getID() == event.getGoodsId()) {
                currentSellingGoods.setAuctionPrice(event.getGoodsBidPrice());
                showSellingGoods(currentSellingGoods);
            } else {
                getGoodsInfo(event.getGoodsId());
            }

        } else if (type.equalsIgnoreCase("GOOD_ABORTIVE_AUCTION")
                || type.equalsIgnoreCase("CANCEL_GOODS_SECKILL")) {
            if (currentSellingGoods != null && currentSellingGoods.getID() == event.getGoodsId()) {
                Log.d("stateAbort", "1111");
                currentSellingGoods.setGoodState("ABORTIVEAUCTION");
            }
            // Whether or not the ids match, the current goods are dropped and the card and
            // countdown are cleared.
            currentSellingGoods = null;
            hideSellingView();

        } else if (type.equalsIgnoreCase("SECKILL_BARGAIN")) {
            if (currentSellingGoods != null && currentSellingGoods.getID() == event.getGoodsId()) {
                currentSellingGoods.setGoodState("SECKILLSOLD");
            }
            // After a seckill sale the card is cleared, the winner's nickname goes to showSuccess,
            // and requestNumber refreshes.
            currentSellingGoods = null;
            hideSellingView();
            showSuccess(event.getNickname(), "SECKILLCOMMODITY");
            requestNumber();

        } else if (type.equalsIgnoreCase("AUCTION_BARGAIN")) {
            // Unlike the seckill branch, an auction sale clears the card without comparing goods
            // ids.
            currentSellingGoods = null;
            hideSellingView();
            showSuccess(event.getNickname(), "AUCTIONCOMMODITY");
            requestNumber();

        } else if ("REPEAT_LOGIN".equalsIgnoreCase(type)) {
            // The dialog's only button leaves the room through exitRoom.
            UIKit.showMessage(this, "直播间只支持一方登录，您的账号已在别处观看直播，如需在此设备观看，请先退出另一台设备的观看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitRoom();
                }
            });

        } else if ("LIVE_START".equalsIgnoreCase(type)) {
            Log.d("WebSocket", "GoodsEvent ---  LIVE_START  进入");
            // Restores the interactive overlay and the selling card, and removes the disconnect
            // notice.
            dismissDisconnectCall();
            dismissDisconnect();

        } else if ("LIVE_SUSPEND".equalsIgnoreCase(type) || "LIVE_FINISH".equalsIgnoreCase(type)) {
            Log.d("WebSocket", "GoodsEvent ---  LIVE_SUSPEND  退出");
            // Suspend and finish are handled the same way: the disconnect overlay is shown and the
            // room stays open.
            showDisconnectCall();
            showDisconnect();

        } else if ("LIVEROOM_PEOPLENUM".equalsIgnoreCase(type)) {
            // The viewer count is passed on as a string.
            setLookNum("" + event.peopleNum);

        } else if ("LIVE_CLOSE".equalsIgnoreCase(type)) {
            // Ends the room; the override below also releases the player and websocket.
            setStatusLiveOver();

        }
    }

    @Override
    void showDisconnectCall() {
        Log.d("WebSocket", " showDisconnectCall ");
        // During a disconnect the card is hidden with hideSellingViewKeepTimer, so a seckill
        // countdown keeps running underneath.
        if(currentSellingGoods != null){
            hideSellingViewKeepTimer();
        }
        // The edit bar, message list and share button become INVISIBLE, so they keep their layout
        // space, while parentLayout is shown over the video.
        layoutEdit.setVisibility(View.INVISIBLE);
        recyclerViewMsg.setVisibility(View.INVISIBLE);
        btnShare.setVisibility(View.INVISIBLE);
        parentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    void dismissDisconnectCall() {
        Log.d("WebSocket", " dismissDisconnectCall ");
        // The card is shown again. Goods still in the NORMAL state are also refetched
        // (refresh=true) so their price is current, while other states only have their visibility
        // re-evaluated.
        if(currentSellingGoods != null){
            showSellingView("NORMAL".equalsIgnoreCase(currentSellingGoods.getGoodState()));
        }
        parentLayout.setVisibility(View.GONE);
        layoutEdit.setVisibility(View.VISIBLE);
        recyclerViewMsg.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
    }


    private void startPullLive() {
        // The activity itself is registered as the play listener, and playback starts through
        // play() once the player is bound to the view.
        liveView = findViewById(R.id.video_view);
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setPlayListener(this);
        mLivePlayer.setPlayerView(liveView);
        play();
    }

    /**
     * 竞拍检查
     */
    private void requestCheck(final NewHttpCallback<QueryCurrentInfo> callback) {
        // Reads currentSellingGoods without a null check; the slider handler checks it before
        // calling here.
        ApiManager.getApi().queryCurrentBuyer(currentSellingGoods.getID()).enqueue(callback);
    }

    private void requestJingpai() {
        // The goods can be cleared by a room event while the confirm dialog is still open, so this
        // is checked again at submit time.
        if (currentSellingGoods == null) {
            UIKit.showToast(this, "商品已成交");
            return;
        }
        // The loading dialog opened here is closed in onFinal.
        LoadingDialogManager.getInstance().setContent("正在提交...").showDialog();
        JSONObject json = new JSONObject();
        json.put("buyerId", LiveModule.getInstance().userId);
        json.put("liveRoomGoodsId", currentSellingGoods.getID());
        RequestBody body = CommonKit.createRequestBody(json);

        Call<HttpData<JSONObject>> call = ApiManager.getApi().jingpai(LiveModule.getInstance().roomId, body);
        call.enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onResponse(HttpData<JSONObject> response, Call<HttpData<JSONObject>> call) {
                // On success the goods are refetched so the price and myBid shown are current. A
                // non-zero code shows the server message instead.
                if (response.getCode() == 0 && currentSellingGoods != null) {
                    getGoodsInfo(currentSellingGoods.getID());
                    UIKit.showToast(PullLiveActivity.this, "价格已提交");
                } else {
                    UIKit.showMessage(PullLiveActivity.this, response.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Codes 25, 26 and 29 open a navigation dialog and keep the card. Any other error
                // falls back to the default handling and hides the card.
                if (code == 25) {
                    showBzj(msg);
                    return;
                }
                if (code == 26) {
                    showfj(msg);
                    return;
                }
                if (code == 29) {
                    idCardCertification(msg);
                    return;
                }
                super.onError(code, msg);
                hideSellingView();
            }

            @Override
            public void onFinal() {
                super.onFinal();
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    /**
     * Like requestCheck, this reads currentSellingGoods without a null check and relies on the
     * slider handler's check.
     */
    private void requestMiaosha() {

        LoadingDialogManager.getInstance().setContent("正在提交...").showDialog();
        JSONObject json = new JSONObject();
        json.put("buyerId", LiveModule.getInstance().userId);
        json.put("liveRoomId", LiveModule.getInstance().roomId);
        json.put("liveRoomGoodsId", currentSellingGoods.getID());
        json.put("orderSource", "LIVESECKILLORDER");
        RequestBody body = CommonKit.createRequestBody(json);
        ApiManager.getApi().creatorLiveRoomGoodsOrder(body).enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onResponse(HttpData<JSONObject> response, Call<HttpData<JSONObject>> call) {
                // Success shows the viewer's own nickname. The card is not hidden here; it stays
                // until a room event or the countdown clears it.
                if (response.getCode() == 0) {
                    showSuccess(LiveModule.getInstance().userInfo.getNickname() , "SECKILLCOMMODITY");
                } else {
                    UIKit.showMessage(PullLiveActivity.this, response.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (code == 25) {
                    showBzj(msg);
                    return;
                }
                if (code == 26) {
                    showfj(msg);
                    return;
                }
                if (code == 29) {
                    idCardCertification(msg);
                    return;
                }
                super.onError(code, msg);
                hideSellingView();
            }

            @Override
            public void onFinal() {
                super.onFinal();
                LoadingDialogManager.getInstance().dismiss();
            }
        });

    }

    @Override
    void onActionClick() {
        // Forwards an empty payload, and only when a payCallback has been registered.
        if (LiveModule.getInstance().payCallback != null) {
            LiveModule.getInstance().payCallback.invokeAndKeepAlive("");
        }
    }

    @Override
    void onCloseClick() {
        // Leaving asks: keep watching in the small window, or leave; each button releases and calls back.
        UIKit.showMessage(this, "提示", "是否开启小窗继续观看直播？", "小窗观看", new PullLiveExitListener(this),
                "退出直播间", new PullLiveReleaseListener(this));
    }

    /**
     * With the overlay permission, this starts FloatService with the play URL, releases this
     * player and websocket, and then notifies backCallback. Without it, SYSTEM_ALERT_WINDOW is
     * requested first and the same three steps run only if it is granted.
     */
    final void exitFunction() {
        if (PermissionHelper.isGrantedWindowPermission(this)) {
            openService(LiveModule.getInstance().playUrl);
            onRelease();
            if (LiveModule.getInstance().backCallback != null) {
                LiveModule.getInstance().backCallback.invoke("");
            }
        } else {
            PermissionUtils.permission("android.permission.SYSTEM_ALERT_WINDOW").rationale(
                    new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest) {
                        }
                    }
            ).callback(new PermissionUtils.SingleCallback() {
                @Override
                public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                    if (isAllGranted) {
                        openService(LiveModule.getInstance().playUrl);
                        onRelease();
                        if (LiveModule.getInstance().backCallback != null) {
                            LiveModule.getInstance().backCallback.invoke("");
                        }
                    } else {
                        // If the permission is not granted, the system permission screen opens and
                        // the stream here keeps playing.
                        startActivity(PermissionHelper.getWindowPermissionIntent(PullLiveActivity.this));
                    }
                }
            }).request();
        }
    }

    @Override
    void onRelease() {
        // Setting the player to null after stopping lets onDestroy and the pause and resume hooks
        // skip it. A second call only repeats closeWebSocket.
        closeWebSocket();//关闭websocket
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
        }
        mLivePlayer = null;
    }

    @Override
    public void setStatusLiveOver() {
        // The base class handles the live-over state first; then the stream and websocket are
        // released.
        super.setStatusLiveOver();
        onRelease();
    }

    public void openService(String url) {
        // FloatService receives the stream URL in the TAG_URL extra.
        startService(new android.content.Intent(this, FloatService.class).putExtra(FloatService.TAG_URL, url));
    }

    @Override
    void play() {
        // With a blank play URL only a message is shown and the player is never started.
        if (CommonKit.isBlank(LiveModule.getInstance().playUrl)) {
            UIKit.showMessage(this, "没有直播地址");
            return;
        }
        String url = LiveModule.getInstance().playUrl;
        play(mLivePlayer, url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped only if it is still playing; after onRelease it is null and
        // skipped.
        if (mLivePlayer != null && mLivePlayer.isPlaying()) {
            mLivePlayer.stopPlay(true);
        }

        if (liveView != null) {
            liveView.onDestroy();
        }

        // The countdown is cancelled so onFinish cannot touch views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the cart if it is open; otherwise it shows the same exit dialog as the
        // close button.
        if (orderView.getVisibility() == View.VISIBLE) {//是否显示购物车
            hideOrder();
        } else {
            onCloseClick();
        }
    }

    /**
     * 显示当前秒杀/竞拍商品
     */
    private void showSellingGoods(LYGoods goods) {
        if (goods == null) {
            hideSellingView();
            return;
        }
        // Sold goods that are also SOLDOUT are hidden before the assignment below, so
        // currentSellingGoods keeps its earlier value.
        if ("AUCTIONSOLD".equalsIgnoreCase(goods.getGoodState()) && "SOLDOUT".equalsIgnoreCase(goods.getGoodLocation())) {
            Log.d("showSellingView", " 当前商品 已售出");
            hideSellingView();
            return;
        }
        // Every other state becomes current, including states that are then only hidden.
        currentSellingGoods = goods;
        if ("NORMAL".equalsIgnoreCase(goods.getGoodState())) {
            // The compressed picture is preferred, and the full picture URL is used when it is
            // empty.
            if (!TextUtils.isEmpty(goods.compressGoodsPicUrl)) {
                UIKit.glideLoad(this, goods.compressGoodsPicUrl, ivGoods);
            } else {
                UIKit.glideLoad(this, goods.goodsPictureUrl, ivGoods);
            }
            tvGoodsName.setText(goods.getGoodsTitle());
            if ("AUCTIONCOMMODITY".equalsIgnoreCase(goods.getGoodsType())) {//竞拍
                String news = "加价金额¥" + goods.getAuctionOfferPrice() + "/次";
                tvNews.setText(news);
                tvGoodsPrice.setText("¥" + goods.getAuctionPrice());
                tvGoodsType.setText("目前最高出价");
                tvSeekHint.setText("向右滑动进行加价");
                // My bid is shown only when it is non-null and non-zero.
                Long myBid = goods.myBid;
                if (myBid != null && myBid != 0) {
                    my_price.setText("¥" + myBid);
                    my_price_layout.setVisibility(View.VISIBLE);
                } else {
                    my_price.setText("");
                    my_price_layout.setVisibility(View.GONE);
                }
                // refresh=false is needed because getGoodsInfo calls back into showSellingGoods,
                // so refreshing here would refetch endlessly.
                showSellingView(false);
            } else if ("SECKILLCOMMODITY".equalsIgnoreCase(goods.getGoodsType())) {//秒杀
                tvSeekHint.setText("向右滑动进行秒杀");
                // The finish time is parsed in the device's default time zone. A parse failure
                // shows a message and returns, leaving the card as it was.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(goods.getFinishSeckillTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    UIKit.showMessage(this, "商品日期格式不正确");
                    return;
                }
                // The remaining time is in milliseconds; a finish time already in the past hides
                // the card.
                long time = date.getTime() - System.currentTimeMillis();
                Log.d("SECKILLCOMMODITY", " SECKILLCOMMODITY -- :  time = " + time + " System.currentTimeMillis() = " + System.currentTimeMillis());
                if (time < 0) {
                    hideSellingView();
                    return;
                }
                // A timer is created only when none is running, so redrawing the same seckill does
                // not restart the countdown. For example, time = 3725500 gives timeSecond = 3725.
                if (timer == null) {
                    tvNews.setText("");
                    timeSecond = time / 1000;
                    Log.d("SECKILLCOMMODITY", " timeSecond -- :  timeSecond = " + timeSecond);
                    timer = new CountDownTimer(time, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) { //02:20:18
                            // Tracing timeSecond = 3725: hour = 1, changeM = 125, minute = 2,
                            // second = 5, which displays "01:02:05". The value is then decremented
                            // for the next tick.
                            int hour = (int) Math.floor(timeSecond / 3600);
                            long changeM = timeSecond - hour * 3600;
                            int minute = (int) Math.floor(changeM / 60);
                            int second = (int) (changeM - minute * 60);
                            String time = String.format("%02d:%02d:%02d", hour, minute, second);
                            tvNews.setText(time);
                            timeSecond--;
                        }

                        @Override
                        public void onFinish() {
                            // hideSellingView also cancels and nulls the timer;
                            // currentSellingGoods is left as it is.
                            hideSellingView();
                        }
                    };

                    timer.start(); //会调用onTick()
                }
                showSellingView(false);
                tvGoodsPrice.setText("¥" + goods.getSeckillPrice());
                tvGoodsType.setText("秒杀价");
            } else {
                hideSellingView();
            }

        } else if ("ABORTIVEAUCTION".equalsIgnoreCase(goods.getGoodState())) {//流拍
            hideSellingView();
        } else if ("AUCTIONSOLD".equalsIgnoreCase(goods.getGoodState())) {//已售出
            hideSellingView();
        } else if ("SECKILLSOLD".equalsIgnoreCase(goods.getGoodState())) {//已秒杀
            hideSellingView();
        }
    }

    private void getGoodsInfo(long goodId) {
        ApiManager.getApi().getGoodsData(goodId).enqueue(new NewHttpCallback<LYGoods>() {
            @Override
            public void onResponse(HttpData<LYGoods> response, Call<HttpData<LYGoods>> call) {
                // Null data ends up in showSellingGoods(null), which hides the card.
                showSellingGoods(response.getData());
            }
        });
    }

    /**
     * Visibility is decided by the goods' own visibleSellingViewCard(), not by the caller. refresh
     * only adds a refetch of the current goods.
     */
    private void showSellingView(boolean refresh) {
        LYGoods goods = currentSellingGoods;
        if (goods != null && goods.visibleSellingViewCard()) {
            tvNews.setVisibility(View.VISIBLE);
            layoutSelling.setVisibility(View.VISIBLE);
        } else {
            tvNews.setVisibility(View.GONE);
            layoutSelling.setVisibility(View.GONE);
        }
        if (refresh && currentSellingGoods != null) {
            getGoodsInfo(currentSellingGoods.getID());
        }
    }

    /**
     * Hides the same views as hideSellingView but leaves the countdown running, so it keeps
     * counting while the card is hidden and its onFinish can still fire.
     */
    private void hideSellingViewKeepTimer() {
        tvNews.setVisibility(View.GONE);
        layoutSelling.setVisibility(View.GONE);
        my_price_layout.setVisibility(View.GONE);
    }

    /**
     * The timer is nulled after cancelling so the next seckill creates a fresh one.
     * currentSellingGoods is not changed here.
     */
    private void hideSellingView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        tvNews.setVisibility(View.GONE);
        layoutSelling.setVisibility(View.GONE);
        my_price_layout.setVisibility(View.GONE);
    }

    /**
     * 购物车
     */
    private RecyclerView orderRecyclerView;
    private OrderAdapter orderAdapter;
    private View orderView;
    private Button btnSubmit;
    private CheckBox checkBoxAll;
    /**
     * Cart groups keyed by merchant id, as the select-all loop reads them; both collections use
     * synchronized wrappers.
     */
    private List<OrderGroup> orderList = Collections.synchronizedList(new ArrayList<OrderGroup>());
    private Map<Integer, OrderGroup> orderMap = Collections.synchronizedMap(new HashMap<Integer, OrderGroup>());
    private TextView tvOrderPrice;

    private void initOrderView() {
        orderView = findViewById(R.id.layout_order);
        orderRecyclerView = findViewById(R.id.recycler_view_order);
        checkBoxAll = findViewById(R.id.checkbox_all);
        tvOrderPrice = findViewById(R.id.tv_order_price);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting hands a JSON payload to payCallback, and only when one is registered.
                if (LiveModule.getInstance().payCallback != null) {
                    JSONObject json = new JSONObject();
                    json.put("orderId", "id");
                    LiveModule.getInstance().payCallback.invokeAndKeepAlive(json);
                }
            }
        });

        checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Select-all sets the checked flag on every order in every merchant group in
                // orderMap.
                for (Integer merchantId : orderMap.keySet()) {
                    List<LYOrder> orderList = orderMap.get(merchantId).getOrderList();
                    for (int i = 0; i < orderList.size(); i++) {
                        orderList.get(i).setChecked(isChecked);
                    }
                }
            }
        });
    }


    public void hideOrder() {
        // Only hides the cart view; its data is left untouched.
        orderView.setVisibility(View.GONE);
    }

    @Override
    public void onLiveActivityPause() {
        Log.d(TAG, "PullLiveActivity test  onPause ---- ");
        // The player is paused only when one exists and is playing.
        if (mLivePlayer != null && mLivePlayer.isPlaying()) {
            mLivePlayer.pause();
        }
    }

    @Override
    public void onLiveActivityResume() {
        Log.d(TAG, "PullLiveActivity test onResume ---- ");
        // Playback resumes only when it is not already playing, and requestNumber refreshes on
        // every resume.
        if (mLivePlayer != null && !mLivePlayer.isPlaying()) {
            mLivePlayer.resume();
        }

        requestNumber();
    }
}

/*
 * Runs the host's side of a live sale: it pushes camera video to the stream address and swaps sale
 * panels as server events arrive. onCreate clears the shared DataHelper lists, fetches any goods
 * already on sale and asks for camera and microphone permission; startPush, and from it play, only
 * runs once both are granted. Socket events reach onReceiveOtherMsg, which keeps
 * currentSellingGoods in step and chooses among the selling, price-setting and shop fragments, all
 * placed in layoutContent. A goods-add fragment sits in its own layoutAdd container. A
 * CountDownTimer writes the closing countdown label and calls exitRoom when it ends, and
 * pause/resume mute the stream and report the device state to the server.
 */
package com.fentezo.uniapp.live;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.hjq.permissions.XXPermissions;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.common.utils.Utils;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.DataHelper;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.GoodHttpHelper;
import com.fentezo.uniapp.model.GoodsEvent;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.network.HttpCallback;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.UIKit;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 直播推流界面（主播）
 */
public class PushLiveActivity extends LiveBaseActivity implements IActivityDelegate, HelperOrPushAction {
    private static final String TAG = "PushLiveActivity";

    private ImageButton ibtnCamera;
    private FrameLayout layoutContent;
    private FrameLayout layoutAdd; // 上架商品的Fragment容器

    /**
     * Created only in startPush, after permissions are granted, and set to null in onRelease, so
     * most uses check for null first; play() does not check, and here it is reached only from
     * startPush right after creation.
     */
    private TXLivePusher pusher;
    // 当前交易的商品
    private LYGoods currentSellingGoods;

    /**
     * Each show* method makes a new instance of its own panel and sets the other two panel fields
     * to null, so a non-null field is the panel that was opened last.
     */
    public SellingFragment sellingFragment;
    public PriceSettingFragment priceSettingFragment;
    public ShopFragment shopFragment;
    public GoodsAddFragment goodsAddFragment;
    public TXCloudVideoView mPusherView;

    /**
     * List position kept for the HelperOrPushAction contract; unSellView sets it back to 0 through
     * getAction().
     */
    private int mPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取当前正在出售的商品，如果有就直接显示正拍
        ApiManager.getApi().getSellingGoods(LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<LYGoods>() {
            @Override
            public void onResponse(HttpData<LYGoods> data, Call<HttpData<LYGoods>> call) {
                if (data.getData() != null) {
                    showSellingView(data.getData());
                    setCurrentAuctionUserId(data.getData());
                }
            }
        });

        //清空未开始商品列表
        DataHelper.getInstance().unSellGoodsList.clear();
        // The unsold list is emptied directly and then DataHelper's own clear() runs, so the
        // session starts with no goods state left from an earlier room.
        DataHelper.getInstance().clear();

        // Must come last: the stream is only started from this request's granted callback.
        requestPermission();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_push_live;
    }

    @Override
    void initViews() {
        ibtnCamera = findViewById(R.id.ibtn_camera);
        ibtnCamera.setVisibility(View.VISIBLE);
        if (btnHeart != null) {
            btnHeart.setSelected(true);
        }

        layoutContent = findViewById(R.id.layout_content);
        layoutAdd = findViewById(R.id.layout_add);
        layoutAdd.setVisibility(View.GONE);

        // Runs when the base class reports that goods loaded. It always overwrites
        // currentSellingGoods, so if no goods is NORMAL the field becomes null and no panel opens.
        goodsCallback = new LiveBaseActivity.LYCallback() {
            @Override
            public void success() {
                currentSellingGoods = getCurrentSellingGoods();
                if (currentSellingGoods != null) {
                    showSellingView(currentSellingGoods);
                }
            }
        };

        ibtnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pusher != null) {
                    pusher.switchCamera();
                }
            }
        });

        edtSend.setHint("回复，说点啥...");

        // 直播间倒计时
        ApiManager.getApi().getCountdownTime(LiveModule.getInstance().roomId).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(HttpData<String> data, Call<HttpData<String>> call, Response<HttpData<String>> response) {
                if (data.getData() != null) {
                    long time = Utils.getTime(data.getData());
                    time = time - System.currentTimeMillis();
                    // timeSecond has to be set before timeCountdown, because onTick builds its
                    // label from it.
                    timeSecond = time / 1000;
                    timeCountdown(time);

                }
            }
        });
    }

    /**
     * Passes the newest bidder id from the fetched goods to the selling panel, if one exists.
     */
    private void setCurrentAuctionUserId(LYGoods goods) {
        // The selling panel's transaction may not have run yet, so it is not checked for visible.
        if (sellingFragment != null) {
            sellingFragment.setAuctionUserId(goods.newestBidUserId);

        }
    }

    /**
     * Returns the first goods in the live list whose state is NORMAL, compared without case; an
     * empty list, or one with no NORMAL goods, gives null.
     */
    private LYGoods getCurrentSellingGoods() {
        LYGoods goods = null;
        for (int i = 0; i < getLiveGoodsList().size(); i++) {
            goods = getLiveGoodsList().get(i);
            if ("NORMAL".equalsIgnoreCase(goods.getGoodState())) {
                return goods;
            }
        }
        return null;
    }

    @Override
    void onActionClick() {
        // The action button reopens the goods already on sale; when nothing is on sale it opens
        // price setting.
        if (currentSellingGoods != null) {
            showSellingView(currentSellingGoods);
        } else {
            showPriceSettingView();
        }
    }

    @Override
    void onReceiveOtherMsg(GoodsEvent goodsEvent) {
        // Dispatches on the event type. Most types are compared without case; the type must not be
        // null, because it is the receiver of the first comparison.
        String type = goodsEvent.getType();
        Log.d("showSellingView", " goodsEvent  =  " + type);
        if (type.equalsIgnoreCase("GOOD_BEGIN_AUCTION") || type.equalsIgnoreCase("GOOD_BEGIN_SECKILL")) {
            // A new auction or flash sale refetches the goods by id, and the selling panel opens
            // only once that reply arrives.
            getGoodsInfo(goodsEvent.getGoodsId());
        } else if (type.equalsIgnoreCase("AUCTION_BID")) {
            // A bid on the goods already on sale updates its price in place. A bid on other goods,
            // or a bid when nothing is on sale, refetches those goods and opens the selling panel
            // for them.
            if (this.currentSellingGoods != null && this.currentSellingGoods.getID() == goodsEvent.getGoodsId()) {
                this.currentSellingGoods.setAuctionPrice(goodsEvent.getGoodsBidPrice());
                // Another panel may have replaced the selling panel; reopening it shows the price.
                if (sellingFragment != null) {
                    sellingFragment.setGoods(currentSellingGoods);
                }
            } else {
                getGoodsInfo(goodsEvent.getGoodsId());
            }
        } else if (type.equalsIgnoreCase("GOOD_ABORTIVE_AUCTION")) {
            //直播拍卖竞拍出价流拍	定时器停止   定时器清空
            if (sellingFragment != null && sellingFragment.isVisible()) {
                // The timer is stopped only when the selling panel is showing; in the flash-sale
                // success branch below, being added is enough.
                sellingFragment.cancelTime();
            }
            // Replaces the goods callback, so that when the base class next reports success the
            // aborted goods is marked ABORTIVEAUCTION, moved to the unsold list, and the price
            // panel opens.
            setGoodsCallback(new LiveBaseActivity.LYCallback() {
                @Override
                public void success() {
                    unSellView(false);
                    showPriceSettingView();
                }
            });
            refreshStoreData();
        } else if (type.equalsIgnoreCase("SECKILL_BARGAIN")) {
            //直播秒杀抢购成功	定时器停止   定时器清空

            if (sellingFragment != null && sellingFragment.isAdded()) {
                sellingFragment.cancelTime();
            }
            // Nothing is on sale after the deal. The current goods and the unsold list are cleared
            // before the store list reloads, and the price panel opens only if that reload
            // succeeds.
            this.currentSellingGoods = null;
            DataHelper.getInstance().unSellGoodsList.clear();
            // The loading dialog is dismissed in both outcomes of the reload, so a failed reload
            // does not leave it on screen.
            LoadingDialogManager.getInstance().setContent("加载中...").showDialog();
            GoodHttpHelper.getInstance().requestStoreList(new LiveBaseActivity.HttpCall() {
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
            showSuccess(goodsEvent.getNickname(), "SECKILLCOMMODITY");
        } else if (type.equalsIgnoreCase("AUCTION_BARGAIN")) {
            //直播拍卖竞拍成交	定时器停止   定时器清空
            if (sellingFragment != null && sellingFragment.isVisible()) {
                sellingFragment.cancelTime();
            }
            // Same flow as the flash-sale success above, for a finished auction; only the success
            // label passed to showSuccess differs.
            currentSellingGoods = null;
            DataHelper.getInstance().unSellGoodsList.clear();
            LoadingDialogManager.getInstance().setContent("加载中...").showDialog();
            GoodHttpHelper.getInstance().requestStoreList(new LiveBaseActivity.HttpCall() {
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
            showSuccess(goodsEvent.getNickname(), "AUCTIONCOMMODITY");
        } else if ("REPEAT_LOGIN".equalsIgnoreCase(type)) {
            UIKit.showMessage(this, "您的账号已在别处进行直播，如需在此设备播出，请先退出另一台设备的直播", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitRoom();
                }
            });
        } else if ("LIVEROOM_PEOPLENUM".equalsIgnoreCase(type)) {
            setLookNum(goodsEvent.peopleNum + "");
        } else if ("LIVE_ABOUT_FINISH".equalsIgnoreCase(type)) {
            // Restarts the countdown at ten minutes: timeSecond is 600 and the timer runs 600,000
            // ms. timeCountdown cancels any timer already running.
            timeSecond = 10 * 60;
            timeCountdown((long) 10 * 60 * 1000);
        } else if ("LIVE_CLOSE".equalsIgnoreCase(type)) {
            exitRoom();
        } else if ("LIVE_QUALITY_CONFIG".equalsIgnoreCase(type)) {
            if (!TextUtils.isEmpty(goodsEvent.quality)) {
                // Only the exact string "YES" turns a flag on; this check, unlike the type check,
                // is case-sensitive.
                boolean adjustBitrate = "YES".equals(goodsEvent.adjustBitrate);
                boolean adjustResolution = "YES".equals(goodsEvent.adjustResolution);
                // A quality event that arrives before the stream exists is dropped. A quality
                // string the switch does not list leaves the current setting unchanged.
                if (pusher == null) return;

                Log.d("PushLive", "LIVE_QUALITY_CONFIG goodsEvent.quality=" + goodsEvent.quality + "  adjustBitrate  = " + adjustBitrate + " adjustResolution =" + adjustResolution);
                switch (goodsEvent.quality) {
                    case "VIDEO_QUALITY_ULTRA_DEFINITION":
                        pusher.setVideoQuality(7, adjustBitrate, adjustResolution);
                        break;
                    case "VIDEO_QUALITY_SUPER_DEFINITION":
                        pusher.setVideoQuality(3, adjustBitrate, adjustResolution);
                        break;
                    case "VIDEO_QUALITY_HIGH_DEFINITION":
                        pusher.setVideoQuality(2, adjustBitrate, adjustResolution);
                        break;
                    case "VIDEO_QUALITY_STANDARD_DEFINITION":
                        pusher.setVideoQuality(1, adjustBitrate, adjustResolution);
                        break;
                }
            }

        } else if ("CANCEL_GOODS_SECKILL".equalsIgnoreCase(type)) {
            // unSellView(true) keeps the goods' state as it is while moving it to the unsold list,
            // and then the price panel replaces the selling panel.
            unSellView(true);
            showPriceSettingView();
            cancelSellingView();
            if (sellingFragment != null) {
                sellingFragment.cancelTime();
            }
        } else if ("LIVE_EXPLAIN".equalsIgnoreCase(type)) {
            // Shows the introduction view and passes it the explanation text from the event.
            setIntroduceViewVisible(true);
            receiveMsgLiveExplain(goodsEvent.getMessage());
        }
    }

    /**
     * With a goods on sale, it first marks the goods ABORTIVEAUCTION unless cancelGoodState is
     * true, which later makes showSellingView refuse it. It then clears the unsold list, puts the
     * goods in as its only entry and pushes that list to the base class's scroll view. In every
     * case the action position goes back to 0 and currentSellingGoods becomes null.
     */
    private void unSellView(boolean cancelGoodState) {
        if (currentSellingGoods != null) {
            if (!cancelGoodState) {
                Log.d("stateAbort", "44444 goods =" + currentSellingGoods.toString());
                currentSellingGoods.setGoodState("ABORTIVEAUCTION");
            }

            DataHelper.getInstance().unSellGoodsList.clear();
            List<LYGoods> unSellGoodsList = DataHelper.getInstance().unSellGoodsList;
            unSellGoodsList.add(0, currentSellingGoods);
            LiveBaseActivity.getInstance().setScrollUnSellGoodsList(unSellGoodsList);
        }
        if (this.getAction() != null) {
            this.getAction().setPosition(0);
        }
        currentSellingGoods = null;
    }

    /**
     * At most one countdown runs: timeCountdown cancels the old timer before starting a new one,
     * and onDestroy cancels it too.
     */
    CountDownTimer timer;
    long timeSecond;


    /**
     * Ticks every 1000 ms for time milliseconds; the label shows even before the first tick sets
     * its text.
     */
    private void timeCountdown(long time) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        closeTime.setVisibility(View.VISIBLE);
        closeTime.setText("");
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label comes from timeSecond, not from the timer's own remaining millis, so
                // callers must set timeSecond before calling this. For example, timeSecond = 605
                // gives h = 0, m = 10, s = 5, shown as "10:05"; with hours left it reads "01:59:53".
                // Each tick then lowers it by one.
                long secondsPerHour = 3600;
                int h = (int) Math.floor(timeSecond / secondsPerHour);
                int m = (int) Math.floor((timeSecond - h * secondsPerHour) / 60);
                int s = (int) (timeSecond - h * secondsPerHour - m * 60);
                String time = h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
                closeTime.setText("直播将在" + time + "后关闭");
                timeSecond--;
            }

            @Override
            public void onFinish() {
                // The room is left as soon as the countdown runs out.
                exitRoom();
            }
        };
        timer.start();
    }


    /**
     * 获取商品信息
     *
     * @param goodsId
     */
    private void getGoodsInfo(int goodsId) {
        // The fetched goods goes through showSellingView, which ignores goods that are sold out or
        // already aborted.
        ApiManager.getApi().getGoodsData(goodsId).enqueue(new NewHttpCallback<LYGoods>() {
            @Override
            public void onResponse(HttpData<LYGoods> data, Call<HttpData<LYGoods>> call) {
                if (data.getData() != null) {
                    showSellingView(data.getData());
                }
            }
        });
    }

    @Override
    void onCloseClick() {
        // 退出直播间
        UIKit.showMessage(this, "提示", "确定要退出并关闭直播？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postExitLiveRoom();
                exitRoom();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true, null);
    }


    @Override
    void onRelease() {
        // Closes the socket, stops pushing if a push is active, stops the preview and sets pusher
        // to null, so later null checks skip it.
        closeWebSocket();
        // 关闭推流
        if (pusher != null) {
            if (pusher.isPushing()) {
                pusher.stopPusher();
            }
            pusher.stopCameraPreview(true);
            pusher = null;
        }
    }

    /**
     * 关闭推流状态
     */
    private void closePushState(String state) {
        // Debug builds skip this server report.
        if (LiveModule.getInstance().IS_DEBUG) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuid", LiveModule.getLiveUUIDInternal());
        // Upper-cased before sending, so "frontDesk" is sent as "FRONTDESK".
        jsonObject.put("equipmentState", state.toUpperCase());//backstage， frontDesk
        jsonObject.put("liveRoomId", LiveModule.getInstance().roomId);
        RequestBody body = CommonKit.createRequestBody(jsonObject);
        // The reply is only logged: status 1 counts as success and anything else logs the server
        // message.
        ApiManager.getApi().shutdownLive(body).enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onResponse(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call) {
                if (data != null) {
                    if (data.getStatus() == 1) {
                        Log.d(TAG, "关闭主播状态成功");
                    } else {
                        Log.d(TAG, "关闭主播状态失败" + data.getMessage());
                    }
                }
            }
        });
    }

    public void requestPermission() {
        // Asks for the camera and microphone permission groups. Streaming starts only when all are
        // granted, and any denial, permanent or not, leads to the settings dialog.
        PermissionUtils.permission("CAMERA", "MICROPHONE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        dialogHint(activity, shouldRequest);
                    }
                }).callback(new PermissionUtils.SingleCallback() {
            @Override
            public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                if (isAllGranted) {
                    //开始直播
                    startPush();
                } else {
                    if (!deniedForever.isEmpty()) {
                        OpenSetting();
                    } else {
                        OpenSetting();
                    }
                }

            }
        }).request();

    }

    /**
     * Confirming the rationale dialog asks for the permissions again.
     */
    private void dialogHint(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        UIKit.showMessage(activity, "提示", "请允许通过摄像头权限\n为了更好进行直播等功能", "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shouldRequest.again(true);
            }
        });
    }

    /**
     * The positive button opens the system permission page for CAMERA and RECORD_AUDIO. The
     * negative button does nothing, so no stream is started.
     */
    private void OpenSetting() {
        UIKit.showMessage(PushLiveActivity.this, "权限错误", "请前往设置->应用->云帆商家版->权限 中打开摄像头及录音权限。", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XXPermissions.startPermissionActivity(PushLiveActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }


    /**
     * The config is filled in before setConfig and the listener is set, the camera preview starts
     * on mPusherView, and only then does play() begin pushing. Tapping the preview closes an open
     * shop or price panel.
     */
    public void startPush() {

        mPusherView = findViewById(R.id.pusher_tx_cloud_view);
        TXLivePushConfig mLivePushConfig = new TXLivePushConfig();
        // 自动调整码率，自适应弱网
        mLivePushConfig.setAutoAdjustBitrate(true);
        // 开启噪声抑制
        mLivePushConfig.enableANS(true);
        // 关闭手动点击对焦
        mLivePushConfig.setTouchFocus(false);

        pusher = new TXLivePusher(this);
        pusher.setConfig(mLivePushConfig);
        pusher.setPushListener(this);
        //设置分辨率
        pusher.setVideoQuality(3, false, false);
        //设置美颜
        pusher.getBeautyManager().setBeautyStyle(1);
        pusher.getBeautyManager().setBeautyLevel(9);
        pusher.startCameraPreview(mPusherView);
        play();
        mPusherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pusherViewPerformClick();
            }
        });

    }

    @Override
    public void pusherViewPerformClick() {
        Log.d(TAG, "排查---- pusherViewPerformClick ");
        isBackForFragment();
    }

    /**
     * Returns true when it closed a panel, so a back press then stops there. The shop panel is
     * removed, but its field is not set to null; the price panel is only hidden. The input row and
     * action button come back in both cases, and for the price panel this happens in a post to
     * btnAction. The selling and goods-add panels are not handled, so with only those showing it
     * returns false.
     */
    private boolean isBackForFragment(){
        // 关闭可见的商品面板，返回是否已处理
        if (shopFragment != null && shopFragment.isVisible()) {
            Log.d(TAG, "排查----  显示 1111");
            getSupportFragmentManager().beginTransaction().remove(shopFragment).commit();
            layoutEdit.setVisibility(View.VISIBLE);
            btnAction.setVisibility(View.VISIBLE);
            return true;
        }

        if (priceSettingFragment != null && priceSettingFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(priceSettingFragment).commit();
            btnAction.post(new Runnable() {
                @Override
                public void run() {
                    btnAction.setVisibility(View.VISIBLE);
                    layoutEdit.setVisibility(View.VISIBLE);
                }
            });
            Log.d(TAG, "排查----  显示 2222");
            return true;
        }

        return false;
    }

    @Override
    void play() {
        // A blank address shows a message and starts no push; otherwise the address is trimmed
        // first.
        String url = LiveModule.getInstance().playUrl;

        if (CommonKit.isBlank(url)) {
            UIKit.showMessage(this, "推流直播地址为空");
            return;
        }

        int result = pusher.startPusher(url.trim()); //推流地址
        // startPusher's result picks the message: -5 shows the license message and -1 the network
        // message. Any other value is logged as a successful start.
        if (result == -5) {
            Log.i(TAG, "startRTMPPush: license 校验失败");
            UIKit.showMessage(this, "License校验失败，请重试");
        } else if (result == -1) {
            UIKit.showMessage(this, "直播连接异常,请检查网络状态");
        } else {
            Log.i(TAG, "推流直播启动成功");
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled as well, so its onFinish cannot call exitRoom after the activity
        // is destroyed.
        super.onDestroy();
        if (pusher != null) {
            if (pusher.isPushing()) {
                pusher.stopPusher();
            }
            pusher.stopCameraPreview(true);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes an open shop or price panel first. Only when none is open does it ask to
        // close the live room.
        if (!isBackForFragment()) {
            onCloseClick();
        }
    }

    @Override
    public void shopFragmentNotify() {
        // Assumes the shop panel exists; callers must only use this while shopFragment is set.
        shopFragment.notifyDataSetChanged();
    }

    @Override
    public boolean isOneOfFragmentVisible() {
        // Only the selling, shop and price-setting panels count; the goods-add panel is not
        // checked.
        if ((sellingFragment != null && sellingFragment.isVisible()) || (shopFragment != null && shopFragment.isVisible()) || (priceSettingFragment != null && priceSettingFragment.isVisible())) {

            return true;
        }
        return false;
    }

    @Override
    public void showShopView() {
        Log.d(TAG, "排查----  隐藏 3333 ");
        layoutEdit.setVisibility(View.GONE);
        btnAction.setVisibility(View.INVISIBLE);
        layoutAdd.setVisibility(View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        shopFragment = new ShopFragment();
        transaction.replace(layoutContent.getId(), shopFragment, "ShopFragment").commit();

        sellingFragment = null;
        priceSettingFragment = null;
    }

    @Override
    public void showPriceSettingView() {
        Log.d(TAG, "排查----  隐藏  44444");
        layoutEdit.setVisibility(View.GONE);
        btnAction.setVisibility(View.INVISIBLE);
        layoutAdd.setVisibility(View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        priceSettingFragment = new PriceSettingFragment();
        transaction.replace(layoutContent.getId(), priceSettingFragment, "PriceSettingFragment").commitAllowingStateLoss();

        sellingFragment = null;
        shopFragment = null;
    }

    @Override
    public ShopFragment getShopFragment() {
        return shopFragment;
    }

    @Override
    public void showSellingView(LYGoods goods) {
        if ("AUCTIONSOLD".equalsIgnoreCase(goods.getGoodState()) && "SOLDOUT".equalsIgnoreCase(goods.getGoodLocation())) {
            Log.d("showSellingView", " 当前商品 已售出");
            return;
        }

        if ("ABORTIVEAUCTION".equalsIgnoreCase(goods.getGoodState())) {
            return;
        }

        dismissProgress();

        currentSellingGoods = goods;
        Log.d("stateAbort", "661231---- goods =" + currentSellingGoods.toString());
        Log.d(TAG, "排查----  显示 55555");
        layoutEdit.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.INVISIBLE);
        layoutAdd.setVisibility(View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        sellingFragment = new SellingFragment();
        sellingFragment.setGoods(goods);


        transaction.replace(layoutContent.getId(), sellingFragment, "SellingFragment");
        transaction.commitAllowingStateLoss();

        priceSettingFragment = null;
        shopFragment = null;
    }

    @Override
    public void cancelSellingView() {
        currentSellingGoods = null;
    }

    @Override
    public void showGoodsAddFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (goodsAddFragment != null) {
            transaction.remove(goodsAddFragment);
            goodsAddFragment = null;
        }

        layoutAdd.setVisibility(View.VISIBLE);
        goodsAddFragment = new GoodsAddFragment();

        transaction.replace(layoutAdd.getId(), goodsAddFragment, "GoodsAddFragment");
        transaction.commit();
    }

    @Override
    public void hideGoodsAddFragment() {
        // The container is hidden even when no fragment is attached.
        layoutAdd.setVisibility(View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (goodsAddFragment != null) {
            transaction.remove(goodsAddFragment).commitAllowingStateLoss();
            goodsAddFragment = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (goodsAddFragment != null) {
            goodsAddFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setPosition(int position) {
        this.mPos = position;
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    @Override
    public void onLiveActivityPause() {
        if (pusher != null) {
            pusher.setMute(true);
            pusher.pausePusher();
        }
        closePushState("frontDesk");
        Log.d(TAG, "PushLiveActivity test onPause ---- " );
    }

    @Override
    public void onLiveActivityResume() {
        if (pusher != null) {
            pusher.setMute(false);
            pusher.resumePusher();
        }
        closePushState("backstage");
        Log.d("PushLiveActivity test", "PushLiveActivity test onResume ---- " );
    }

    /**
     * Tells the server this host has left the room. Both callback methods are empty, so neither
     * the result nor a failure changes anything here.
     */
    private void postExitLiveRoom() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuid", LiveModule.getLiveUUIDInternal());
        jsonObject.put("liveRoomId", LiveModule.getInstance().roomId);
        RequestBody body = CommonKit.createRequestBody(jsonObject);
        ApiManager.getApi().exitLiveRoom(body).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onResponse(Call call, Response response) {

            }
        });
    }

}

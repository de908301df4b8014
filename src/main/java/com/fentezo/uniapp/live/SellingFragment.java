/*
 * Shows the item now on sale in a live room, an auction or a flash sale, and lets the host confirm
 * an order or cancel the sale. setGoods stores the item and calls showSellingGoods when the
 * fragment is visible, and onStart repeats that, so the views fill at whichever comes later. For a
 * flash sale, a CountDownTimer runs until the finish time and then cancels through the
 * failed-auction path. The timer field is the shared state; it is stopped in initViews, before
 * each new countdown and in onDestroyView. Each outcome goes back to the host activity, cast to
 * HelperOrPushAction, which switches back to the price-setting view.
 */
package com.fentezo.uniapp.live;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LYThriftTime;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.DataHelper;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.UIKit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;

public class SellingFragment extends BaseFragment{
    public static String TAG = "SellingFragment";
    private Button btnOk;
    private Button btnCancel;
    private TextView tvSellingType;
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvGoodsType;
    private ImageView imageView;
    private LYGoods goods;
    /**
     * saveOrder returns without submitting whenever thriftTime.isRangeNow(3000) reports true,
     * which guards the confirm button against repeated submits.
     */
    LYThriftTime thriftTime = new LYThriftTime();

    //拍卖者 userId
    private long userId = 0;

    @Override
    int getLayoutId() {
        return R.layout.fragment_selling;
    }

    @Override
    protected void initViews() {
        // Stops any countdown left from an earlier view before the new views are bound.
        cancelTime();
        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);
        tvSellingType = findViewById(R.id.tv_selling_type);
        tvName = findViewById(R.id.tv_good_name);
        tvPrice = findViewById(R.id.tv_good_price);
        tvGoodsType = findViewById(R.id.tv_good_type);
        imageView = findViewById(R.id.iv_good);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveOrder reads goods.getID(), so without an item the host is sent back to price
                // setting and no order is created.
                if (goods == null) {
                    UIKit.showToast(getActivity(), "没有正在售卖商品");
                    getAction().showPriceSettingView();
                } else {
                    saveOrder();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A panel the system restored has no goods; as with confirm, price setting opens.
                if (goods == null) {
                    UIKit.showToast(getActivity(), "没有正在售卖商品");
                    getAction().showPriceSettingView();
                    return;
                }
                cancel("正在取消", false);
            }
        });
    }

    /**
     * Returns null once the fragment is detached. The network callbacks check for null because a
     * response can arrive after that. The cast assumes the host activity implements
     * HelperOrPushAction.
     */
    public HelperOrPushAction getAction() {
        if (getActivity() == null) {
            Log.d(TAG, "getAction == NULL ");
            return null;
        }
        return (HelperOrPushAction) getActivity();
    }

    /**
     * timedOut true always takes the failedAuction path, even for flash-sale goods. Only a
     * non-auction item with timedOut false calls cancelGoodSeckill.
     */
    private void cancel(String msg, Boolean timedOut) {
        Log.d(TAG, "cancel  取消了  msg  = " + msg);
        if (!CommonKit.isBlank(msg)) {
            LoadingDialogManager.getInstance().setContent(msg).showDialog();
        }
        Call<HttpData<JSONObject>> cancelCall;
        if (!"AUCTIONCOMMODITY".equalsIgnoreCase(goods.getGoodsType()) && !timedOut) {
            //取消秒杀
            cancelCall = ApiManager.getApi().cancelGoodSeckill(goods.getID(), LiveModule.getInstance().roomId);
        } else {
            //拍卖失败
            cancelCall = ApiManager.getApi().failedAuction(goods.getID(), LiveModule.getInstance().roomId);
        }
        cancelCall.enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onResponse(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call) {
                //拍卖失败，重新加入到未上架列表中
                if (("AUCTIONCOMMODITY".equalsIgnoreCase(goods.getGoodsType()) && !timedOut) || timedOut) {
                    Log.d("stateAbort", "55555");
                    goods.setGoodState("ABORTIVEAUCTION");
                    //重新加入到未上架列表中
                    DataHelper.getInstance().unSellGoodsList.clear();
                    List<LYGoods> unsell = DataHelper.getInstance().unSellGoodsList;
                    unsell.add(0, goods);
                    if (getAction() != null) {
                        LiveBaseActivity.getInstance().setScrollUnSellGoodsList(unsell);
                        getAction().setPosition(0);
                    }
                }
                //返回到初始的界面
                if (getAction() != null) {
                    getAction().showPriceSettingView();
                    getAction().cancelSellingView();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Only the base callback handles errors here, so the selling panel stays up and
                // the host can press cancel again.
                super.onError(errorCode, errorMsg);
            }

            @Override
            public void onFinal() {
                super.onFinal();
                // The dismiss runs even when msg was blank and no dialog was shown.
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    /**
     * Posts a live-auction order for the current room item. On success the host returns to price
     * setting.
     */
    private void saveOrder() {
        if (thriftTime.isRangeNow(3000)) {
            return;
        }
        LoadingDialogManager.getInstance().setContent("正在提交...").showDialog();
        JSONObject object = new JSONObject();
        object.put("liveRoomId", LiveModule.getInstance().roomId);
        object.put("liveRoomGoodsId", goods.getID());
        object.put("orderSource", "LIVEAUCTIONORDER");
        RequestBody body = CommonKit.createRequestBody(object);
        ApiManager.getApi().creatorLiveRoomGoodsOrder(body).enqueue(new NewHttpCallback<JSONObject>() {

            @Override
            public void onResponse(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call) {
                if (getAction() != null) {
                    getAction().showPriceSettingView();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Only error code 34 also returns to price setting. Any other error leaves the
                // selling panel up for a retry.
                if (errorCode == 34 && getAction() != null) {

                    getAction().showPriceSettingView();
                }
            }

            @Override
            public void onFinal() {
                super.onFinal();
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    public void setAuctionUserId(long userId) {
        this.userId = userId;
    }

    /**
     * If this is called before the view is shown, isVisible() is false and the display waits for
     * onStart.
     */
    public void setGoods(LYGoods goods) {
        this.goods = goods;
        if (isVisible()) {
            showSellingGoods();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Showing the panel again recomputes a flash-sale countdown from the current clock, so the
        // timer restarts with the remaining time and not the original length.
        if (goods != null) {
            showSellingGoods();
        }
    }


    /**
     * Requires goods to be non-null and the views to be bound. It prefers the compressed picture
     * URL and uses the full one when that is empty.
     */
    private void showSellingGoods() {
        if (!TextUtils.isEmpty(goods.compressGoodsPicUrl)) {
            UIKit.glideLoad(getActivity(), goods.compressGoodsPicUrl, imageView);
        } else {
            UIKit.glideLoad(getActivity(), goods.goodsPictureUrl, imageView);
        }

        tvName.setText(goods.getGoodsTitle());
        // An auction shows both buttons and the highest bid. A flash sale below hides confirm, so
        // it can only be cancelled or left to expire.
        if ("AUCTIONCOMMODITY".equalsIgnoreCase(goods.getGoodsType())) {
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            tvGoodsType.setText("目前最高出价");
            tvPrice.setText("¥" + String.valueOf(goods.getAuctionPrice()));
            tvSellingType.setText("竞拍");
        } else if ("SECKILLCOMMODITY".equalsIgnoreCase(goods.getGoodsType())) {
            btnOk.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            tvGoodsType.setText("秒杀价");
            tvPrice.setText("¥" + String.valueOf(goods.getSeckillPrice()));
            String finishTimeStr = goods.getFinishSeckillTime();
            // With no finish time the method returns before any timer starts, so the item is never
            // cancelled automatically.
            if (CommonKit.isBlank(finishTimeStr)){
                UIKit.showMessage(getActivity(), "缺少秒杀时间");
                return;
            }
            long current = System.currentTimeMillis();
            JSONObject object = new JSONObject();
            object.put("liveRoomId", "1");
            object.put("goodsId", goods.getGoodsId());
            object.put("userId", LiveModule.getInstance().userId);
            object.put("beginSeckillTime", goods.getBeginSeckillTime());
            object.put("finishSeckillTime", goods.getFinishSeckillTime());
            object.put("localTime", current);
            CommonKit.createRequestBody(object);
            // The finish time must match yyyy-MM-dd HH:mm:ss and is read in the device's default
            // time zone. A parse failure shows a message and starts no timer.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date time;
            try {
                time = format.parse(finishTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
                UIKit.showMessage(getActivity(), "商品日期格式不正确");
                return;
            }

            // Example: a finish time 90,500 ms ahead gives millisUntilFinished 90500 and, by
            // integer division, secondsUntilFinished 90.
            long millisUntilFinished = time.getTime() - current;
            Log.e("time-error", "  当前时间  System.currentTimeMillis() = " + System.currentTimeMillis() + " 后台时间  = " + time.getTime());

            long secondsUntilFinished = millisUntilFinished / 1000;
            Log.e("time-error", "  计算时间 time / 1000 = " + secondsUntilFinished);
            // A finish time already past forces a cancel. With timedOut true the item goes
            // back to the unsold list as ABORTIVEAUCTION.
            if (millisUntilFinished < 0) {
                Log.d("stateAbort", "66666");
                // The order of steps: the view returns to price setting, the state is marked, then
                // cancel with timedOut true calls failedAuction and re-adds the item to the unsold
                // list.
                getAction().showPriceSettingView();
                goods.setGoodState("ABORTIVEAUCTION");
                cancel("秒杀时间不足，正在取消", true);
            } else {
                // The label counts down through timeSecond, which drops by one per tick, and not
                // through the tick's own argument.
                timeSecond = secondsUntilFinished;
                // A countdown from an earlier showing would tick the same count and cancel again.
                cancelTime();
                timer = new CountDownTimer(millisUntilFinished, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Example: timeSecond 3725 gives hours 1, remain 125, minutes 2 and second
                        // 5, shown as "01:02:05".
                        int hours = (int) Math.floor(timeSecond / 3600);
                        long remain = timeSecond - hours * 3600;
                        int minutes = (int) Math.floor(remain / 60);
                        int second = (int) (remain - minutes * 60);
                        tvSellingType.setText(String.format("%02d:%02d:%02d", hours, minutes, second));
                        timeSecond--;
                    }

                    @Override
                    public void onFinish() {
                        //取消交易
                        SellingFragment.this.cancel("已超时，正在提交", true);
                    }
                };
                timer.start();
            }

        } else {
            //其他类型的商品,返回未售卖界面
            goods.setGoodState("NOSTART");
            getAction().showPriceSettingView();
        }
    }

    /**
     * Both fields are shared by showSellingGoods and cancelTime. At most one countdown is
     * referenced at a time.
     */
    long timeSecond;
    CountDownTimer timer;

    /**
     * Can be called repeatedly. Clearing the field makes the next call a no-op.
     */
    public void cancelTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, onTick would write to the destroyed views and onFinish would still fire a
        // cancel request.
        cancelTime();
    }
}

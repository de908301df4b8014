/*
 * Drives the price-setting panel of a live room: a horizontal goods carousel whose settled item
 * fills either a flash-sale form (price and duration in seconds) or an auction form (start price
 * and increment), plus a chat box and a like button. initViews wires every listener; carousel
 * touches are snapped to whole items using drag direction, fractional offset and fling velocity,
 * and the settled index is pushed to the host activity through getAction. Confirming a sale posts
 * it to the server, then getGoodsInfo reloads that goods item and hands it to the host's selling
 * view. Unsold goods from DataHelper may lead the list and are dropped once the user moves past
 * them.
 */
package com.fentezo.uniapp.live;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.common.utils.Utils;
import com.fentezo.uniapp.common.weight.FlutteringLayout;
import com.fentezo.uniapp.common.weight.HorizontalRecyclerView;
import com.fentezo.uniapp.common.weight.MyScrollView;
import com.fentezo.uniapp.live.adapter.ShopPriceAdapter;
import com.fentezo.uniapp.live.adapter.ShopPriceCall;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.DataHelper;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.ViewTools;
import com.fentezo.uniapp.model.DanmuMsg;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.network.HttpCallback;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.UIKit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The selected carousel index is stored on the host through getAction().setPosition/getPosition
 * rather than in a field here, and the adapter reads it back through ShopPriceCall.getPos.
 */
public class PriceSettingFragment extends BaseFragment  {

    public static String TAG = "PriceSettingFragment";
    /**
     * Set when the second item is tapped while unsold goods lead the list; the scroll listener
     * clears the unsold goods and resets this flag once scrolling comes to rest.
     */
    boolean isItemRemove = false;

    private EditText edtPrice1;
    private EditText edtTime1;
    private EditText edtPrice2;
    private EditText edtAddPrice2;

    EditText edtSend;

    private Button btnMiao;

    private Button btnPai;

    private HorizontalRecyclerView recyclerView;
    private LinearLayout btnShop;

    /**
     * Heights in dp; initViews converts them to pixels in maxHeightV and minHeightV.
     */
    private int maxHeight = 250;
    private int minHeight = 110;

    @Override
    int getLayoutId() {
        return R.layout.fragment_price_view;
    }

    private MyScrollView layoutParent;
    /**
     * Casts the host activity to HelperOrPushAction, so any activity hosting this fragment must
     * implement it; returns null once the fragment is detached, which is why several callers check
     * getActivity() first.
     */
    public HelperOrPushAction getAction(){
        if (getActivity() == null)
            return null;
        return (HelperOrPushAction) getActivity() ;
    }
    /**
     * 通过滑动监听切换秒杀和拍卖两种状态 和商品
     */
    private void setSpikeOrAuction(){
        // Takes the first visible item as the current one, which matches the snapped item only
        // when snapping has put it at the left edge.
        int position = horizontalManager.findFirstVisibleItemPosition();
        LYGoods lyGoods = shopPriceAdapter.getGoodsByPosition(position);
        setPriceView(lyGoods, position);
    }

    /**
     * 清空价格数据
     */
    private void clearPriceTx() {
        edtPrice1.setText("");
        edtPrice2.setText("");
        edtTime1.setText("");
        edtAddPrice2.setText("");
    }

    /**
     *  根据商品类型填充秒杀或拍卖价格
     * @param lyGoods
     * @param position
     */
    private void setPriceView(LYGoods lyGoods, int position) {
        // Clearing first means a null item, an empty list or an item without valid prices leaves
        // the form blank instead of showing the previous item's values.
        clearPriceTx();
        if(shopPriceAdapter.getGoodsList() == null || shopPriceAdapter.getGoodsList().size() == 0)
            return;

        // Selection and host position are recorded before the null check, so a null item still
        // replaces the previous selection.
        shopPriceAdapter.setCurrentSelectedGoods(lyGoods);
        if (getActivity() != null){
            getAction().setPosition(position);
        }

        if (lyGoods == null)
            return;
        // Auction fields are filled only when both the auction price and increment are
        // non-negative; the start-price field takes the original price, not the auction price.
        if ("AUCTIONCOMMODITY".equals(lyGoods.getGoodsType())) {
            if(lyGoods.getAuctionPrice() >= 0 && lyGoods.getAuctionOfferPrice() >= 0){
                edtPrice2.setText(String.valueOf(lyGoods.getGoodsOriginalPrice()));
                edtAddPrice2.setText(String.valueOf(lyGoods.getAuctionOfferPrice()));
            }
        }else if("SECKILLCOMMODITY".equals(lyGoods.getGoodsType())){
            // The duration shown is the millisecond gap divided by 1000, so a sale from 10:00:00
            // to 10:01:30 fills 90 seconds; the field stays blank unless the price is non-negative
            // and both times are non-blank.
            if (lyGoods.getSeckillPrice() >= 0 && CommonKit.notBlank(lyGoods.getBeginSeckillTime()) && CommonKit.notBlank(lyGoods.getFinishSeckillTime())) {
                long beginTimer = Utils.getTime(lyGoods.getBeginSeckillTime());

                long finishTimer = Utils.getTime(lyGoods.getFinishSeckillTime());

                long secsTimer = (finishTimer - beginTimer) / 1000;


                edtTime1.setText(String.valueOf(secsTimer));
                edtPrice1.setText(String.valueOf(lyGoods.getSeckillPrice()));
            }

        }
    }


    protected void setLikeNumber(long size,Boolean selected){
        String number = size+"";
        // Above 1000, the last three digits become two decimals after a point: 12345 gives "12" +
        // "." + "34" + "k" = "12.34k", and 1500 gives "1.50k"; the final digit is dropped, not
        // rounded.
        if(size>1000){
          number =  number.substring(0, number.length()-3)  + "." +number.substring(number.length()-3, number.length()-1) + "k";
        }
        tvGoodNumber.setText(number);
        if(selected){
            btnHeart.setSelected(true);
        }else{
            btnHeart.setSelected(false);
        }
    }

    private void like() {
        ApiManager.getApi().like(LiveModule.getInstance().userId, LiveModule.getInstance().roomId)
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call, Response<HttpData<JSONObject>> response) {
                        // A successful like refetches the count instead of incrementing locally,
                        // so the number and heart state shown come from the server.
                        getLikeNumber();
                    }
                });
    }


    protected void getLikeNumber(){
        ApiManager.getApi().getLikeNum(LiveModule.getInstance().roomId)
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call, Response<HttpData<JSONObject>> response) {
                        JSONObject obj = data.getData();
                        if(obj != null){
                            // size is the like count and flag decides whether the heart is drawn
                            // selected.
                            long size = obj.getLongValue("size");
                            boolean flag = obj.getBoolean("flag");
                            setLikeNumber(size,flag);
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpData<JSONObject>> call, Throwable throwable) {
                        super.onFailure(call, throwable);
                    }
                });
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter moves focus from each price field to its partner field (price to duration,
            // start price to increment), and on the second field of each pair closes the keyboard.
            if (v == edtPrice1){
                edtTime1.requestFocus();
            } else if (v == edtTime1){
                UIKit.closeInput(getActivity(), v);
            } else if (v == edtPrice2){
                edtAddPrice2.requestFocus();
            } else if (v == edtAddPrice2){
                UIKit.closeInput(getActivity(), v);
            }
            // Returning true consumes the editor action for every field this listener is attached
            // to.
            return true;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each start button closes the keyboard on its form's last field before validating and
            // opening the confirm dialog.
            if (v.getId() == R.id.btn_start_miao){
                UIKit.closeInput(getActivity(), edtTime1);
                setMiaoPrice();
            } else if (v.getId() == R.id.btn_shop){
                getAction().showShopView();
            }else if(v.getId() == R.id.btn_start_pai){
                UIKit.closeInput(getActivity(), edtAddPrice2);
                setPaiPrice();
            }
        }
    };

    public void showLoginPage() {
        UIKit.hideSysSoftInput(getActivity());
        // Only triggers the login callback when not logged in; the keyboard is hidden either way.
        if(!LiveModule.getInstance().hasLogin)
            LiveModule.getInstance().loginCallback.invoke("");
    }
    /**
     * 发送弹幕
     *
     * @return
     */
    private Boolean sendMessae() {
        // Returns true on every path so the editor action is always consumed, including when the
        // user is sent to log in instead.
        if(!LiveModule.getInstance().hasLogin){
            showLoginPage();
            return true;
        }
        String text = edtSend.getText().toString();
        if (CommonKit.notBlank(text)) {
            // The nickname is prefixed with a full-width colon so the message carries its sender's
            // name.
            text = LiveModule.getInstance().userInfo.getNickname() + "：" + text;

            // Messages sent from PushLiveActivity are typed as anchor messages; from any other
            // host they are typed as helper messages.
            if (getActivity() instanceof PushLiveActivity) {
                sendMessage(new DanmuMsg(DanmuMsg.MSG_TYPE_ZHUBO_MSG, text));
            } else {
                sendMessage(new DanmuMsg(DanmuMsg.MSG_TYPE_HELPER,text));
            }
        }
        // The input is cleared and the keyboard hidden even when the text was blank and nothing
        // was sent.
        edtSend.setText("");
        UIKit.hideSysSoftInput(getActivity());
        return true;
    }


    public void sendMessage(DanmuMsg message) {
        // The body pairs the room id with the message's string form, and the reply is only logged.
        JSONObject bodyObj = new JSONObject();
        bodyObj.put("liveRoomId", LiveModule.getInstance().roomId);
        bodyObj.put("message", message.toString());
        RequestBody body = CommonKit.createRequestBody(bodyObj);
        ApiManager.getApi().sendMessage(body).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call, Response<HttpData<JSONObject>> response) {
                Log.e("SendMessage", data.getMessage());
            }
        });

    }


    //秒杀DIALOG
    private void setMiaoPrice() {
        // Validation order: a selected item, not already sold in either mode, non-blank price and
        // duration, and at least 10 seconds; the first failing check shows a toast and stops.
        if(shopPriceAdapter.getCurrentSelectedGoods() == null){
            UIKit.showMessage(getActivity(), "没有选择的商品");
            return;
        }
        LYGoods lyGoods = shopPriceAdapter.getCurrentSelectedGoods();
        // Sold state is compared case-insensitively, and an item sold by auction also blocks a
        // flash sale.
        if ("SECKILLSOLD".equalsIgnoreCase(lyGoods.getGoodState()) || "AUCTIONSOLD".equalsIgnoreCase(lyGoods.getGoodState())) {
            UIKit.showMessage(getActivity(), "商品已售出，不能重复出售");
            return;
        }


        String sprice = edtPrice1.getText().toString();
        String stime = edtTime1.getText().toString();

        if (CommonKit.isBlank(sprice) || CommonKit.isBlank(stime)) {
            UIKit.showMessage(getActivity(), "秒杀价格或时间不能为空");
            return;
        }
        // For example "5" is rejected by the next check while "60" passes.
        int seconds = Integer.parseInt(stime);
        if (seconds < 10) {
            UIKit.showMessage(getActivity(), "秒杀时间不能低于10秒");
            return;
        }
        UIKit.showMessage(getContext(), "您确定以 " + sprice + "元，" + stime + "秒，开始秒杀此商品吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Start and end times are taken when the dialog is confirmed, not when the button
                // was pressed, so waiting on the dialog does not shorten the sale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String beginTime = sdf.format(new Date(System.currentTimeMillis()));

                // End time is now plus the entered seconds: "60" gives an end time 60000 ms after
                // the start, both formatted to whole seconds.
                String finishTime = sdf.format(new Date(System.currentTimeMillis() + Integer.parseInt(stime) * 1000));

                JSONObject object = new JSONObject();
                object.put("liveRoomGoodsId", lyGoods.getID());
                // A flash sale sends an increment of 0 and the entered price as
                // goodsOriginalPrice, the same field the auction form fills as its start price.
                object.put("offerPrice", 0);
                object.put("stime", stime);
                object.put("goodsOriginalPrice", sprice);

                object.put("beginSeckillTime", beginTime);
                object.put("finishSeckillTime", finishTime);
                Log.e("time-error","beginSeckillTime = "+ beginTime+" finishSeckillTime = "+finishTime);

                RequestBody body = CommonKit.createRequestBody(object);
                // The loading dialog shown here is dismissed in onFinal of this request and again
                // by getGoodsInfo's onFinal after a success.
                LoadingDialogManager.getInstance().setContent("正在设置价格").showDialog();
                ApiManager.getApi().createSeckill(body, LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<JSONObject>() {
                    @Override
                    public void onResponse(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call) {
                        // Status 1 marks success; only then is the item reloaded and the selling
                        // view shown, otherwise the server message is shown.
                        if (data.getStatus() == 1) {
                            getGoodsInfo(lyGoods);
                        } else {
                            UIKit.showMessage(getActivity(), data.getMessage());
                        }
                    }

                    @Override
                    public void onFinal() {
                        super.onFinal();
                        LoadingDialogManager.getInstance().dismiss();
                    }
                });
            }
        }, "取消");
    }

    private void setPaiPrice() {
        if(shopPriceAdapter.getCurrentSelectedGoods() == null){
            UIKit.showMessage(getActivity(), "没有选择的商品");
            return;
        }
        LYGoods lyGoods = shopPriceAdapter.getCurrentSelectedGoods();
        if ("SECKILLSOLD".equalsIgnoreCase(lyGoods.getGoodState()) || "AUCTIONSOLD".equalsIgnoreCase(lyGoods.getGoodState())) {
            UIKit.showMessage(getActivity(), "商品已售出，不能重复出售");
            return;
        }


        // Auction validation uses the same selection and sold checks as the flash sale, then
        // requires non-blank start price and increment.
        String sprice = edtPrice2.getText().toString();
        String addPrice = edtAddPrice2.getText().toString();

        if (CommonKit.isBlank(sprice) || CommonKit.isBlank(addPrice)) {
            UIKit.showMessage(getActivity(), "竞拍价格不能为空");
            return;
        }

        if(lyGoods == null){
            UIKit.showMessage(getActivity(), "请选择竞拍商品");
            return;
        }
        UIKit.showMessage(getContext(), "您确定以起拍价 " + sprice + "元，" + addPrice + "元递增金额，开始竞拍此商品吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject object = new JSONObject();
                object.put("liveRoomGoodsId", lyGoods.getID());
                // Both amounts are trimmed before sending, unlike the flash-sale form, which sends
                // its text as entered.
                object.put("offerPrice", addPrice.trim());
                object.put("goodsOriginalPrice", sprice.trim());

                object.put("beginSeckillTime", "");//秒杀开始时间，拍卖为空
                object.put("finishSeckillTime", "");//秒杀结束时间，拍卖为空

                RequestBody body = CommonKit.createRequestBody(object);
                LoadingDialogManager.getInstance().setContent("正在设置价格").showDialog();
                ApiManager.getApi().createAuction(body, LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<JSONObject>() {
                    @Override
                    public void onResponse(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call) {
                        if (data.getStatus() == 1) {
                            getGoodsInfo(lyGoods);
                        } else {
                            UIKit.showMessage(getActivity(), data.getMessage());
                        }
                    }

                    @Override
                    public void onFinal() {
                        super.onFinal();
                        LoadingDialogManager.getInstance().dismiss();
                    }
                });
            }
        }, "取消");


    }
    /**
     * Reloads one goods item by id after a sale starts and copies the fresh state into the
     * caller's object, then asks the host to show the selling view for it.
     */
    private  void getGoodsInfo(final LYGoods goods) {
        ApiManager.getApi().getGoodsData(goods.getID()).enqueue(new NewHttpCallback<LYGoods>() {
            @Override
            public void onResponse(HttpData<LYGoods> data, Call<HttpData<LYGoods>> call) {
                if (data.getData() != null) {
                    LYGoods lyGoods = data.getData();
                    // Fields are copied onto the existing object rather than replacing it, so the
                    // adapter's list and current selection hold the same updated instance.
                    goods.setGoodState(lyGoods.getGoodState());
                    goods.setGoodsType(lyGoods.getGoodsType());
                    goods.setAuctionPrice(lyGoods.getAuctionPrice());
                    goods.setAuctionOfferPrice(lyGoods.getAuctionOfferPrice());
                    goods.setSeckillPrice(lyGoods.getSeckillPrice());
                    goods.setBeginSeckillTime(lyGoods.getBeginSeckillTime());
                    goods.setFinishSeckillTime(lyGoods.getFinishSeckillTime());
                    goods.setGoodsOriginalPrice(lyGoods.getGoodsOriginalPrice());
                    // If the fragment has been detached by the time the reply arrives, the update
                    // is kept on the object but no view is shown.
                    if (getActivity() != null) {
                        getAction().showSellingView(goods);
                    } else {
                        Log.d(TAG, "getActivity() ==null ");
                    }
                } else {
                    UIKit.showMessage(getActivity(), data.getMessage());
                }
            }

            @Override
            public void onFinal() {
                super.onFinal();
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    TextView sendBtn;
    private FlutteringLayout flutteringLayout;
    ImageButton btnHeart;
    TextView tvGoodNumber;
    LinearLayoutManager horizontalManager;
    private ShopPriceAdapter shopPriceAdapter;

    View transparentLayout;
    @Override
    protected void initViews() {
        // Fling threshold in pixels per second, compared in the touch listener against the
        // tracker's x velocity computed per 1000 ms.
        mMinimumVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        maxHeightV = CommonKit.dpToPx(getActivity(), maxHeight);
        minHeightV = CommonKit.dpToPx(getActivity(), minHeight);
        transparentLayout = findViewById(R.id.transparentLayout);
        flutteringLayout = findViewById(R.id.flutteringLayout);

        btnHeart = findViewById(R.id.btnHeart);
        tvGoodNumber =  findViewById(R.id.tvGoodNumber);
        sendBtn =findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessae();
            }
        });

        edtSend =findViewById(R.id.edt_text);
        edtSend.setHint("回复，说点啥...");


        // The heart starts selected and is corrected when getLikeNumber's reply arrives.
        if(btnHeart != null){
            btnHeart.setSelected(true);
        }
        getLikeNumber();
        edtSend.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return sendMessae();
            }
        });

        transparentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null){
                    getAction().pusherViewPerformClick();
                }
            }
        });

        // The send button is visible only while the chat box holds text; it is hidden as
        // invisible, so the layout keeps its space.
        edtSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.toString().length() > 0){
                    sendBtn.setVisibility(View.VISIBLE);
                }else {
                    sendBtn.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        btnHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like needs a logged-in user; otherwise the login callback is fired and no
                // heart animation or request is made.
                if(!LiveModule.getInstance().hasLogin){
                    UIKit.hideSysSoftInput(getActivity());
                    if(!LiveModule.getInstance().hasLogin)
                        LiveModule.getInstance().loginCallback.invoke("");
                    return ;
                }
                flutteringLayout.addHeart();
                like();
            }
        });


        recyclerView = findViewById(R.id.recycler_view);
        horizontalManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(horizontalManager);//RecyclerView列表显示的样式，我这里是横向列表显示

        btnShop = findViewById(R.id.btn_shop);
        edtTime1 = findViewById(R.id.edt_time1);
        edtPrice1 = findViewById(R.id.edt_price1);
        edtPrice2 = findViewById(R.id.edt_price2);
        edtAddPrice2 = findViewById(R.id.edt_add_price2);
        btnMiao = findViewById(R.id.btn_start_miao);
        btnPai = findViewById(R.id.btn_start_pai);
        edtTime1.setOnEditorActionListener(onEditorActionListener);
        edtPrice2.setOnEditorActionListener(onEditorActionListener);
        edtPrice1.setOnEditorActionListener(onEditorActionListener);
        edtAddPrice2.setOnEditorActionListener(onEditorActionListener);
        btnShop.setOnClickListener(onClickListener);
        btnMiao.setOnClickListener(onClickListener);
        btnPai.setOnClickListener(onClickListener);

        layoutParent = findViewById(R.id.layout_parent);

        // The list starts with DataHelper's unsold goods, followed by the live goods.
        List<LYGoods> sync = Collections.synchronizedList(new ArrayList<LYGoods>());
        sync.addAll(DataHelper.getInstance().unSellGoodsList);

        boolean isDuplicate = false;
        // If the first unsold item's goods id matches any live item, all unsold items are dropped
        // so the same goods is not listed twice; only the first unsold item is checked.
        if (sync.size()!=0){
            for (LYGoods goods : DataHelper.getInstance().liveGoodsList) {
                if (goods.getGoodsId() == sync.get(0).getGoodsId()) {
                    isDuplicate = true;
                }
            }

            if (isDuplicate){
                sync.clear();
            }
        }

        sync.addAll(DataHelper.getInstance().liveGoodsList);
        shopPriceAdapter = new ShopPriceAdapter(getActivity(), sync, recyclerView, new ShopPriceCall() {
            @Override
            public int getPos() {
                // The adapter reads the current index from the host instead of keeping its own.
                return getAction().getPosition();
            }
        });

        recyclerView.setAdapter(shopPriceAdapter);

        ViewTools.closeAnimator(recyclerView);

        // The host's stored position is restored once, clamped to 0 if negative by moveToPosition,
        // and then reset to 0 on the host.
        int position = getAction().getPosition();
        moveToPosition(recyclerView, position);
        getAction().setPosition(0);
        // Callbacks from the vertical scroll container: move and resetPrice refill the form from
        // the first visible item, and resetPrice and clearPrice also turn that item's arrow to 180
        // or 0 degrees.
        layoutParent.setOnCall(new MyScrollView.onCall() {
            @Override
            public void move() {
                setSpikeOrAuction();
            }

            @Override
            public void resetPrice() {
                setSpikeOrAuction();
                setUpImageRotation(180);
            }

            @Override
            public void clearPrice() {
                clearPriceTx();
                setUpImageRotation(0);
            }

            @Override
            public void up() {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The unsold items are removed only once scrolling stops, so the list is not
                // changed while the tapped item is still scrolling into place.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isItemRemove && DataHelper.getInstance().unSellGoodsList.size() > 0) {
                    DataHelper.getInstance().unSellGoodsList.clear();
                    shopPriceAdapter.clearFirst();
                    isItemRemove = false;
                }
            }
        });

        shopPriceAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the vertical container is scrolled to its end.
                if (isVisibilityView())
                    return;

                layoutParent.show();
                // Tapping index 1 while unsold goods lead the list reports position 0 to the host,
                // because once scrolling stops the unsold list is cleared and clearFirst is called
                // on the adapter.
                if (position == 1 && DataHelper.getInstance().unSellGoodsList.size() > 0) {
                    isItemRemove = true;
                   setPriceView(shopPriceAdapter.getGoodsByPosition(position), 0);

                } else {
                    setPriceView(shopPriceAdapter.getGoodsByPosition(position), position);
                }
                smoothMoveToPosition(recyclerView, position);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One tracker is obtained per gesture and recycled on ACTION_UP, so a fresh one is
                // created for the next gesture.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }

                mVelocityTracker.addMovement(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        //当前显示的 判断 垂直scrollview 是否显示到头
                        if (isVisibilityView()) {
                            if (mVelocityTracker != null) {
                                mVelocityTracker.recycle();
                                mVelocityTracker = null;
                            }
                            return true;
                        }


                        // Negative means the finger moved left from the down position the recycler
                        // view recorded, which selects the rounding rule below.
                        float itemX = event.getRawX() - recyclerView.getDownX();
                        //水平移动项
                        double left = getScrollXDistance(recyclerView) / mWidth;

                        // willShowPos is the fractional item index from getScrollXDistance /
                        // mWidth, rounded to the item to show.
                        double willShowPos = 0;

                        if (mVelocityTracker != null) {
                            mVelocityTracker.computeCurrentVelocity(1000);
                        }
                        // 手指松开的时候，按滑动方向、偏移比例和滑动速度决定显示哪一项
                        if (itemX < 0) {
                            // Moving left, more than 30% into the next item always advances; below
                            // that, a fast fling advances anyway. With left 2.25 the result is 2,
                            // or 3 if the x velocity exceeds mMinimumVelocity.
                            if ((left - Math.floor(left)) > 0.3) {
                                willShowPos = Math.ceil(left);
                            } else {

                                willShowPos = mVelocityTracker != null && Math.abs(mVelocityTracker.getXVelocity()) > mMinimumVelocity ? Math.ceil(left) : Math.floor(left);
                            }

                        } else {
                            // Moving right, an offset below 70% stays on the lower item; above it,
                            // a fast fling still stays on the lower item while a slow release
                            // rounds up. With left 2.8 a slow release gives 3.
                            if ((left - Math.floor(left)) < 0.7) {
                                willShowPos = Math.floor(left);
                            } else {
                                willShowPos = mVelocityTracker != null && Math.abs(mVelocityTracker.getXVelocity()) > mMinimumVelocity ? Math.floor(left) : Math.ceil(left);
                            }
                        }

                        int itemCount = recyclerView.getAdapter().getItemCount();
                        int newCurrentPos = (int) willShowPos;
                        //不超过列表最后一项
                        if (newCurrentPos >= itemCount) {
                            newCurrentPos = itemCount - 1;
                        }

                        //标记一下当在第一项的时候滑动判断一下从第一项还是第二项开始。
                        if (itemX < 0 && newCurrentPos > 0 && DataHelper.getInstance().unSellGoodsList.size() >= 1) {
                            // Leaving the front of the list to the left drops the unsold goods,
                            // and the index is lowered by one to follow the shift when the list is
                            // rebuilt by getList.
                            newCurrentPos--;
                            DataHelper.getInstance().unSellGoodsList.clear();
                            shopPriceAdapter.setData(getList());

                        }
                        // The snapped index is stored on the host and selected in the adapter
                        // before the smooth scroll starts.
                        getAction().setPosition(newCurrentPos);
                        LYGoods lyGoods = shopPriceAdapter.getGoodsByPosition(newCurrentPos);
                        shopPriceAdapter.setCurrentSelectedGoods(lyGoods);
                        smoothMoveToPosition(recyclerView, newCurrentPos);
                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                        return true;
                    // While the vertical container is at its end, horizontal moves are consumed so
                    // the carousel does not scroll.
                    case MotionEvent.ACTION_MOVE:
                        if (isVisibilityView()) {
                            return true;
                        }
                        break;
                }

                // Returning false for other actions lets the recycler view handle them itself.
                return false;
            }
        });
    }

    /**
     * 设置imageView rotation
     */
    private void setUpImageRotation(int degrees) {
        // Turns the up_image arrow of the first visible item about its centre; nothing happens
        // with an empty list or before items are laid out.
        if (shopPriceAdapter.getGoodsList() == null || shopPriceAdapter.getGoodsList().size() == 0)
            return;

        int position = horizontalManager.findFirstVisibleItemPosition();
        // NO_POSITION means no item is laid out yet.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View firstVisibleView = horizontalManager.findViewByPosition(position);
        if (firstVisibleView != null) {
            ImageView view = firstVisibleView.findViewById(R.id.up_image);
            view.setPivotX(view.getWidth()/2);
            view.setPivotY((view.getHeight()/2));
            view.setRotation(degrees);
        }
    }

    /**
     * True when the vertical container is scrolled to its bottom: a child 800 px tall in a 500 px
     * container counts once scrollY reaches 300.
     */
    public boolean isVisibilityView(){
        int scrollViewY = layoutParent.getScrollY();
        int childHeight = layoutParent.getChildAt(0).getHeight();
        int layoutHeight = layoutParent.getHeight();
        if (childHeight <= scrollViewY + layoutHeight)
            return true;
        return false;
    }



    /**
     * Rebuilds the carousel list from the current unsold goods followed by LiveBaseActivity's live
     * goods list.
     */
    protected List<LYGoods> getList(){
        List<LYGoods> sync = Collections.synchronizedList(new ArrayList<LYGoods>());
        sync.addAll(DataHelper.getInstance().unSellGoodsList);
        sync.addAll(Collections.synchronizedList(LiveBaseActivity.getInstance().getLiveGoodsList()));
        return sync;
    }

    /**
     * @param recyclerView
     */
    private void smoothMoveToPosition(RecyclerView recyclerView, final int position) {

        // 第一个可见位置
        if(position<0){
            // For a negative position the scroll targets item 0 instead of the position.
            int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
            // 最后一个可见位置
            int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

            if (position < firstItem) {
                recyclerView.smoothScrollToPosition(0);
            } else if (position <= lastItem) {
                int movePosition = position - firstItem;
                if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                    int left = recyclerView.getChildAt(movePosition).getLeft();
                    recyclerView.smoothScrollBy(left, 0);
                }
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }else {
            // 第一个可见位置
            int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
            // 最后一个可见位置
            int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

            // A target outside the laid-out range is scrolled to with smoothScrollToPosition; a
            // visible target is moved by its child's left offset so it lines up at the left edge.
            if (position < firstItem) {
                recyclerView.smoothScrollToPosition(position);
            } else if (position <= lastItem) {
                int movePosition = position - firstItem;
                if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                    int left = recyclerView.getChildAt(movePosition).getLeft();
                    recyclerView.smoothScrollBy(left, 0);
                }
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        }

    }


    /**
     * @param recyclerView
     */
    private void moveToPosition(RecyclerView recyclerView, int position) {
        // A negative position is replaced by 0; this scroll jumps without animation.
        int target = 0;
        if (position >= 0){
            target = position;
        }
        recyclerView.scrollToPosition(target);
    }



    /**
     * Pixel forms of maxHeight and minHeight, set in initViews.
     */
    int maxHeightV, minHeightV;
    /**
     * Item width in dp used by getScrollXDistance. Snapping is only accurate while it matches the
     * laid-out item width.
     */
    private int mWidth = 230;

    /**
     * Set from ViewConfiguration in initViews before the touch listener is attached.
     */
    int mMinimumVelocity;
    /**
     * Returns the scrolled distance in dp: first visible index times mWidth minus that child's
     * left edge in dp. With index 2, left -115 px and density 2, the result is 460 + 57.5 = 517.5,
     * i.e. 2.25 items; returns 0 when no child is found.
     */
    public float getScrollXDistance(RecyclerView recyclerView) {
        float density = getResources().getDisplayMetrics().density;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        if (firstVisibleChildView != null) {
            return (position * mWidth - firstVisibleChildView.getLeft() / density);
        }
        return 0;
    }




    /**
     * Per-gesture velocity tracker, null between gestures.
     */
    VelocityTracker mVelocityTracker;
}

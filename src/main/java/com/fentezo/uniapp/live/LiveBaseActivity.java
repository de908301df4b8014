/*
 * Runs the shared screen logic for a live room: a bullet-chat list, a keyboard-aware input bar, an
 * in-layout dialog, and like, viewer and goods counters, all kept in step with the server through
 * one WebSocket plus HTTP calls. Socket callbacks arrive on OkHttp threads and only post codes to
 * a main-thread Handler, which then calls back into the activity. A heartbeat timer, a
 * reply-timeout counter and a reconnect loop share the isConnection flag and hand control to each
 * other. Subclasses supply the layout, playback, release and the handling of server events not
 * matched here.
 */
package com.fentezo.uniapp.live;

import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePlayer;
import com.fentezo.uniapp.MarqueeHelper;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.LoadingDialogManager;
import com.fentezo.uniapp.common.utils.Hash;
import com.fentezo.uniapp.common.utils.Utils;
import com.fentezo.uniapp.common.weight.FlutteringLayout;
import com.fentezo.uniapp.common.weight.loading.IOSLoadingDialog;
import com.fentezo.uniapp.live.adapter.danmus.ChuJiaBinder;
import com.fentezo.uniapp.live.adapter.danmus.CommonBinder;
import com.fentezo.uniapp.live.adapter.danmus.PushBinder;
import com.fentezo.uniapp.live.adapter.danmus.PushHelperBinder;
import com.fentezo.uniapp.live.adapter.danmus.WelcomeBinder;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.DataHelper;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.ViewTools;
import com.fentezo.uniapp.model.CreatePlayUrlInfo;
import com.fentezo.uniapp.model.DanmuMsg;
import com.fentezo.uniapp.model.GoodsEvent;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.model.LYShopInfo;
import com.fentezo.uniapp.model.WSData;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.network.core.NetworkKit;
import com.fentezo.uniapp.ui.UIKit;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The subclasses tested with instanceof here (PushLiveActivity, PushHelperLiveActivity,
 * PullLiveActivity) change socket type, chat message type, disconnect UI and keyboard behaviour.
 * The class receives both pusher and player SDK events.
 */
public abstract class LiveBaseActivity extends FragmentActivity implements View.OnClickListener, ITXLivePushListener, ITXLivePlayListener {
    public static final String WEBSOCKET = "WebSocket";
    public static final boolean IS_SUPPORT_OPEN_SMALL_SCREEN = false;
    /**
     * The last visible window height seen by the global-layout listener; 0 means no baseline has
     * been taken yet.
     */
    int rootViewVisibleHeight;
    int screenHeight;
    /**
     * What codes posted to MyHandler mean; socket callbacks send these so that all follow-up work
     * runs on the main thread.
     */
    private static final int HANDLER_MSG_LIKE_NUM = 101;
    private static final int HANDLE_MSG_GETLIST = 102;
    private static final int HANDLE_MSG_GETDANMU = 103;
    //代表的是消息的具体内容为JSON格式
    private static final int HANDLER_MSG_RECEIVE = 200;
    private static final int HANDLE_MSG_CONNECTED = 201;
    private static final int HANDLE_MSG_FAILED_CONNECT = 404;// 弹出网络异常提示
    private static final int HANDLER_MSG_RECONNECT = 300; //重连

    private static final String TAG = "LiveBaseActivity";
    /*
    Activity内共享
    */
    LinearLayout taskHintLayout;
    protected EditText edtSend;
    private View btnSend;
    protected ConstraintLayout layoutParent;
    protected ConstraintLayout layoutEdit;
    protected ImageButton btnClose;
    protected ImageButton btnShare;
    protected ImageButton btnAction;
    MultiTypeAdapter adapter;
    private View bottomView;
    private View bottomView1;

    public RecyclerView recyclerViewMsg;
    private TextView tvShopName;
    private ImageView ivHead;
    private ImageView iv_head_wrap;
    private ImageView iv_introduce;
    private TextView tvCount;
    private LinearLayout layoutProgress;
    private TextView tvProgress;
    // 播放无响应样式
    private ImageView disconnectView;
    /**
     * Static reference to the newest created instance, cleared in onDestroy, so getInstance
     * returns null once the page is destroyed.
     */
    private static LiveBaseActivity context;
    /**
     * Shared static handler; onDestroy sets it to null, after which the sendHandler helpers post
     * nothing.
     */
    protected static MyHandler handler;
    private MyWebSocketListener webSocketListener;
    /**
     * Set only in onOpen of the current listener and cleared by closeWebSocket, so it is null
     * while a connection is still pending.
     */
    private WebSocket webSocket;

    /**
     * The same list object is handed to the adapter, so adding to it and notifying is enough to
     * refresh the chat view.
     */
    List<Object> items = new ArrayList<>();
    /**
     * True from onCreate until the first onOpen or onFailure, and it blocks updateLoginStatus
     * while the first connection is being made.
     */
    private AtomicBoolean isWSInitializing = new AtomicBoolean(true);

    /**
     * The goods lists live in the DataHelper singleton; these accessors read and write it, so
     * every holder of that singleton sees the same lists.
     */
    public void setScrollUnSellGoodsList(List<LYGoods> unSellGoodsList) {
        DataHelper.getInstance().unSellGoodsList = unSellGoodsList;
    }

    public List<LYGoods> getLiveGoodsList() {
        return DataHelper.getInstance().liveGoodsList;
    }

    public List<LYGoods> getSellFailGoodsList() {
        return DataHelper.getInstance().sellFailGoodsList;
    }

    public List<LYGoods> getUnsellingGoodsList() {
        return DataHelper.getInstance().unsellingGoodsList;
    }

    public List<LYGoods> getSoldGoodsList() {
        return DataHelper.getInstance().soldGoodsList;
    }

    /**
     * May return null before onCreate or after onDestroy.
     */
    public static LiveBaseActivity getInstance() {
        return context;
    }

    /**
     * The order of steps matters: the adapter must exist before setupViews attaches it, the
     * handler before initWebSocket because socket callbacks post to it, and the views before the
     * HTTP calls whose callbacks fill them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonKit.setWindowParams(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        adapter = new MultiTypeAdapter();
        // All five binders render DanmuMsg; the class linker below picks one per item from its
        // message type.
        adapter.register(DanmuMsg.class).to(new ChuJiaBinder(), new CommonBinder(), new WelcomeBinder(),
                new PushBinder(this),
                new PushHelperBinder(this)).withClassLinker(new ClassLinker<DanmuMsg>() {
            @Override
            public Class<? extends ItemViewBinder<DanmuMsg, ?>> index(int position, DanmuMsg danmuMsg) {
                // Any unknown type falls back to the ordinary chat row, so a new server type still
                // shows.
                switch (danmuMsg.getMsgType()) {
                    case DanmuMsg.MSG_TYPE_ENTRY:
                        return WelcomeBinder.class;
                    case DanmuMsg.MSG_TYPE_NORMAL_MSG:
                        return CommonBinder.class;
                    case DanmuMsg.MSG_TYPE_ZHUBO_MSG:
                        return PushBinder.class;
                    case DanmuMsg.MSG_TYPE_JINGPAI_JOIN:
                        return ChuJiaBinder.class;
                    case DanmuMsg.MSG_TYPE_HELPER:
                        return PushHelperBinder.class;
                    default:
                        return CommonBinder.class;
                }
            }
        });
        context = this;
        handler = new MyHandler(this);
        screenHeight = CommonKit.getDisplayMetrics(this).heightPixels;
        setContentView(getLayoutId());
        setupViews();
        keyboardChangeListener();
        getShopInfo();
        // Only layouts that contain the like counter fetch the like count.
        if (tvLikeNumber != null) {
            getLikeNumber();
        }
        Log.d(TAG, "主播发送消息----SOCK创建----onCreate");
        // Marks the first connection as in progress before it starts, so updateLoginStatus waits
        // for onOpen or onFailure.
        isWSInitializing.set(true);
        initWebSocket();
        // Fetches the notice list for the marquee, which setupViews has already created.
        singleGG();
    }

    /*
   设置头部 样式显示
    */
    public void setIntroduceViewVisible(boolean visible) {
        // Only the pushing and helper screens have the introduce image, and a missing view is
        // tolerated.
        if (this instanceof PushLiveActivity || this instanceof PushHelperLiveActivity) {
            if (iv_introduce != null) {
                iv_introduce.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /*是否推流*/
    public boolean isPushOrHelper() {
        if (this instanceof PushLiveActivity) {
            return true;
        }
        if (this instanceof PushHelperLiveActivity) {
        }
        return false;
    }


    /**
     * 首次进入或者登录时需要掉此接口
     */
    public void requestNumber() {
        // Queries the cart count for logged-in viewers only; a count of 0 shows an empty badge
        // instead of "0", and a null count leaves the text unchanged.
        if (isPushOrHelper()) {
            //如果是主播端 。 均不需要获取数量。
            return;
        }
        if (!LiveModule.getInstance().hasLogin) {
            return;
        }
        if (this instanceof PushHelperLiveActivity) {
            return;
        }
        ApiManager.getApi().queryShoppingcartNum(LiveModule.getInstance().userId).enqueue(new NewHttpCallback<Integer>() {
            @Override
            public void onResponse(HttpData<Integer> result, Call<HttpData<Integer>> call) {
                buyNumber.setVisibility(View.VISIBLE);
                if (result.getData() != null) {
                    if (result.getData() == 0) {
                        buyNumber.setText("");
                    } else {
                        buyNumber.setText("" + String.valueOf(result.getData()));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reconnects the socket when the login state changes the socket URL. The URLs are compared
     * without their scheme, so ws and wss versions of the same path count as equal.
     */
    public void updateLoginStatus() {
        // While the first connection is still open-pending, a new one is not started, to avoid two
        // sockets.
        if (isWSInitializing.get()){
            Log.d(TAG, "主播发送消息----SOCK创建中----updateLoginStatus");
            return;
        }
        if (webSocket != null){
            String url = webSocket.request().url().toString();
            Log.d(TAG, "主播发送消息----SOCK重连----updateLoginStatus 之前的 url =" +url);
            // Example: after login the userId path segment changes, the two hashes differ, the old
            // socket is closed and a new one is opened below.
            String wsUrl = getWsUrl();
            if(!TextUtils.isEmpty(wsUrl)){
                try {
                    String wsUrlMd5 = Hash.md5(removeHost(wsUrl));
                    String urlMd5 = Hash.md5(removeHost(url));
                    Log.d(TAG, "主播发送消息----SOCK重连----updateLoginStatus-不必 初始化之前 \n  wsUrl = " + wsUrl +" \n url = " + url);
                    if (wsUrlMd5.equals(urlMd5)){
                        Log.d(TAG, "主播发送消息----SOCK重连----updateLoginStatus- 不必初始化之后");
                        return;
                    }
                    // closeWebSocket sets webSocket to null, which lets the block below rebuild
                    // the connection.
                    closeWebSocket();
                } catch (NoSuchAlgorithmException e) {
                }
            }
        }
        // Reached when there was no open socket, or the old one was just closed for a changed URL;
        // the cart count is refreshed along with it.
        if (webSocket == null) {
            Log.d(TAG, "主播发送消息----SOCK重连----updateLoginStatus");
            closeWebSocket();
            initWebSocket();
            requestNumber();
        }
    }

    public String  removeHost(String url) {
        if (url.startsWith("ws://")){
            url = url.replaceFirst("ws://","");
            return url;
        }
        if (url.startsWith("http://")){
            url = url.replaceFirst("http://","");
            return url;
        }
        if (url.startsWith("wss://")){
            url = url.replaceFirst("wss://","");
            return url;
        }
        return null;
    }

    /**
     * 是否登录
     */
    public void showLoginPage() {
        // 关闭键盘
        UIKit.closeInput(this, edtSend);
        // The login flow is the host's callback; this class only closes the keyboard and asks for
        // it.
        if (!LiveModule.getInstance().hasLogin) {
            LiveModule.getInstance().loginCallback.invoke("");
        }
    }

     /**
     * 软键盘弹出
     */
     private void keyboardChangeListener() {
     // Treats a change of more than 200 px in the visible window height as the soft keyboard
     // opening or closing. Smaller changes leave the baseline as it is.
     final View rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first layout pass only records the full height as the baseline.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // 软键盘弹出值
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    Log.e(TAG, "键盘弹出");
                    // Example: baseline 1920, visible 1100, so the keyboard height is 820; the
                    // bottom spacer grows by that much to lift the input bar, and the action
                    // button gives way to the send button.
                    int keyboardHeight = rootViewVisibleHeight - visibleHeight;
                    rootViewVisibleHeight = visibleHeight;
                    showConstraintBottom(keyboardHeight);
                    btnAction.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                    return;
                }
                // The height grew back by more than 200 px: the spacer drops to 1 px and the
                // buttons swap back.
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    Log.e(TAG, "键盘收起");
                    rootViewVisibleHeight = visibleHeight;
                    showConstraintBottom(1);
                    // On pushing screens the action button stays hidden while one of the action
                    // fragments is open.
                    if (isPushOrHelper()) {
                        if (getAction().isOneOfFragmentVisible()){
                            btnAction.setVisibility(View.GONE);
                        } else {
                            btnAction.setVisibility(View.VISIBLE);
                        }
                    }else {
                        btnAction.setVisibility(View.VISIBLE);
                    }
                    btnSend.setVisibility(View.GONE);
                    return;
                }
            }
        });
    }

    /**
     * Only valid for subclasses that implement HelperOrPushAction; on any other subclass the cast
     * throws ClassCastException.
     */
    public HelperOrPushAction getAction() {
        return (HelperOrPushAction) this;
    }




    /**
     * Sets the height of the bottom spacer view, and of the optional second one, through a
     * ConstraintSet.
     */
    protected void showConstraintBottom(int height) {
        // This must come before applyTo so that the height change is animated instead of jumping.
        TransitionManager.beginDelayedTransition(layoutParent);
        ConstraintSet set = new ConstraintSet();
        set.clone(layoutParent);
        if (bottomView1 != null) {
            set.constrainHeight(bottomView1.getId(), height);
        }
        set.constrainHeight(bottomView.getId(), height);
        set.applyTo(layoutParent);
    }

    /**
     * webscoket 回调对象 (onOpen 连接建立时触发,
     * onMessage 客户端接收服务端数据时触发,
     * onError 通信发生错误时触发,
     * onClose 连接关闭时触 发 ,)
     */
    private void initWebSocket() {
    Log.d(TAG, "主播发送消息----SOCK创建entry---initWebSocket");
        // A new client with 10-second timeouts is built for each connection attempt.
        OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        String webSocketURL = getWsUrl();
        // With no usable URL, no connection is made and no listener is replaced.
        if (TextUtils.isEmpty(webSocketURL)){
            return;
        }
        Log.w(WEBSOCKET, "webSocketURL:" + webSocketURL);
        Request request = new Request.Builder().url(webSocketURL).build();
        // The listener is replaced before connecting, so callbacks from older sockets see that
        // they are stale (webSocketListener != this) and ignore them.
        webSocketListener = new MyWebSocketListener(this);

        // The returned socket is not kept; the field is set only when onOpen confirms the
        // connection.
        client.newWebSocket(request, webSocketListener);
    }
    public String getWsUrl(){
        String rootURl = NetworkKit.getIndexUrl();
        String webSocketRootURl;
        //将需要使用网址进行转换 轮询 和 web重连 使用
        if (rootURl.startsWith("https")) {
            // String.replace swaps every match of the scheme text, not just the prefix.
            webSocketRootURl = rootURl.replace("https", "wss");
        } else if (rootURl.startsWith("http")) {
            webSocketRootURl = rootURl.replace("http", "ws");
        } else {
            // With a base URL that is not HTTP, the user is shown a message and null is returned,
            // which callers treat as "do not connect".
            UIKit.showMessage(this, "服务器地址错误");
            return null;
        }
        return webSocketRootURl + "/api/webSocket/" + LiveModule.getInstance().roomId +
                "/" + LiveModule.getInstance().userId + "/" + getSocketType() + "/" + Utils.getuuUserId();
    }
    /**
     * Viewer and helper screens register as "broadcastEquipment"; every other subclass, such as
     * the pushing screen, registers as "liveEquipment".
     */
    private String getSocketType() {

        if (this instanceof PullLiveActivity){
            return "broadcastEquipment";
        }
        if (this instanceof  PushHelperLiveActivity){
            return "broadcastEquipment";
        }
        return "liveEquipment";
    }

    /**
     * Three timers: the heartbeat sender, the reply-timeout countdown and the reconnect loop. Each
     * is disposed by its own helper before it is re-created.
     */
    Disposable disposable;
    Disposable countdownDisposable;
    Disposable recDisposable;

    /**
     * Static with a weak reference so that queued messages do not keep a finished activity in
     * memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LiveBaseActivity> weak;

        public MyHandler(LiveBaseActivity activity) {
            this.weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or destroyed are dropped.
            if (!canExecute()) return;
            switch (msg.what) {
                case HANDLER_MSG_RECEIVE:
                    weak.get().receiveMsg(msg.obj.toString());
                    break;
                case HANDLER_MSG_LIKE_NUM:
                    weak.get().getLikeNumber();

                    weak.get().getRoomNumber();
                    break;
                case HANDLE_MSG_CONNECTED:
                    weak.get().dismissDisconnect();
                    break;
                case HANDLE_MSG_FAILED_CONNECT:
                    weak.get().showDisconnect();
                    break;
                case HANDLER_MSG_RECONNECT:
                    // A reconnect request that arrives after a connection has already opened does
                    // nothing.
                    if (weak.get().isConnection.get()){
                        return;
                    }
                    Log.d("LOG", "主播发送消息----SOCK异常准备重连进入---HANDLER_MSG_RECONNECT");
                    weak.get().closeWebSocket();
                    weak.get().initWebSocket();
                    break;
                // Type 1 makes getStoreList also fire connectCallback once the goods are loaded.
                case HANDLE_MSG_GETLIST:
                    weak.get().getStoreList(1,false);
                    break;
                case HANDLE_MSG_GETDANMU:
                    weak.get().getDanmuList();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * True only while the activity is still referenced and not destroyed.
         */
        boolean canExecute() {
            return weak != null && weak.get() != null && !weak.get().isDestroyed();
        }
    }

    /**
     * Stops the heartbeat sender; it is safe to call repeatedly because the field is set to null
     * after disposal.
     */
    private void socketHeadDanceDispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Cancels the pending reply timeout; receiveMsg calls this when a heartbeat reply arrives, so
     * countRetry is not incremented for that beat.
     */
    private void countdownDisposable() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            Log.w(WEBSOCKET, "countdownDisposable  进入 222");
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    // countRetry 计数丢包
    int countRetry = 0;

    /*断网标记*/
    volatile AtomicBoolean isConnection = new AtomicBoolean(false);

    /**
     * Stops the reconnect loop; onOpen calls this once a connection is up.
     */
    private void reconnectionSocketDispose() {
        Log.w(WEBSOCKET, "reconnectionSocketDispose  关闭");
        if (recDisposable != null && !recDisposable.isDisposed()) {
            recDisposable.dispose();
            recDisposable = null;
        }
    }

    /**
     * 接收心跳包  心跳包丢包检测
     */
    private void countDownMonitor() {
        // Starts a reply timeout after each heartbeat: intervalRange emits 0 to 4 one second apart
        // and completes after about four seconds unless it is cancelled first.
        countdownDisposable();
        countdownDisposable = Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.w(WEBSOCKET, "countDownMonitor  aLong =" + aLong);

                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.w(WEBSOCKET, "countDownMonitor  countRetry = " + countRetry);
                        // Each timeout that is not cancelled adds one, and only onOpen resets the
                        // count. Counts go 0→1→2→3; the next unanswered beat finds 3, resets to 0,
                        // clears isConnection and posts a reconnect 100 ms later.
                        if (countRetry == 3) {
                            // 断网 通信不成功
                            countdownDisposable();
                            countRetry = 0;
                            isConnection.set(false);
                            sendHandlerDelayed(HANDLER_MSG_RECONNECT, 100);
                        } else if (countRetry > 4) {
                            countRetry = 0;
                        } else {
                            countRetry++;
                        }
                    }
                }).subscribe();
    }

    /* 心跳 */
    private void socketHeadDance() {
        Log.d(TAG, "socketHeadDance ----  socketHeadDance ENTNTER ");
        socketHeadDanceDispose();
        // Sends a heartbeat at once and then every 5 seconds, but only while isConnection is true;
        // the send runs on the main thread.
        disposable = Observable.interval(0, 5, TimeUnit.SECONDS)
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        Log.w(WEBSOCKET, "socketHeadDance ----  isConnection = " +isConnection.get());
                        return isConnection.get();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.w(WEBSOCKET, "socketHeadDance sendMessage ---- getName =" + Thread.currentThread().getName());
                        sendMessage();
                    }
                });
    }

    private void reconnectionSocket() {

        reconnectionSocketDispose();
        socketHeadDanceDispose();
        countdownDisposable();

        // While disconnected, posts a reconnect request every 5 seconds, the first after 5
        // seconds. The heartbeat and the timeout are stopped first so they cannot run against a
        // dead socket.
        recDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        boolean disconnected = !isConnection.get();
                        Log.w(WEBSOCKET, "socketHeadDance reconnectionSocket  flag "+disconnected);
                        return disconnected;
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.w(WEBSOCKET, "socketHeadDance reconnectionSocket  startOrResetUrl ");
                        // The handler checks isConnection again before it rebuilds the socket, so
                        // a tick that races with onOpen is ignored.
                        sendHandlerDelayed(HANDLER_MSG_RECONNECT,100);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }

    /**
     * These helpers do nothing once onDestroy has cleared the static handler, so late socket
     * callbacks cannot reach a destroyed page.
     */
    private void sendHandlerCode(int code) {
        if (handler != null) {
            handler.sendEmptyMessage(code);
        }
        Log.d(TAG, " handler--- sendHandlerCode  code =" + code);
    }

    private void sendHandlerMessage(Message message) {
        if (handler != null) {
            handler.sendMessage(message);
        }
        Log.d(TAG, " handler--- sendHandlerMessage  message =" + message);
    }

    private void sendHandlerDelayed(int code,long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(code,delay);
        }
        Log.d(TAG, " handler--- sendHandlerDelayed  code =" + code);
    }



    /**
     * Heartbeat frame: a WSData with type 0, sent over the socket and followed by the reply
     * timeout.
     */
    protected void sendMessage() {
        WSData wsData = new WSData();
        wsData.setData("心跳");
        wsData.setWebSocketTypeEnum(0);
        Log.w(WEBSOCKET, " sendMessage webSocket = " + webSocket +
                " LiveModule.getInstance() = " + LiveModule.getInstance());
        if (LiveModule.getInstance() ==null ){
            return;
        }
        wsData.setFromUserId(LiveModule.getInstance().userId);
        // roomId must be a decimal integer string, or parseInt throws NumberFormatException.
        wsData.setToRoomId(Integer.parseInt(LiveModule.getInstance().roomId));
        wsData.setCreateTime(System.currentTimeMillis());

        Log.w(WEBSOCKET, " sendMessage webSocket = " + webSocket);
        if (webSocket != null) {
            String msg = wsData.toJson();
            boolean send = webSocket.send(msg);
            if (!send) {
                Log.w(WEBSOCKET, "----------心跳包 无法发送----------");
            } else {
                // The timeout starts only when OkHttp accepted the frame into its send queue.
                countDownMonitor();
                Log.w(WEBSOCKET, "----------心跳包 发送----------  msg  = " + msg);
            }
        }

    }

    /**
     * Chat messages are posted over HTTP with the room id and the DanmuMsg text form; this method
     * does not add the message to the local list.
     */
    public void sendMessage(final DanmuMsg msg) {
        Log.d("LOG", "主播发送消息----SOCK发送消息request" +msg.getMsg());
        JSONObject requestObject = new JSONObject();
        requestObject.put("liveRoomId", LiveModule.getInstance().roomId);
        requestObject.put("message", msg.toString());
        RequestBody requestBody = CommonKit.createRequestBody(requestObject);
        ApiManager.getApi().sendMessage(requestBody).enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onResponse(HttpData<JSONObject> result, Call<HttpData<JSONObject>> call) {
                Log.e("SendMessage", result.getMessage());
                Log.d("LOG", "主播发送消息----SOCK发送消息request成功" +msg.getMsg());
            }

            @Override
            public void onFailure(Call<HttpData<JSONObject>> call, Throwable t) {
                super.onFailure(call, t);
                Log.d("LOG", "主播发送消息----SOCK发送消息request失败" +msg.getMsg());
            }
        });
    }

    /**
     * Releases the marquee and the subclass resources, puts back the resize soft-input mode that
     * onCreate replaced, then returns control to the host.
     */
    protected void exitRoom() {
        if (marqueeHelper != null) {
            marqueeHelper.release();
        }
        onRelease();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (LiveModule.getInstance().backCallback != null) {
            LiveModule.getInstance().backCallback.invoke("");
        }
    }

    /**
     * Ensures the welcome message is sent only once per activity, although getDanmuList runs on
     * every socket open.
     */
    boolean isFirstEntry = true;

    /**
     * Reloads the chat history on each connection: the list is cleared, the server's records are
     * replayed through receiveMsg, and the first time a welcome message is posted.
     */
    private void getDanmuList() {
        items.clear();
        // Viewers also report entering the room, with the login id or the device user id when not
        // logged in; the response is ignored.
        if (this instanceof PullLiveActivity) {
            String uid = LiveModule.getInstance().hasLogin ? LiveModule.getInstance().userId : Utils.getuuUserId();
            ApiManager.getApi().entryLiveRoom(LiveModule.getInstance().roomId, uid).enqueue(new retrofit2.Callback<HttpData<JSONObject>>() {
                @Override
                public void onResponse(Call<HttpData<JSONObject>> call, Response<HttpData<JSONObject>> response) {

                }

                @Override
                public void onFailure(Call<HttpData<JSONObject>> call, Throwable t) {

                }
            });
        }
        ApiManager.getApi().createPlayUrl(LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<CreatePlayUrlInfo>() {
            @Override
            public void onResponse(HttpData<CreatePlayUrlInfo> result, Call<HttpData<CreatePlayUrlInfo>> call) {
                CreatePlayUrlInfo info = result.getData();
                if (info != null) {
                    if (info.chattingRecords != null && info.chattingRecords.size() > 0) {

                        // 去重后逐条处理聊天记录
                        List<String> shownRecords = new ArrayList<>();
                        // Identical record strings are shown once. Records pass through
                        // receiveMsg, so JSON events in the history are handled as if they had
                        // been received live.
                        for (String record : info.chattingRecords) {
                            if (!shownRecords.contains(record)) {
                                shownRecords.add(record);
                                receiveMsg(record);
                            }
                        }
                    }

                    //服务器 发送一次 进入消息
                    if (isFirstEntry) {
                        // Guests are greeted as "游客" and logged-in users by their nickname.
                        isFirstEntry = false;
                        String name = "游客";
                        if (LiveModule.getInstance().hasLogin) {
                            name = LiveModule.getInstance().userInfo.getNickname();
                        }
                        DanmuMsg danmuMsg = new DanmuMsg(DanmuMsg.MSG_TYPE_ENTRY, "欢迎" + name + "进入直播间");
                        sendMessage(danmuMsg);
                    }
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
     * Loads the room notices into the marquee; an empty or missing list clears it.
     */
    public void singleGG() {
        ApiManager.getApi().createPlayUrl(LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<CreatePlayUrlInfo>() {
            @Override
            public void onResponse(HttpData<CreatePlayUrlInfo> result, Call<HttpData<CreatePlayUrlInfo>> call) {
                CreatePlayUrlInfo info = result.getData();
                if (info != null) {
                    if (info.liveNoticeList != null && info.liveNoticeList.size() > 0) {
                        marqueeHelper.setUpMarqueeTextView(info.liveNoticeList);
                    } else {
                        marqueeHelper.setUpMarqueeTextView(null);
                    }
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
     * Shared Gson instance used by receiveMsg to parse every incoming socket text.
     */
    Gson gson = new Gson();

    /**
     * 接收到服务器消息回调处理：JSON 事件，解析失败时按弹幕消息处理
     */
    private void receiveMsg(String text) {
        // Dispatches one socket text. JSON that parses is handled by its type: "0" is a heartbeat
        // reply, then notices, likes, and otherwise the subclass. Text that fails to parse is
        // tried as a dot-separated chat message.
        if (CommonKit.isBlank(text)) {
            return;
        }
        Log.w(WEBSOCKET, "webSocket onMessage text  hand  `HANDLER_MSG_RECEIVE` : " + text.toString());
        GoodsEvent goodsEvent = null;
        DanmuMsg danmuMsg = null;
        try {
            goodsEvent = gson.fromJson(text, GoodsEvent.class);
            // A reply of type "0" cancels the timeout, which keeps countRetry from rising.
            if (!TextUtils.isEmpty(goodsEvent.getType()) && "0".equals(goodsEvent.getType())) {
                // 接收到心跳包
                Log.w(WEBSOCKET, "webSocket onMessage text  接收到  心跳包");
                countdownDisposable();
            } else if ("LIVE_NOTICE".equals(goodsEvent.getType())) {
                if (goodsEvent.liveNoticeList != null && goodsEvent.liveNoticeList.size() > 0) {
                    marqueeHelper.setUpMarqueeTextView(goodsEvent.liveNoticeList);
                } else {
                    marqueeHelper.setUpMarqueeTextView(null);
                }
            } else if ("LIVEROOM_LIKE".equalsIgnoreCase(goodsEvent.getType())) {
                // 直播点赞，累计点赞数
                if (btnHeart != null) {
                    // The pushed total replaces the shown like count, and a heart animation plays
                    // for each like event.
                    setLikeNumber("" + goodsEvent.likeNum, btnHeart.isSelected());
                }
                if (flutteringLayout != null) {
                    flutteringLayout.addHeart();
                }
            } else {
                // Every other event type, such as goods or sale events, is handled by the
                // subclass.
                onReceiveOtherMsg(goodsEvent);
            }
        } catch (Exception e) {
            // Text that is not a JSON object makes Gson throw. Such text is treated as a chat
            // message; a failure while handling a parsed event is logged instead.
            if (goodsEvent != null) {
                // goodsEvent is non-null only when parsing succeeded, so this error came from
                // handling the event; the text is not re-read as chat.
                Log.w(WEBSOCKET, "webSocket event failed: " + text, e);
                return;
            }
            // Text with fewer than two dot-separated parts is dropped; otherwise DanmuMsg parses
            // it, and only the listed types reach the chat list.
            String[] split = text.split("\\.");
            // 根据分割长度来判断是否自定义消息。
            if (split.length >= 2) {
                danmuMsg = new DanmuMsg(text);
                if (danmuMsg.getMsgType() <= DanmuMsg.MSG_TYPE_ZHUBO_MSG || danmuMsg.getMsgType() == DanmuMsg.MSG_TYPE_JINGPAI_JOIN
                        || danmuMsg.getMsgType() == DanmuMsg.MSG_TYPE_HELPER) {
                    /**group 消息 */
                    onDanMuMessage(danmuMsg);
                }
            }
        }
    }

    /*
     * 接收讲解组件socket消息
     * @param info
     */
    protected void receiveMsgLiveExplain(String info) {
        // Explanation component messages use the same path as socket text.
        receiveMsg(info);
    }

    /**
     * Subclass hooks: the layout id, extra view setup run at the end of setupViews, and the action
     * and close buttons.
     */
    abstract int getLayoutId();

    abstract void initViews();

    abstract void onActionClick();

    abstract void onCloseClick();

    private View layoutTop;
    public TextView tvLikeNumber;
    public TextView buyNumber;
    public TextView closeTime;

    ImageButton btnHeart;

    public FlutteringLayout flutteringLayout;
    MarqueeHelper marqueeHelper;

    /**
     * Binds the shared views, which every subclass layout must contain except the optional ones
     * checked for null elsewhere. initViews runs after the shared views, the chat list and the
     * dialog are ready.
     */
    private void setupViews() {
        taskHintLayout = findViewById(R.id.taskHintLayout);
        layoutParent = findViewById(R.id.layout_parent);
        layoutEdit = findViewById(R.id.layout_edit);
        layoutTop = findViewById(R.id.layout_top);
        btnClose = findViewById(R.id.btn_close);
        btnShare = findViewById(R.id.btn_share);
        btnAction = findViewById(R.id.btn_send);
        btnSend = findViewById(R.id.send_btn);
        tvShopName = findViewById(R.id.tv_live_title);
        tvCount = findViewById(R.id.tv_live_count);
        ivHead = findViewById(R.id.iv_head);
        iv_head_wrap = findViewById(R.id.iv_head_wrap);
        iv_introduce = findViewById(R.id.iv_introduce);
        edtSend = findViewById(R.id.edt_text);
        layoutProgress = findViewById(R.id.layout_progress);
        tvProgress = findViewById(R.id.tv_progress);
        closeTime = findViewById(R.id.closeTime);
        tvLikeNumber = findViewById(R.id.tv_good_number);
        buyNumber = findViewById(R.id.buyNumber);
        btnHeart = findViewById(R.id.btn_heart);
        flutteringLayout = findViewById(R.id.flutteringLayout);
        // Tapping the header hides the introduce image and opens the shop through the host
        // callback, which stays registered.
        layoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIntroduceViewVisible(false);
                if (LiveModule.getInstance().shopCallback != null) {
                    LiveModule.getInstance().shopCallback.invokeAndKeepAlive("");
                }
            }
        });
        // The keyboard action key sends the text; sendMessae always returns true, so the event is
        // consumed.
        edtSend.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return sendMessae();
            }
        });
        edtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSend.setFocusableInTouchMode(true);
                edtSend.isFocused();
            }
        });
        // One handler, onClick, serves all these buttons and tells them apart by view identity.
        btnSend.setOnClickListener(this);
        recyclerViewMsg = findViewById(R.id.layout_text);
        bottomView = findViewById(R.id.bottom_view);
        // The bottom spacers start invisible; only their height is used, to lift the input bar
        // above the keyboard.
        bottomView.setVisibility(View.INVISIBLE);
        bottomView1 = findViewById(R.id.bottom_view1);
        if (bottomView1 != null) {
            bottomView1.setVisibility(View.INVISIBLE);
        }
        btnAction.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnHeart.setOnClickListener(this);
        initRecyclerView();
        initLayoutSuccess();
        initLayoutDialog();
        initViews();
        mSv = findViewById(R.id.sv);
        mLl = findViewById(R.id.ll);


        // Touch is consumed so the user cannot scroll the notice strip; MarqueeHelper moves it in
        // code.
        mSv.setOnTouchListener(new View.OnTouchListener() {  //触屏事件返回true，让ScrollView不能再滚动，但是我们可以主动去控制
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        marqueeHelper = new MarqueeHelper(this, taskHintLayout, mSv, mLl);

    }

    private HorizontalScrollView mSv;
    private LinearLayout mLl;

    private void initRecyclerView() {
        recyclerViewMsg.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMsg.setAdapter(adapter);
        recyclerViewMsg.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each row gets a 3 dp gap on the right and below, and only the first row gets one
                // on top.
                int gapTipHeight = CommonKit.dpToPx(LiveBaseActivity.this, 3);
                outRect.left = 0;
                outRect.right = gapTipHeight;
                outRect.bottom = gapTipHeight;
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = gapTipHeight;
                }
            }
        });
        ViewTools.closeAnimator(recyclerViewMsg);
        // The adapter now holds the same list object that addDanMuItem and getDanmuList change.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /*
    弹幕添加item
     */
    private void addDanMuItem(DanmuMsg danmuMsg) {
        // Appends one chat row, refreshes the whole list and scrolls to the newest item.
        items.add(danmuMsg);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        recyclerViewMsg.scrollToPosition(adapter.getItemCount() - 1);
    }

    // sendMessae 发送消息
    private Boolean sendMessae() {
        // Guests are sent to login and nothing is posted. Otherwise non-blank text is prefixed
        // with the nickname, for example "A" and "hi" give "A：hi", and its message type follows
        // the subclass.
        Log.d(TAG, "主播发送消息----SOCK发送消息entry---sendMessae");
        if (!LiveModule.getInstance().hasLogin) {
            Log.d(TAG, "主播发送消息----SOCK发送消息entry---BREAK nologin");
            showLoginPage();
            return true;
        }
        String text = edtSend.getText().toString();
        if (CommonKit.notBlank(text)) {
            text = LiveModule.getInstance().userInfo.getNickname() + "：" + text;
            if (this instanceof PushLiveActivity) {
                //主播
                sendMessage(new DanmuMsg(DanmuMsg.MSG_TYPE_ZHUBO_MSG, text));
            } else if (this instanceof PushHelperLiveActivity) {
                //客服
                sendMessage(new DanmuMsg(DanmuMsg.MSG_TYPE_HELPER, text));
            } else {
                // 普通消息
                sendMessage(new DanmuMsg(DanmuMsg.MSG_TYPE_NORMAL_MSG, text));
            }
        } else {
            Log.d("LOG", "主播发送消息----SOCK发送消息entry---BREAK NOMSG" + text);
        }
        // The input is cleared and the keyboard closed even when the text was blank.
        edtSend.setText("");
        UIKit.closeInput(this, edtSend);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The action and heart buttons need login; share and close work for guests too.
        if (v == btnAction) {
            if (!LiveModule.getInstance().hasLogin) {
                showLoginPage();
                return;
            }
            onActionClick();
        } else if (v == btnSend) {

            sendMessae();
        } else if (v == btnClose) {
            onCloseClick();
        } else if (v == btnShare) {
            if (LiveModule.getInstance().shareCallback != null) {
                LiveModule.getInstance().shareCallback.invokeAndKeepAlive(new JSONObject());
            }
        } else if (v == btnHeart) {
            if (!LiveModule.getInstance().hasLogin) {
                this.showLoginPage();
                return;
            }
            flutteringLayout.addHeart();
            like();
        }
    }

    /**
     * Closing with code 1000 makes the listener skip its reconnect, and the heartbeat and
     * reconnect timers stop. The reply timeout is left running; setStatusLiveOver cancels it as
     * well.
     */
    public void closeWebSocket() {
        if (webSocket != null) {
            webSocket.close(1000, "正常关闭");
            webSocket = null;
        }
        socketHeadDanceDispose();
        reconnectionSocketDispose();
    }

    /**
     * 直播结束后调用
     */
    public void setStatusLiveOver() {
      // Used when the live ends, so the socket stays closed and no timer restarts it.
      closeWebSocket();
      countdownDisposable();
    }

    @Override
    protected void onDestroy() {
        // Queued handler work is removed and the handler cleared before the socket is closed, so
        // close callbacks cannot post back into this page.
        super.onDestroy();
        context = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        Log.d(TAG, "主播发送消息----SOCK关闭----onDestroy");
        closeWebSocket();
    }

    /**
     * An entry message also refreshes the viewer count before it is shown.
     */
    public void onDanMuMessage(DanmuMsg danmuMsg) {
        if (danmuMsg == null) {
            return;
        }
        if (danmuMsg.getMsgType() == DanmuMsg.MSG_TYPE_ENTRY) {
            getRoomNumber();
        }
        addDanMuItem(danmuMsg);
    }

    /**
     * Player events: the first two codes show the disconnect state and ask the subclass to play
     * again; 2001, logged as connect success, hides it; the listed error codes show a dialog.
     */
    @Override
    public void onPlayEvent(int errorCode, Bundle bundle) {
        Log.e("onPlayEvent", "tengxun-live onPlayEvent -》  errorCode:" + errorCode + " bundle " + bundle.toString());
        if (errorCode == -2301 || errorCode == 2103) {
            showDisconnectCall();
            showDisconnect();
            play();
        } else if (errorCode == -2303) {
            showErrorDialog("播放文件不存在");
        } else if (errorCode == -2304) {
            showErrorDialog("H265 解码失败");
        } else if (errorCode == -2305) {
            showErrorDialog("HLS 解码 key 获取失败");
        } else if (errorCode == -2306) {
            showErrorDialog("获取点播文件信息失败");
        } else if (errorCode == 2001) {
            Log.d(WEBSOCKET, " dismissDisconnectCall  PLAY_EVT_CONNECT_SUCC ");
            dismissDisconnectCall();
            dismissDisconnect();
        }
    }
    /**
     * Pusher events: device and encoder failures show a dialog, -1307 shows the disconnect state
     * and calls play(), 1007 hides it, and 1001 shows a start toast.
     */
    @Override
    public void onPushEvent(int errorCode, Bundle bundle) {
        Log.e("onPushEvent", "tengxun-live-onPushEvent -》errorCode:" + errorCode + " bundle " + bundle.toString());
        if (errorCode == -1301) {
            showErrorDialog("打开摄像头失败");
        } else if (errorCode == -1302) {
            showErrorDialog("打开麦克风失败");
        } else if (errorCode == -1303) {
            showErrorDialog("视频编码失败");
        } else if (errorCode == -1304) {
            showErrorDialog("音频编码失败");
        } else if (errorCode == -1305) {
            showErrorDialog("不支持的视频分辨率");
        } else if (errorCode == -1306) {
            showErrorDialog("不支持的音频采样率");
        } else if (errorCode == -1307) {
            //当推流失败时，
                showDisconnect();
                play();
        } else if (errorCode == -1308) {
            showErrorDialog("开始录屏失败，可能是被用户拒绝了");
        } else if (errorCode == -1309) {
            showErrorDialog("录屏失败，不支持的 Android 系统版本，需要5.0以上的系统");
        } else if (errorCode == 1007) {
            dismissDisconnect();
        } else if (errorCode == 1001) {
            UIKit.showToast(this, "开始直播");
        }
    }

    /**
     * A single-button dialog with no click action; the dialog listener hides it.
     */
    protected void showErrorDialog(String errorMsg) {
        showDialog("错误", errorMsg, "知道了", null);
    }
    @Override
    public void onNetStatus(Bundle status) {
        Log.i("LiveBaseActivity", "onNetStatus: " + status.toString());
    }
    /**
     * Fills the header with the shop picture and room name, and resets the viewer text to zero
     * until getRoomNumber updates it.
     */
    private void getShopInfo() {
        ApiManager.getApi().getShopInfo(LiveModule.getInstance().shopId, LiveModule.getInstance().shopUserId).enqueue(new NewHttpCallback<LYShopInfo>() {
            @Override
            public void onResponse(HttpData<LYShopInfo> result, Call<HttpData<LYShopInfo>> call) {
                LYShopInfo shopInfo = result.getData();
                UIKit.glideLoad(LiveBaseActivity.this, shopInfo.getShopPictureUrl(), ivHead);
                iv_head_wrap.setVisibility(View.VISIBLE);
                tvShopName.setText(shopInfo.liveRoomName);
                tvCount.setText("0人正在观看");
            }

            @Override
            public void onFinal() {
                super.onFinal();
                dismissProgress();
            }
        });
    }

    protected void getLikeNumber() {
        ApiManager.getApi().getLikeNum(LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onResponse(HttpData<JSONObject> result, Call<HttpData<JSONObject>> call) {
                JSONObject data = result.getData();
                if (data != null) {
                    // The response carries the count in "size" and whether this user liked in
                    // "flag".
                    long likeCount = data.getLong("size");
                    boolean flag = data.getBoolean("flag");
                    setLikeNumber(likeCount + "", flag);
                }
            }
        });
    }

    /**
     * Shows counts above 1000 in thousands with two truncated decimals, for example 12345 gives
     * "12.34k" and 1001 gives "1.00k". likeNumber must be a decimal number string or parseLong
     * throws.
     */
    protected void setLikeNumber(String likeNumber, Boolean selected) {
        //点赞 为数字
        Long likeCount = Long.parseLong(likeNumber);
        String text = likeCount + "";
        if (likeCount > 1000) {//大于1000 显示 k
            text = text.substring(0, text.length() - 3) + "." + text.substring(text.length() - 3, text.length() - 1) + "k";
        }
        tvLikeNumber.setText(text);
    }

    /**
     * Reports one like to the server; the result is not used, and the count is updated later by a
     * socket like event.
     */
    private void like() {
        ApiManager.getApi().like(LiveModule.getInstance().userId, LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<JSONObject>() {
            @Override
            public void onFinal() {
                super.onFinal();
            }

            @Override
            public void onResponse(HttpData<JSONObject> result, Call<HttpData<JSONObject>> call) {

            }
        });
    }

    /**
     * Appends the "人正在观看" suffix to the raw count from the server.
     */
    public void setLookNum(String count) {
        if (tvCount != null) {
            tvCount.setText(count + "人正在观看");
        }
    }

    private void getRoomNumber() {
        ApiManager.getApi().getRoomNum(LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<String>() {
            @Override
            public void onResponse(HttpData<String> result, Call<HttpData<String>> call) {
                //add viewerNumber
                setLookNum(result.getData());
            }
        });
    }

    /**
     * Callback types: goodsCallback fires once after the next goods load, connectCallback after
     * each load started by a socket open.
     */
    public interface HttpCall {
        void success();

        void error();
    }

    public interface LYCallback {
        void success();
    }

    private LYCallback connectCallback;

    LYCallback goodsCallback;

    public LYCallback getGoodsCallback() {
        return goodsCallback;
    }

    public void setConnectCallback(LYCallback callback) {
        this.connectCallback = callback;
    }

    public void setGoodsCallback(LYCallback goodsCallback) {
        this.goodsCallback = goodsCallback;
    }

    /**
     * Clears the shared goods data, then reloads and regroups it through DataHelper.assemblyData.
     * goodsCallback is one-shot and is cleared after it runs; connectCallback fires only for type
     * 1, after goodsCallback.
     */
    public void getStoreList(int type,boolean loading) {
        if (loading){
            LoadingDialogManager.getInstance().setContent("加载中...").showDialog();
        }

        JSONObject object = new JSONObject();
        object.put("liveRoomId", LiveModule.getInstance().roomId);
        DataHelper.getInstance().clear();
        ApiManager.getApi().queryGoodsByRoomId(LiveModule.getInstance().roomId).enqueue(new NewHttpCallback<List<LYGoods>>() {

            @Override
            public void onFinal() {
                super.onFinal();
                LoadingDialogManager.getInstance().dismiss();
            }

            @Override
            public void onResponse(HttpData<List<LYGoods>> result, Call<HttpData<List<LYGoods>>> call) {
                // With a null result the lists stay empty and neither callback fires.
                if (result != null) {
                    DataHelper.getInstance().assemblyData(result.getData());
                } else {
                    dismissProgress();
                    return;
                }
                dismissProgress();
                if (goodsCallback != null) {
                    goodsCallback.success();
                    setGoodsCallback(null);
                }
                // 要在 goodsCallback 调用后 调用
                if (type == 1 && connectCallback != null) {
                    connectCallback.success();
                }
            }
        });
    }

    /**
     * Reload started by the user, with a loading dialog and type 0, so connectCallback is not
     * fired.
     */
    public void refreshStoreData() {
        getStoreList(0,true);
    }

    private ConstraintLayout layoutSuccess;

    private TextView tvStatus;
    private TextView tvUserName;
    private ImageView ivSuccess;

    /**
     * Finds the views of the sale-success banner that showSuccess fills.
     */
    private void initLayoutSuccess() {
        layoutSuccess = findViewById(R.id.layout_success);
        tvStatus = findViewById(R.id.tv_success_status);
        tvUserName = findViewById(R.id.tv_success_username);
        ivSuccess = findViewById(R.id.iv_success);
    }

    /**
     * Shows the sale banner for five seconds. Types other than the two matched keep the previous
     * status text.
     */
    public void showSuccess(String userName, String type) {
        layoutSuccess.setVisibility(View.VISIBLE);
        if ("SECKILLCOMMODITY".equalsIgnoreCase(type)) {
            tvStatus.setText("秒杀成功");
        } else if ("AUCTIONCOMMODITY".equalsIgnoreCase(type)) {
            tvStatus.setText("竞拍成功");
        }
        tvUserName.setText(userName);

        // The background thread only sleeps; the hide runs on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSuccess();
                    }
                });
            }
        }).start();
    }

    public void hideSuccess() {
        layoutSuccess.setVisibility(View.GONE);
    }

    private View layoutDialog;
    private Button btnOk;
    private Button btnCancel;
    private TextView tvDialogTitle;
    private TextView tvDialogMessage;
    private View dialogLine;

    /**
     * The dialog is a view inside the layout, not a window; both buttons go through
     * dialogClickListener.
     */
    private void initLayoutDialog() {
        layoutDialog = findViewById(R.id.layout_dialog);
        btnOk = findViewById(R.id.dialog_btn2);
        btnCancel = findViewById(R.id.dialog_btn1);
        tvDialogTitle = findViewById(R.id.dialog_title);
        tvDialogMessage = findViewById(R.id.dialog_msg);
        dialogLine = findViewById(R.id.dialog_line);
        btnOk.setOnClickListener(dialogClickListener);
        btnCancel.setOnClickListener(dialogClickListener);
    }

    protected void showDialog(String title, String message, String okText, View.OnClickListener listener) {
        showDialog(title, message, okText, null, listener, null);
    }

    private View.OnClickListener okClickListener;
    private View.OnClickListener cancelClickListener;
    /**
     * Runs the stored listener for the clicked button, then always hides the dialog.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnOk) {
                if (okClickListener != null) {
                    okClickListener.onClick(v);
                }
            } else if (v == btnCancel) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
            }
            dismissDialog();
        }
    };

    /**
     * Blank title and message become empty strings. A blank cancelText gives a single-button
     * dialog. Nothing is shown once the activity is finishing or destroyed, or when the layout has
     * no dialog view.
     */
    protected void showDialog(String title, String message, String okText, String cancelText, View.OnClickListener okClick, View.OnClickListener cancelClick) {
        if (CommonKit.isBlank(title)) {
            title = "";
        }
        if (CommonKit.isBlank(message)) {
            message = "";
        }
        if (isFinishing() || isDestroyed() || layoutDialog == null) {
            return;
        }
        if (CommonKit.isBlank(cancelText)) {
            dialogLine.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        } else {
            dialogLine.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        }
        tvDialogMessage.setText(message);
        tvDialogTitle.setText(title);
        btnOk.setText(okText);
        // Each call replaces both stored listeners, so a null cancel listener clears the one from
        // an earlier dialog.
        this.okClickListener = okClick;
        this.cancelClickListener = cancelClick;
        layoutDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Skipped while finishing or destroyed, so no view is touched during teardown.
     */
    protected void dismissDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (layoutDialog != null) {
            layoutDialog.setVisibility(View.GONE);
        }
    }

    /////////////断网处理//////////////////////
    IOSLoadingDialog iosLoadingDialog = new IOSLoadingDialog().setOnTouchOutside(true);

    /**
     * Empty hooks called from onPlayEvent.
     */
    void showDisconnectCall() {
    }

    void dismissDisconnectCall() {

    }

    /**
     * Pushing screens show a loading dialog fragment, at most one at a time; other screens show
     * the disconnect image, found lazily because some layouts may not have it.
     */
    protected void showDisconnect() {
        if (isPushOrHelper()) {
            Log.d("LiveBaseXXX", "dismissDiscshowDisconnectgFragmentShowing(iosLoadingDialog) = "
                    + isDialogFragmentShowing(iosLoadingDialog));
            if (!isDialogFragmentShowing(iosLoadingDialog))
                iosLoadingDialog.show(getFragmentManager(), "iosLoadingDialog");
            return;
        }
        if (disconnectView == null) {
            disconnectView = findViewById(R.id.iv_disconnect);
        }

        if (disconnectView != null) {
            disconnectView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * True only when the fragment's dialog exists and is on screen.
     */
    public boolean isDialogFragmentShowing(DialogFragment dialogFragment) {
        return (dialogFragment != null && dialogFragment.getDialog() != null
                && dialogFragment.getDialog().isShowing());
    }


    /**
     * Hides whichever disconnect indicator is present; both checks tolerate the one that was never
     * shown.
     */
    protected void dismissDisconnect() {
        if (disconnectView != null) {
            disconnectView.setVisibility(View.GONE);
        }

        Log.d("LiveBaseXXX", "dismissDisconnect = isDialogFragmentShowing(iosLoadingDialog) = "
                + isDialogFragmentShowing(iosLoadingDialog));
        if (isDialogFragmentShowing(iosLoadingDialog)) {
            iosLoadingDialog.dismiss();
        }
    }

    /**
     * Subclass hooks: release player or pusher resources, restart playback after a failure, and
     * handle unmatched server events.
     */
    abstract void onRelease();

    abstract void play();

    abstract void onReceiveOtherMsg(GoodsEvent goodsEvent);

    /**
     * Hides the loading overlay; several HTTP callbacks call it when they finish.
     */
    public void dismissProgress() {
        layoutProgress.setVisibility(View.GONE);
    }

    public void play(TXLivePlayer livePlayer, String playUrl) {
        if (livePlayer.isPlaying()) {
            livePlayer.stopPlay(true);
        }
        if (playUrl.contains(".flv")) {
            livePlayer.startPlay(playUrl, TXLivePlayer.PLAY_TYPE_LIVE_FLV); // / 播放旁路直播：FLV TXLivePlayer.PLAY_TYPE_LIVE_FLV
        } else if (playUrl.startsWith("rtmp")) {
            livePlayer.startPlay(playUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP); // / 播放旁路直播：RTMP TXLivePlayer.PLAY_TYPE_LIVE_RTMP
        } else if (playUrl.contains(".m3u8")) {
            livePlayer.startPlay(playUrl, TXLivePlayer.PLAY_TYPE_VOD_HLS); // / HLS （m3u8） TXLivePlayer.PLAY_TYPE_VOD_HLS
        }
    }

    /*
     * socket 回调：连接成功后开启心跳并请求数据，断开或失败时进入重连
     */
    private class MyWebSocketListener extends WebSocketListener {
        /**
         * Inner class: it reads and writes the activity fields directly, and the weak reference is
         * used for the destroyed check and for storing the socket.
         */
        private WeakReference<LiveBaseActivity> weak;

        public MyWebSocketListener(LiveBaseActivity activity) {
            this.weak = new WeakReference<>(activity);
        }

        @Override
        public void onOpen(WebSocket socket, okhttp3.Response response) {
            // A socket that opens after the page left, or after another replaced it, is closed.
            if (webSocketListener != this || !canExecute()) {
                // Stale or late sockets are closed with code 1000 so that their close callbacks do
                // not start a reconnect.
                socket.close(1000, "正常关闭");
                return;
            }
            // A fresh connection clears the missed-heartbeat count.
            countRetry = 0;
            Log.w(WEBSOCKET, "webSocket onOpen");
            Log.w(WEBSOCKET, "主播发送消息----SOCK创建成功---onOpen");
            // Only now does the activity own the socket that heartbeats and closeWebSocket use.
            weak.get().webSocket = socket;
            isConnection.set(true);
            isWSInitializing.set(false);
            // Order: the heartbeat starts and the reconnect loop stops, then the like count,
            // goods, chat history and the disconnect indicator are refreshed on the main thread.
            socketHeadDance();
            reconnectionSocketDispose();
            sendHandlerCode(HANDLER_MSG_LIKE_NUM);
            sendHandlerCode(HANDLE_MSG_GETLIST);
            sendHandlerCode(HANDLE_MSG_GETDANMU);
            sendHandlerCode(HANDLE_MSG_CONNECTED);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            Log.w(WEBSOCKET, "webSocket onMessage text : " + text);
            // Text frames are handed to the main thread; if the page is gone, the null handler
            // drops them.
            Message message = new Message();
            message.what = HANDLER_MSG_RECEIVE;
            message.obj = text;
            sendHandlerMessage(message);
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            Log.w(WEBSOCKET, "webSocket onMessage bytes");
            if (!canExecute()) {
                return;
            }
            // Binary frames are decoded as UTF-8 and handled like text frames.
            String text = bytes.utf8();
            Message message = new Message();
            message.what = HANDLER_MSG_RECEIVE;
            message.obj = text;
            sendHandlerMessage(message);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // A replaced socket's end must not touch the state of the current one.
            if (webSocketListener != this) return;
            Log.w(WEBSOCKET, "主播发送消息----SOCK关闭中---onClosing");
            Log.w(WEBSOCKET, "webSocket onClosing code: " + code + " reason: " + reason);
            // Clearing the flag stops the heartbeat filter from sending any more.
            isConnection.set(false);
            // Code 1000 is the normal close used by closeWebSocket and stale sockets; any other
            // code starts the reconnect loop.
            if (code != 1000) {
                reconnectionSocket();
            }
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            // The same stale-listener and close-code rules apply when the close has finished.
            if (webSocketListener != this) return;
            Log.w(WEBSOCKET, "主播发送消息----SOCK关闭成功---onClosed");
            Log.w(WEBSOCKET, "webSocket onClosed code: " + code + " reason: " + reason);
            isConnection.set(false);
            if (code != 1000) {
                reconnectionSocket();
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, okhttp3.Response response) {
            // A failure of a replaced socket, or after the page is destroyed, is ignored.
            if (webSocketListener != this || !canExecute()) return;
            Log.w(WEBSOCKET, "主播发送消息----SOCK异常准备重连---onFailure " + t.getMessage());
            isConnection.set(false);
            // Clears the initializing flag too, so updateLoginStatus is no longer blocked after a
            // failed first connection.
            isWSInitializing.set(false);
            reconnectionSocket();
        }

        /**
         * Same liveness check as MyHandler: the activity must still be referenced and not
         * destroyed.
         */
        boolean canExecute() {
            return weak != null && weak.get() != null && !weak.get().isDestroyed();
        }
    }


}

/*
 * Runs the viewer page end to end. Each test starts BackendServer from seed.json and creates
 * LiveComponent with type 1 through PluginHost, then shows it. The test then drives the resulting
 * PullLiveActivity through its views, its static handler and REST calls or extra socket peers sent
 * to the server. It checks texts, visibility, list items and the events sent to the host. Answers
 * and socket messages arrive on other threads, so checks poll with until, which advances the
 * Robolectric main looper between tries. Two tests use MockWebServer with a custom dispatcher
 * instead, and one replaces the RxJava computation scheduler to control heartbeat timing.
 */
package com.fentezo.uniapp.live;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fentezo.stubs.server.BackendServer;
import com.fentezo.uniapp.common.weight.MarqueeBean;
import com.fentezo.uniapp.example.PluginHost;
import com.fentezo.uniapp.live.adapter.danmus.ChuJiaBinder;
import com.fentezo.uniapp.live.adapter.danmus.CommonBinder;
import com.fentezo.uniapp.live.adapter.danmus.PushBinder;
import com.fentezo.uniapp.live.adapter.danmus.PushHelperBinder;
import com.fentezo.uniapp.live.adapter.danmus.WelcomeBinder;
import com.fentezo.uniapp.model.DanmuMsg;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.dialog.VVDialog;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.rtmp.TXLivePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;

/** The viewer page (issue 7) as the host joins it: LiveComponent with type 1 against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViewerPageTest {
    /**
     * This client serves only the test's own REST calls and peer sockets, separate from the page's
     * client.
     */
    final OkHttpClient http = new OkHttpClient();
    BackendServer server;
    String host;
    PluginHost plugin;
    WXComponent live;
    PullLiveActivity page;

    @After
    public void tearDown() throws Exception {
        // The page is destroyed first so its socket closes. The wait for a people count of 0 in
        // room 501 then makes sure the server saw that close before shutdown.
        if (live != null) live.onActivityDestroy();
        if (server != null) {
            until(() -> api("POST", "/api/front/webSocket/peopleNum/501", "{}").contains("\"data\":\"0\""));
            server.shutdown();
        }
        // This undoes the TestScheduler hook so later tests use real schedulers.
        RxJavaPlugins.reset();
    }

    void serve(long likes) throws Exception {
        // The seed is parsed from disk, and only room.likes is replaced before the server starts
        // on a free port (0).
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
        seed.getJSONObject("room").put("likes", likes);
        server = BackendServer.start(new ByteArrayInputStream(seed.toJSONString().getBytes("UTF-8")), 0);
        host = server.url();
    }

    JSONObject options(String user, String nick, String playUrl) {
        JSONObject o = new JSONObject();
        o.put("uuid", "0b9e2c1a-4d6f-4a3e-9c1d-7e2f5a6b8c90");
        // With a null user, the token becomes tk-null by string concatenation, hasLogin is false
        // and userId is null.
        o.put("DF-SHOP-TOKEN", "tk-" + user);
        o.put("hasLogin", user != null);
        o.put("userId", user);
        o.put("userInfo", new JSONObject().fluentPut("nickname", nick));
        o.put("roomId", "501");
        o.put("shopId", "7");
        o.put("shopUserId", "1001");
        // A blank playUrl makes the page skip playback.
        o.put("playUrl", playUrl);
        o.put("host", host);
        return o;
    }

    void open(JSONObject options) throws Exception {
        plugin = PluginHost.start();
        // Type 1 gives the viewer page, which the cast to PullLiveActivity below relies on.
        live = plugin.create("LiveComponent", "live", new JSONObject().fluentPut("options", options).fluentPut("type", 1));
        plugin.call("live", "show");
        page = (PullLiveActivity) LiveBaseActivity.getInstance();
        // isConnection turns true once the page's socket is up, and later steps rely on that.
        until(() -> page.isConnection.get());
    }

    /** Opens, then waits for the page's own welcome to come back and for all its API answers. */
    void open(String user, String nick) throws Exception {
        open(options(user, nick, "rtmp://127.0.0.1/live/501"));
        // The page's own welcome line, as 1.欢迎 plus the nickname plus 进入直播间, must be the newest
        // item before the test proceeds.
        until(() -> page.items.size() > 0 && page.items.get(page.items.size() - 1).toString().equals("1.欢迎" + nick + "进入直播间"));
        quiet();
    }

    /** API answers come unordered: waits until no call runs and every answer was handled. */
    void quiet() throws Exception {
        Object h = Proxy.getInvocationHandler(ApiManager.getApi());
        // The Retrofit instance is read from the proxy handler's this$0 field to reach the OkHttp
        // dispatcher the page's API calls run on.
        okhttp3.Dispatcher d = ((OkHttpClient) ((Retrofit) field(h, h.getClass(), "this$0")).callFactory()).dispatcher();
        // The count is checked both before and after idling, because handling an answer on the
        // main thread can queue a new call.
        until(() -> d.runningCallsCount() + d.queuedCallsCount() == 0 && idle(0) && d.runningCallsCount() + d.queuedCallsCount() == 0);
    }

    static boolean idle(long ms) {
        // This always returns true so it can sit inside an until condition joined with &&.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    static void until(Callable<Boolean> c) throws Exception {
        // Up to 400 tries, each with 25 ms of looper time and 25 ms of real sleep, so about 10 s
        // of real waiting before failing.
        for (int i = 0; i < 400; i++) {
            idle(25);
            if (c.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    String api(String method, String path, String body) throws Exception {
        // A body is sent with every method, and the response is closed by try-with-resources after
        // its text is read.
        RequestBody b = RequestBody.create(MediaType.parse("application/json"), body);
        try (Response r = http.newCall(new Request.Builder().url(host + path).method(method, b).build()).execute()) {
            return r.body().string();
        }
    }

    WebSocket peer(String path) {
        // The URL is the host with http turned into ws, followed by the room 501 socket path and
        // the given user segment. The listener ignores everything.
        return http.newWebSocket(new Request.Builder().url(host.replace("http", "ws") + "/api/webSocket/501/" + path).build(), new WebSocketListener() {});
    }

    void event(String json) throws Exception {
        // The argument is placed as the value of webSocketTypeEnum. For example,
        // "LIVE_NOTICE","liveNoticeList":[] becomes
        // {"webSocketTypeEnum":"LIVE_NOTICE","liveNoticeList":[]}.
        api("POST", "/operator/event/501", "{\"webSocketTypeEnum\":" + json + "}");
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    int count(String line) {
        int n = 0;
        // Lines are compared by the items' toString, so the count is of exact text matches.
        for (Object o : page.items) n += line.equals(o.toString()) ? 1 : 0;
        return n;
    }

    int events(String type) {
        int n = 0;
        for (JSONObject o : plugin.out) n += type.equals(o.get("event")) ? 1 : 0;
        return n;
    }

    static Object field(Object o, Class<?> k, String name) throws Exception {
        // getDeclaredField only finds fields declared on k itself, so callers pass the declaring
        // class, such as LiveBaseActivity for webSocket.
        Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    TXLivePlayer player() throws Exception {
        return (TXLivePlayer) field(page, PullLiveActivity.class, "mLivePlayer");
    }

    Object socket() throws Exception {
        return field(page, LiveBaseActivity.class, "webSocket");
    }

    void slide(int progress) {
        SeekBar s = page.findViewById(R.id.seebkar_miao);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to act
        // as the finger lifting at that progress.
        s.setProgress(progress);
        ((ShadowSeekBar) Shadow.extract(s)).getOnSeekBarChangeListener().onStopTrackingTouch(s);
    }

    String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string means the latest dialog is not a showing VVDialog, which lets callers
        // poll with !isEmpty().
        return d instanceof VVDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString() : "";
    }

    void confirm() {
        // This clicks dialog_btn1 of the latest dialog, the confirming choice in the tests below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
    }

    void tap(int... ids) {
        for (int id : ids) page.findViewById(id).performClick();
    }

    void typeAndSend(String s) {
        ((EditText) page.findViewById(R.id.edt_text)).setText(s);
        tap(R.id.send_btn);
    }

    Class<?> binder(int i) {
        // This returns the binder class registered for the item's view type, so tests can check
        // which layout a line uses.
        return page.adapter.getTypePool().getItemViewBinder(page.adapter.getItemViewType(i)).getClass();
    }

    // ---- jobs

    @Test
    public void pageShowsStreamHeaderLikesCartAndNotices() throws Exception {
        // The seed's likes are set to 999, so the two heart taps below show 1000 and then 1.00k.
        serve(999);
        open("2001", "买家小王");
        assertTrue(player().isPlaying());
        until(() -> text(R.id.tv_live_title).equals("林记今晚上新") && text(R.id.tv_live_count).equals("1人正在观看")
                && text(R.id.tv_good_number).equals("999") && text(R.id.buyNumber).equals("2")
                && ((ImageView) page.findViewById(R.id.iv_head)).getDrawable() != null);
        assertTrue(shown(R.id.iv_head_wrap) && shown(R.id.buyNumber) && shown(R.id.taskHintLayout));
        assertEquals("今晚八点开拍，拍下请在24小时内付款", ((TextView) ((ViewGroup) page.findViewById(R.id.ll)).getChildAt(0)).getText().toString());
        // A second peer in the room raises the count to 2, and closing it brings the count back to
        // 1.
        WebSocket other = peer("2005/broadcastEquipment/x");
        until(() -> text(R.id.tv_live_count).equals("2人正在观看"));
        other.close(1000, null);
        until(() -> text(R.id.tv_live_count).equals("1人正在观看"));
        tap(R.id.btn_heart);
        // The flying heart view is added at once, before the like count comes back.
        assertTrue(((ViewGroup) page.findViewById(R.id.flutteringLayout)).getChildCount() > 0);
        until(() -> text(R.id.tv_good_number).equals("1000"));
        tap(R.id.btn_heart);
        until(() -> text(R.id.tv_good_number).equals("1.00k"));
    }

    @Test
    public void chatHistoryOnceWelcomeAndTypedChatWithItsBinder() throws Exception {
        serve(0);
        // Two identical history messages are posted before the page opens. The list must hold one
        // copy of that line, while the welcome line appears twice.
        for (int i = 0; i < 2; i++) api("POST", "/api/front/webSocket/message", "{\"liveRoomId\":\"501\",\"message\":\"3.买家小李：在吗\"}");
        open("2001", "买家小王");
        assertEquals(2, count("1.欢迎买家小王进入直播间"));
        assertEquals(1, count("3.买家小李：在吗"));
        assertEquals(1, count("4.店主小林：今晚新货上架，先看手镯"));
        typeAndSend("手镯多大");
        until(() -> count("3.买家小王：手镯多大") == 1);
        // The typed chat comes back as a type-3 line shown with CommonBinder, and the input box is
        // cleared.
        assertEquals(CommonBinder.class, binder(page.items.size() - 1));
        assertEquals("", text(R.id.edt_text));
    }

    @Test
    public void loggedOutHeartChatAndSliderAskLoginAndBlankUrlSaysSo() throws Exception {
        serve(0);
        // This is a guest with a blank play URL: a dialog reports it, nothing plays, and the
        // auction card still shows.
        open(options(null, null, ""));
        assertEquals("没有直播地址", dialog());
        assertFalse(player().isPlaying());
        until(() -> count("1.欢迎游客进入直播间") == 1 && shown(R.id.layout_miao));
        tap(R.id.btn_heart);
        typeAndSend("你好");
        tap(R.id.btn_send);
        slide(90);
        // The heart, the typed send, btn_send and the slider each ask for login, which makes four
        // login events. No buy count is shown for a guest.
        assertEquals(4, events("login"));
        assertFalse(shown(R.id.buyNumber));
    }

    @Test
    public void auctionCardBidsAsksTopBidderAndShowsDeals() throws Exception {
        serve(0);
        open("2001", "买家小王");
        // The seed's auction card shows ¥550 with a ¥50 step.
        until(() -> shown(R.id.layout_miao) && text(R.id.tv_price).equals("¥550"));
        assertEquals("翡翠手镯", text(R.id.tv_good_name));
        assertEquals("加价金额¥50/次", text(R.id.tv_new_price));
        assertEquals("目前最高出价", text(R.id.tv_price_type));
        // At 79 the slider springs back to 0 and no bid is added, so the seed's one bid remains.
        // At 80 a bid is placed and the price becomes ¥600.
        slide(79);
        until(() -> ((SeekBar) page.findViewById(R.id.seebkar_miao)).getProgress() == 0);
        assertEquals(1, server.state().getJSONArray("bids").size());
        slide(80);
        until(() -> text(R.id.tv_price).equals("¥600"));
        until(() -> "价格已提交".equals(ShadowToast.getTextOfLatestToast()));
        // The user already holds the top bid, so sliding asks before adding another ¥50.
        // Confirming raises the price to ¥650.
        slide(100);
        until(() -> !dialog().isEmpty());
        assertEquals("目前您的价格已是最高出价，是否再次加价¥50元?", dialog());
        confirm();
        until(() -> text(R.id.tv_price).equals("¥650"));
        quiet();
        api("POST", "/api/front/liveroomgoods/creatorLiveRoomGoodsOrder",
                "{\"liveRoomId\":\"501\",\"liveRoomGoodsId\":9002,\"orderSource\":\"LIVEAUCTIONORDER\"}");
        until(() -> shown(R.id.layout_success) && !shown(R.id.layout_miao));
        // The time is taken when the success card appears, to check below that the card stays up
        // for more than 4.5 s.
        long t = System.currentTimeMillis();
        assertEquals("竞拍成功", text(R.id.tv_success_status));
        assertEquals("买家小王", text(R.id.tv_success_username));
        api("POST", "/api/front/liveroomauctiongoodsoffer/create/AUCTIONCOMMODITY/501",
                "{\"liveRoomGoodsId\":9003,\"goodsOriginalPrice\":300,\"offerPrice\":10}");
        // A new auction card replaces the success view's partner card while the success card is
        // still showing.
        until(() -> shown(R.id.layout_miao) && text(R.id.tv_good_name).equals("南红手串") && text(R.id.tv_price).equals("¥300"));
        api("PUT", "/api/front/liveroomgoods/updateLiveRoomGoodsState/9003/501", "{}");
        until(() -> !shown(R.id.layout_miao));
        until(() -> !shown(R.id.layout_success));
        assertTrue(System.currentTimeMillis() - t > 4500);
    }

    @Test
    public void flashSaleCardCountsDownAndSlideBuys() throws Exception {
        serve(0);
        open("2001", "买家小王");
        // The seed's buy count is 2.
        until(() -> shown(R.id.layout_miao) && text(R.id.buyNumber).equals("2"));
        api("PUT", "/api/front/liveroomgoods/updateLiveRoomGoodsState/9002/501", "{}");
        until(() -> !shown(R.id.layout_miao));
        // An stime of 8419 s is 2 h 20 min 19 s. One or two seconds pass before it renders, so
        // 02:20:18 or 02:20:17 is shown.
        api("POST", "/api/front/liveroomauctiongoodsoffer/create/SECKILLCOMMODITY/501",
                "{\"liveRoomGoodsId\":9001,\"goodsOriginalPrice\":99,\"stime\":8419}");
        until(() -> shown(R.id.layout_miao) && text(R.id.tv_new_price).matches("02:20:1[78]"));
        assertEquals("和田玉平安扣", text(R.id.tv_good_name));
        assertEquals("秒杀价", text(R.id.tv_price_type));
        assertEquals("¥99", text(R.id.tv_price));
        assertEquals("向右滑动进行秒杀", text(R.id.tv_seek_hint));
        String before = text(R.id.tv_new_price);
        idle(1000);
        // substring(6) takes the seconds of HH:MM:SS, and one second of looper time must lower
        // them by 1.
        assertEquals(Integer.parseInt(before.substring(6)) - 1, Integer.parseInt(text(R.id.tv_new_price).substring(6)));
        // At 85 the slider buys, shows the success card and raises the buy count to 3.
        slide(85);
        until(() -> shown(R.id.layout_success) && !shown(R.id.layout_miao) && text(R.id.buyNumber).equals("3"));
        assertEquals("秒杀成功", text(R.id.tv_success_status));
        assertEquals("买家小王", text(R.id.tv_success_username));
    }

    @Test
    public void refusalsLeadToTheirPagesThroughOnNav() throws Exception {
        serve(0);
        open("2002", "买家小李");
        // Each user id is refused on the server, and confirming the refusal dialog must send onNav
        // with the paired page URL.
        String[][] cases = {{"2002", "/pages/becomeSeller/becomeSeller?source=live"}, {"2003", "/pages/myFineList/myFineList"},
                {"2004", "/pages/becomeSeller/becomeSellerIntegrate"}};
        for (String[] c : cases) {
            plugin.call("live", "updateOptions", options(c[0], "买家", "rtmp://127.0.0.1/live/501"));
            until(() -> shown(R.id.layout_miao) && page.isConnection.get());
            slide(90);
            until(() -> !dialog().isEmpty());
            confirm();
            assertTrue(plugin.out.toString().contains("\"url\":\"" + c[1] + "\""));
        }
        assertEquals(3, events("onNav"));
        // The refusals place no bid: only the seed's one bid remains.
        assertEquals(1, server.state().getJSONArray("bids").size());
    }

    @Test
    public void roomEventsShowOverlayNoticesAndClose() throws Exception {
        serve(0);
        open("2001", "买家小王");
        until(() -> shown(R.id.layout_miao));
        event("\"LIVE_SUSPEND\"");
        // A suspend shows the disconnect overlay and hides the chat and the auction card, and a
        // start reverses that.
        until(() -> shown(R.id.iv_disconnect) && shown(R.id.parentLayout) && !shown(R.id.layout_text) && !shown(R.id.layout_miao));
        event("\"LIVE_START\"");
        until(() -> !shown(R.id.iv_disconnect) && !shown(R.id.parentLayout) && shown(R.id.layout_text) && shown(R.id.layout_miao));
        event("\"LIVE_FINISH\"");
        // A finish keeps the overlay and hides the share button.
        until(() -> shown(R.id.iv_disconnect) && !shown(R.id.btn_share));
        event("\"LIVE_NOTICE\",\"liveNoticeList\":[]");
        // An empty notice list hides the notice bar, and a list with one notice shows it again.
        until(() -> !shown(R.id.taskHintLayout));
        event("\"LIVE_NOTICE\",\"liveNoticeList\":[{\"content\":\"今晚加场\",\"delayMillis\":100}]");
        until(() -> shown(R.id.taskHintLayout));
        ViewGroup ll = page.findViewById(R.id.ll);
        assertEquals("今晚加场", ((TextView) ll.getChildAt(0)).getText().toString());
        float x = ll.getX();
        idle(100);
        // With delayMillis 100, the notice row has moved left after 100 ms.
        assertTrue(ll.getX() < x);
        MarqueeBean notice = new MarqueeBean();
        notice.content = "今晚加场";
        page.marqueeHelper.setUpMarqueeTextView(null);
        page.findViewById(R.id.sv).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), 0);
        // These calls cover a null list and a container measured to width 0, and the test only
        // requires them to return.
        page.marqueeHelper.setUpMarqueeTextView(new ArrayList<>(Arrays.asList(notice)));
        page.marqueeHelper.setUpMarqueeTextView(null);
        idle(3000);
        api("POST", "/api/front/live/closeLiveRoom", "{\"liveRoomId\":\"501\"}");
        // Closing the room must release both the player and the socket.
        until(() -> player() == null && socket() == null);
    }

    @Test
    public void repeatLoginAsksAndLeaves() throws Exception {
        serve(0);
        // The same user is already connected from another device before the page opens.
        WebSocket first = peer("2001/broadcastEquipment/other-device");
        open("2001", "买家小王");
        until(() -> !dialog().isEmpty());
        assertTrue(dialog().startsWith("直播间只支持一方登录"));
        confirm();
        // Confirming the single-login dialog sends one back event and releases the player.
        assertEquals(1, events("back"));
        assertTrue(player() == null);
        first.close(1000, null);
    }

    @Test
    public void actionsFireEventsAndHostCallsReachThePage() throws Exception {
        serve(0);
        open("2001", "买家小王");
        // The four taps and the add callback must each produce the share, pay, shop and add events
        // exactly once. The close tap also opens the small-window question.
        tap(R.id.btn_share, R.id.btn_send, R.id.layout_top, R.id.btn_close);
        LiveModule.getInstance().addCallback.invoke("");
        for (String e : new String[]{"share", "pay", "shop", "add"}) assertEquals(e, 1, events(e));
        assertEquals("是否开启小窗继续观看直播？", dialog());
        assertEquals(0, events("back"));
        // Choosing to leave sends back, releases the player and socket, and starts no floating
        // service.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick(); // leave
        assertEquals(1, events("back"));
        assertTrue(player() == null && socket() == null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // A host-side back sends another back event, and onBackPress shows the same question
        // again.
        live.onActivityBack();
        assertEquals(2, events("back"));
        plugin.call("live", "onBackPress");
        assertEquals("是否开启小窗继续观看直播？", dialog());
    }

    @Test
    public void smallWindowAsksForOverlayPermissionThenStartsTheFloatingPlayer() throws Exception {
        serve(0);
        open("2001", "买家小王");
        plugin.call("live", "onBackPress");
        confirm(); // small window, overlay refused: the system's overlay settings open and the page stays
        // Robolectric does not allow overlays by default, so confirming opens the overlay settings
        // and playback goes on.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(player().isPlaying());
        assertEquals(0, events("back"));
        ShadowSettings.setCanDrawOverlays(true);
        tap(R.id.btn_close);
        confirm();
        // With overlays allowed, confirming starts FloatService with the play URL, sends back and
        // releases the page's player and socket.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), service.getComponent().getClassName());
        assertEquals("rtmp://127.0.0.1/live/501", service.getStringExtra(FloatService.TAG_URL));
        assertEquals(1, events("back"));
        assertTrue(player() == null && socket() == null);
    }

    @Test
    public void showAgainDestroysThePageShownBefore() throws Exception {
        serve(0);
        open("2001", "买家小王");
        PullLiveActivity first = page;
        plugin.call("live", "show");
        // A second show must destroy the first page, and the new instance must connect and play.
        assertTrue(first.isDestroyed());
        page = (PullLiveActivity) LiveBaseActivity.getInstance();
        until(() -> page.isConnection.get() && player().isPlaying());
    }

    @Test
    public void pauseResumeAndUpdateOptionsRebuildSocketOnlyForNewUrl() throws Exception {
        serve(0);
        open("2001", "买家小王");
        plugin.call("live", "freshDataLoadingHide");
        // freshDataLoadingHide pauses playback, and freshDataLoadingShow resumes it.
        assertFalse(player().isPlaying());
        plugin.call("live", "freshDataLoadingShow");
        assertTrue(player().isPlaying());
        quiet();
        Object socket = socket();
        plugin.call("live", "updateOptions", options("2001", "买家小王", ""));
        // The same user keeps the existing socket. A different user gets a new socket, since the
        // socket path includes the user.
        assertSame(socket, socket());
        plugin.call("live", "updateOptions", options("2005", "买家小陈", ""));
        until(() -> socket() != null && socket() != socket && page.isConnection.get());
        idle(500);
        assertTrue(page.isConnection.get());
        // The new user sees one viewer and no buy count.
        until(() -> text(R.id.tv_live_count).equals("1人正在观看") && text(R.id.buyNumber).equals(""));
        api("POST", "/api/front/webSocket/message", "{\"liveRoomId\":\"501\",\"message\":\"3.买家小陈：一次\"}");
        until(() -> count("3.买家小陈：一次") > 0);
        idle(500);
        // After half a second more the message is still there only once, so no second socket
        // delivered it again.
        assertEquals(1, count("3.买家小陈：一次"));
    }

    // ---- rules

    @Test
    public void likeTextPlayBranchesAndReceiveMsgSplitWithBinders() throws Exception {
        serve(0);
        open("2001", "买家小王");
        assertEquals(2, count("1.欢迎买家小王进入直播间"));
        // 1000 stays as is, 1001 shows 1.00k and 12345 shows 12.34k.
        String[][] likes = {{"1000", "1000"}, {"1001", "1.00k"}, {"12345", "12.34k"}};
        for (String[] l : likes) {
            page.setLikeNumber(l[0], false);
            assertEquals(l[1], text(R.id.tv_good_number));
        }
        final List<Integer> types = new ArrayList<>();
        // The subclass records the type each play call passes to startPlay.
        TXLivePlayer p = new TXLivePlayer(page) {
            @Override
            public int startPlay(String url, int type) {
                types.add(type);
                return super.startPlay(url, type);
            }
        };
        for (String u : new String[]{"rtmp://h/a.flv", "rtmp://h/a", "http://h/a.m3u8", "http://h/a.mp4"}) page.play(p, u);
        // .flv gives FLV, a bare rtmp URL gives RTMP and .m3u8 gives HLS. The .mp4 URL records no
        // type.
        assertEquals(Arrays.asList(TXLivePlayer.PLAY_TYPE_LIVE_FLV, TXLivePlayer.PLAY_TYPE_LIVE_RTMP, TXLivePlayer.PLAY_TYPE_VOD_HLS), types);
        int n = page.items.size();
        Handler h = LiveBaseActivity.handler;
        // What 200 stands for is not shown here. The people-count JSON sent with it updates the
        // viewer text to 7.
        h.obtainMessage(200, "{\"webSocketTypeEnum\":\"LIVEROOM_PEOPLENUM\",\"peopleNum\":7}").sendToTarget();
        idle(0);
        assertEquals("7人正在观看", text(R.id.tv_live_count));
        // Of these inputs, the heartbeat and the last three add no item. The six in between are
        // added in order.
        String[] in = {"{\"webSocketTypeEnum\":\"0\"}", "1.欢迎小李进入直播间", "3.小李：好", "4.店主：开拍", "10.小李出价¥600", "12.助理：稍等", "2.小李离开", "5.x", "纯文本", "3."};
        for (String s : in) h.obtainMessage(200, s).sendToTarget();
        idle(0);
        Class<?>[] want = {WelcomeBinder.class, CommonBinder.class, PushBinder.class, ChuJiaBinder.class, PushHelperBinder.class, CommonBinder.class};
        assertEquals(n + want.length, page.items.size());
        for (int i = 0; i < want.length; i++) {
            assertEquals(in[i + 1], page.items.get(n + i).toString());
            assertEquals(want[i], binder(n + i));
        }
        // List items are DanmuMsg objects whose toString is the raw line.
        assertEquals(DanmuMsg.class, page.items.get(n).getClass());
    }

    /** The REST answers of a backend whose room is empty. */
    static MockResponse emptyRoom(RecordedRequest r) {
        // The list endpoint gets an empty array, and every other path gets an object with size 0.
        return new MockResponse().setBody("{\"status\":1,\"code\":0,\"data\":"
                + (r.getPath().contains("queryByLiveRoomIdList") ? "[]}" : "{\"size\":0,\"flag\":false}}"));
    }

    @Test
    public void lostHeartbeatsAreCountedThenTheSocketReconnects() throws Exception {
        final TestScheduler clock = new TestScheduler();
        // Heartbeat timers on the computation scheduler now fire only when tick advances the
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        final AtomicInteger opens = new AtomicInteger(), beats = new AtomicInteger();
        MockWebServer silent = new MockWebServer();
        silent.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (!r.getPath().startsWith("/api/webSocket/")) return emptyRoom(r);
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket w, Response x) {
                        opens.incrementAndGet();
                    }

                    @Override
                    public void onMessage(WebSocket w, String text) {
                        // Only the first two heartbeats get a reply, and after that the server
                        // stays silent.
                        if (beats.incrementAndGet() <= 2) w.send("{\"webSocketTypeEnum\":\"0\"}");
                    }

                    @Override
                    public void onClosing(WebSocket w, int code, String why) {
                        w.close(1000, null);
                    }
                });
            }
        });
        silent.start(InetAddress.getByName("127.0.0.1"), 0);
        host = "http://127.0.0.1:" + silent.getPort();
        open(options("2001", "买家小王", ""));
        for (int i = 0; i < 2; i++) {
            // After 1 s and then 5 s, each heartbeat is answered and its countdown clears, so
            // countRetry stays 0.
            tick(clock, i == 0 ? 1 : 5);
            until(() -> page.countdownDisposable == null);
        }
        assertEquals(0, page.countRetry);
        // Nineteen unanswered seconds bring countRetry to 3 while still on the first socket.
        tick(clock, 19);
        assertEquals(3, page.countRetry);
        assertEquals(1, opens.get());
        tick(clock, 5);
        // Five more seconds open a second socket, and on connecting countRetry is reset to 0.
        until(() -> opens.get() == 2);
        until(() -> page.isConnection.get());
        assertEquals(0, page.countRetry);
        live.onActivityDestroy();
        // Clearing live keeps tearDown from destroying the page a second time. server is null
        // here, so tearDown's room wait is skipped.
        live = null;
        idle(0);
        silent.shutdown();
    }

    @Test
    public void aSocketThatOpensAfterThePageLeftIsClosed() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        final AtomicBoolean closed = new AtomicBoolean();
        MockWebServer slow = new MockWebServer();
        slow.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                if (!r.getPath().startsWith("/api/webSocket/")) return emptyRoom(r);
                // The socket upgrade is held back until the page has been destroyed.
                gate.await();
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onClosing(WebSocket w, int code, String why) {
                        closed.set(true);
                        w.close(1000, null);
                    }
                });
            }
        });
        slow.start(InetAddress.getByName("127.0.0.1"), 0);
        host = "http://127.0.0.1:" + slow.getPort();
        plugin = PluginHost.start();
        live = plugin.create("LiveComponent", "live", new JSONObject().fluentPut("options", options("2001", "买家小王", "")).fluentPut("type", 1));
        plugin.call("live", "show");
        live.onActivityDestroy();
        live = null;
        gate.countDown();
        // When the late socket finally opens, the client must close it, which the server sees as
        // onClosing.
        until(closed::get);
        slow.shutdown();
    }

    static void tick(TestScheduler clock, int seconds) {
        // Time moves in 100 ms steps, idling the looper after each, so main-thread work posted by
        // one tick runs before the next.
        for (int i = 0; i < seconds * 10; i++) {
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            idle(100);
        }
    }
}

/*
 * Boots the example plug-in host and a local backend server seeded from a JSON file, opens the
 * live component as anchor (type 0) or assistant (any other type), and gives seller page tests
 * helpers to drive and inspect it. open must run first because it sets seed, host, server and
 * page, and text, shown, tap, call, goods and event all read these; close shuts both down after
 * each test. until and quiet step Robolectric's main looper while sleeping in real time, so the
 * server's threads and the page's callbacks can interleave. call and operator post to the backend
 * as another client would.
 */
package com.fentezo.uniapp.live.seller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fentezo.stubs.server.BackendServer;
import com.fentezo.uniapp.example.PluginHost;
import com.fentezo.uniapp.live.LiveBaseActivity;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.network.core.ApiManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

/** The anchor (type 0) or assistant (type 1, user = shop user) page as LiveComponent embeds it in the example host, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SellerBase {
    BackendServer server;
    PluginHost host;
    LiveBaseActivity page;
    JSONObject seed;

    /** Backend on the seed as changed by edit, then the component's props and show() as JS sets them. */
    void open(int type, Consumer<JSONObject> edit) throws Exception {
        // The seed is read again on every open, so an edit made by one test never reaches the
        // next; edit runs before the server starts, so the server sees the changed data.
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8));
        if (edit != null) edit.accept(seed);
        host = PluginHost.start();
        // The server gets its own serialized copy of the edited seed; port 0 lets the system pick
        // a free port, and server.url() is then passed as the page's host.
        server = BackendServer.start(new ByteArrayInputStream(seed.toJSONString().getBytes(UTF_8)), 0);
        // type 0 sends the anchor token and any other type sends the assistant token; roomId 501
        // matches the room that operator posts events to.
        JSONObject o = new JSONObject().fluentPut("hasLogin", true).fluentPut("host", server.url()).fluentPut("roomId", "501")
                .fluentPut("userId", "1001").fluentPut("shopUserId", "1001").fluentPut("shopId", "7").fluentPut("playUrl", "rtmp://127.0.0.1/live/501")
                .fluentPut("DF-SHOP-TOKEN", type == 0 ? "tk-anchor" : "tk-assistant").fluentPut("userInfo", new JSONObject().fluentPut("nickname", "店主小林"));
        for (String k : new String[]{"DF-SHOP-APP-INFO", "uuid", "md5-sign", "osType"}) o.put(k, "x-" + k);
        // The component must be created before show is called on it; page is read from
        // LiveBaseActivity.getInstance() only after show.
        host.create("LiveComponent", "live", new JSONObject().fluentPut("options", o).fluentPut("type", type));
        host.call("live", "show");
        page = LiveBaseActivity.getInstance();
        // shop info shown, and the room socket open (it loads the chat history)
        until(() -> text(R.id.tv_live_title).equals("林记今晚上新") && page.recyclerViewMsg.getAdapter().getItemCount() >= 3);
    }

    @After
    public void close() throws Exception {
        // The null checks cover a test that fails before open has set host or server; the
        // controller is paused, stopped and destroyed in that order.
        if (host != null) host.controller.pause().stop().destroy();
        if (server != null) server.shutdown();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // A 10 ms step against the 10 ms sleep moves the looper clock at roughly wall-clock speed.
        until(10, done);
    }

    /** Runs the main looper, its clock moving step ms each 10 ms, until done (10 s at most). */
    static void until(int step, BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s limit; with step 0, idleFor runs only tasks already
        // due and the looper clock does not move.
        for (int i = 0; i < 1000 && !test(done); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(10);
        }
        // The last check calls done directly, so an exception here fails the test instead of being
        // read as false the way test does.
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper until no API call runs or waits and every answer was handled. */
    static void quiet() throws InterruptedException {
        // getApi() returns a dynamic proxy, and reflection reaches the Retrofit instance that
        // encloses its handler through the synthetic this$0 field, then the OkHttp dispatcher
        // behind it; this depends on Retrofit's internal class layout.
        Object h = Proxy.getInvocationHandler(ApiManager.getApi());
        Dispatcher d = ((OkHttpClient) ((Retrofit) ReflectionHelpers.getField(h, "this$0")).callFactory()).dispatcher();
        // Idling the looper can deliver answers that start further calls, so the loop repeats
        // until a pass ends with nothing running or queued.
        do {
            until(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (d.runningCallsCount() + d.queuedCallsCount() > 0);
    }

    /**
     * Any runtime exception, such as a view not found yet, counts as not done, so until keeps
     * waiting.
     */
    private static boolean test(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (RuntimeException e) { // views not laid out yet
            return false;
        }
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        View v = page.findViewById(id);
        return v != null && v.isShown();
    }

    void tap(int id) {
        page.findViewById(id).performClick();
    }

    /** The message of the dialog on top, or "". */
    static String dialog() {
        // Returning "" when no dialog is showing lets assertEquals on a message also prove that a
        // dialog is up.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? ""
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    /** Taps the dialog's first (confirm) button. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
    }

    /** Another client's request to the backend, e.g. a buyer's bid or an operator's event. */
    JSONObject call(String method, String path, JSONObject body) {
        // Every method, PUT included, carries a JSON body; the fresh OkHttpClient runs
        // synchronously on the test thread and outside the page's dispatcher, so quiet never
        // counts these requests.
        Request r = new Request.Builder().url(server.url() + path)
                .method(method, RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build();
        try {
            return JSON.parseObject(new OkHttpClient().newCall(r).execute().body().string());
        } catch (IOException e) {
            // Wrapping as unchecked lets call run inside the BooleanSupplier lambdas given to
            // until.
            throw new UncheckedIOException(e);
        }
    }

    void operator(String type, Object... kv) {
        JSONObject e = new JSONObject().fluentPut("webSocketTypeEnum", type);
        // kv alternates key and value, and an odd count throws out of bounds; for example
        // operator("X", "quality", "Y") posts {"webSocketTypeEnum":"X","quality":"Y"}.
        for (int i = 0; i < kv.length; i += 2) e.put((String) kv[i], kv[i + 1]);
        call("POST", "/operator/event/501", e);
    }

    JSONObject goods(long id) {
        // Reads the server's live state rather than the seed, so changes made by requests are
        // seen; returns null when no goods has the id.
        for (Object g : server.state().getJSONArray("goods")) if (((JSONObject) g).getLongValue("id") == id) return (JSONObject) g;
        return null;
    }

    boolean event(String type) {
        // Matches any event the component has sent to the host so far, not just the latest one.
        for (JSONObject l : host.out) if (type.equals(l.get("event"))) return true;
        return false;
    }
}

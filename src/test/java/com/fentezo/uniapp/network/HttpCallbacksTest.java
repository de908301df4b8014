/*
 * Exercises the app's Retrofit callbacks by feeding failures and responses by hand to
 * NewHttpCallback, HttpCallback and HttpCallback2, then checking the error codes, toasts and
 * dialogs they produce. setUp registers an activity with ActivityManager so that dialogs have a
 * window, and points ApiManager at a closed local port to obtain a real Call. One test instead
 * sends requests end to end through MockWebServer. Dialog tests close each dialog with its first
 * button, because while one is showing a new one does not appear.
 */
package com.fentezo.uniapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.fentezo.uniapp.live.LiveModule;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.network.core.ApiManager;
import com.google.gson.JsonSyntaxException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpCallbacksTest {
    private Call<HttpData<String>> call;

    /**
     * Records "ok", each error code and "final" in order; onError calls super first so its toast
     * still happens.
     */
    static class Recorder extends NewHttpCallback<String> {
        final List<String> events = new ArrayList<>();

        @Override
        public void onResponse(HttpData<String> response, Call<HttpData<String>> call) {
            events.add("ok");
        }

        @Override
        public void onError(int errorType, String msg) {
            super.onError(errorType, msg);
            events.add(String.valueOf(errorType));
        }

        @Override
        public void onFinal() {
            events.add("final");
        }
    }

    @Before
    public void setUp() {
        ActivityManager.getInstance().initManager(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();
        // Port 1 on loopback only serves to build a Call, since most tests invoke the callbacks
        // directly.
        useHost("http://127.0.0.1:1");
        call = ApiManager.getApi().getRoomNum("7");
    }

    private static void useHost(String url) {
        // The URL is stored first and resetBaseUrl then rebuilds ApiManager with it.
        CorePersistenceUtil.setParam("ENV_URL", url);
        ApiManager.resetBaseUrl();
    }

    private static Response<HttpData<String>> failed(int code, String message) {
        // A status of -1 inside an HTTP success makes the failure come from the body, with its
        // code and message.
        HttpData<String> data = new HttpData<>();
        data.setStatus(-1);
        data.setCode(code);
        data.setMessage(message);
        return Response.success(data);
    }

    private static Dialog shown(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        return dialog;
    }

    private static HttpException http(int code) {
        return new HttpException(Response.error(code, ResponseBody.create(null, "")));
    }

    @Test
    public void newHttpCallbackMapsFailuresToCodesThenFinal() {
        Recorder cb = new Recorder();
        cb.onFailure(call, http(502));
        cb.onFailure(call, new ConnectException());
        cb.onFailure(call, new UnknownHostException());
        cb.onFailure(call, new SocketTimeoutException());
        cb.onFailure(call, new JsonSyntaxException("bad"));
        cb.onFailure(call, http(404));
        // Every failure is followed by final, and each maps to its code: 502 and 404 from the HTTP
        // errors and 901, 900, 408 and 65540 from the other exceptions.
        assertEquals(Arrays.asList("502", "final", "901", "final", "900", "final", "408", "final",
                "65540", "final", "404", "final"), cb.events);
        // Only the last toast can be read, which carries the text of the 404 error.
        assertEquals("Response.error()", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badJsonAndRefusedConnectionArriveAsErrors() throws Exception {
        MockWebServer server = new MockWebServer();
        // The body "[1]" does not parse as the expected object, so the first call reports 65540
        // and then final.
        server.enqueue(new MockResponse().setBody("[1]"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        LiveModule.getInstance().dfShopToken = "tok";
        useHost(server.url("/").toString());
        Recorder cb = new Recorder();
        ApiManager.getApi().getRoomNum("7").enqueue(cb);
        await(cb, 2);
        // The token set on LiveModule is sent as a header on the request.
        assertEquals("tok", server.takeRequest().getHeader("DF-SHOP-TOKEN"));
        server.shutdown();
        // With the server shut down the connection is refused, which arrives as 901.
        ApiManager.getApi().getRoomNum("7").enqueue(cb);
        await(cb, 4);
        assertEquals(Arrays.asList("65540", "final", "901", "final"), cb.events);
    }

    private static void await(Recorder cb, int events) throws InterruptedException {
        // Waits up to 500 × 10 ms, idling the looper so callbacks posted to the main thread run;
        // on timeout it returns quietly and the caller's assertEquals reports the gap.
        for (int i = 0; i < 500 && cb.events.size() < events; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void httpCallbackShowsOneErrorDialogUntilItIsClicked() {
        HttpCallback<String> cb = new HttpCallback<String>() {
            @Override
            public void onSuccess(HttpData<String> response, Call<HttpData<String>> call, Response<HttpData<String>> raw) {
            }
        };
        cb.onResponse(call, failed(3, "first"));
        Dialog first = shown("first");
        cb.onFailure(call, new SystemException("second"));
        // While the first dialog is open, a second failure does not replace it.
        assertSame(first, ShadowDialog.getLatestDialog());
        first.findViewById(R.id.dialog_btn1).performClick();
        cb.onFailure(call, new SystemException("third"));
        // After the first dialog is clicked, a new failure shows again.
        shown("third").findViewById(R.id.dialog_btn1).performClick();
    }

    @Test
    public void failureWithNoActivityLeavesTheNextDialogShown() {
        List<Activity> activities = ActivityManager.getInstance().getActivities();
        List<Activity> shownOn = new ArrayList<>(activities);
        // Clearing the list in place empties what the manager sees, which this test relies on;
        // failures with no activity, or only a finishing one, must not block the dialogs that come
        // later.
        activities.clear();
        HttpCallback<String> cb = new HttpCallback<String>() {
            @Override
            public void onSuccess(HttpData<String> response, Call<HttpData<String>> call, Response<HttpData<String>> raw) {
            }
        };
        HttpCallback2<String> cb2 = new HttpCallback2<String>() {
            @Override
            public void onSuccess(HttpData<String> response, Call<HttpData<String>> call, Response<HttpData<String>> raw) {
            }
        };
        cb.onFailure(call, new SystemException("away"));
        cb2.onFailure(call, new SystemException("away"));
        Robolectric.buildActivity(Activity.class).setup().get().finish();
        cb.onFailure(call, new SystemException("leaving"));
        cb2.onFailure(call, new SystemException("leaving"));
        activities.clear();
        // With the activities restored, "back" and "back 2" must each appear, so the earlier
        // failures left nothing blocking.
        activities.addAll(shownOn);
        cb.onFailure(call, new SystemException("back"));
        shown("back").findViewById(R.id.dialog_btn1).performClick();
        cb2.onFailure(call, new SystemException("back 2"));
        shown("back 2").findViewById(R.id.dialog_btn1).performClick();
    }

    @Test
    public void httpCallback2ShowsCodes25And26And29AsTheCode() {
        HttpCallback2<String> cb = new HttpCallback2<String>() {
            @Override
            public void onSuccess(HttpData<String> response, Call<HttpData<String>> call, Response<HttpData<String>> raw) {
            }
        };
        // Codes 25, 26 and 29 show the code itself as the message, and each dialog is closed
        // before the next one.
        for (int code : new int[]{25, 26, 29}) {
            cb.onResponse(call, failed(code, "page"));
            shown(String.valueOf(code)).findViewById(R.id.dialog_btn1).performClick();
        }
        cb.onResponse(call, failed(30, "other"));
        Dialog other = shown("other");
        cb.onResponse(call, failed(25, "page"));
        // While the dialog for code 30 is open, a later code 25 does not replace it.
        assertSame(other, ShadowDialog.getLatestDialog());
        other.findViewById(R.id.dialog_btn1).performClick();
    }
}

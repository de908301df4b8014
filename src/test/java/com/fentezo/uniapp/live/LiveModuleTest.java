/*
 * Calls LiveModule through PluginHost the way script code would. Each test checks the replies the
 * module sends to host.out, and some also check its public fields or the shared preferences. A
 * fresh host is built before each test. setOptions runs first wherever later calls need stored
 * options. One test points the API at a MockWebServer to see the real request path and header that
 * result from setOptions followed by updateOptions.
 */
package com.fentezo.uniapp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.fentezo.uniapp.example.PluginHost;
import com.fentezo.uniapp.model.UserInfo;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.network.core.NetworkKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** LiveModule's jobs J1-J7, called as JS calls them through the host, the registration and the app hook. */
@RunWith(RobolectricTestRunner.class)
public class LiveModuleTest {
    private PluginHost host;

    @Before
    public void start() throws Exception {
        // Each test gets a new host, so host.out holds only that test's replies.
        host = PluginHost.start();
    }

    /**
     * Every listed key gets the value key plus "-1", for example roomId becomes roomId-1, so tests
     * can predict echoed values. licenseUrl is never set, which is why setOptions reports that it
     * is missing.
     */
    private JSONObject options(String host) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"DF-SHOP-APP-INFO", "uuid", "md5-sign", "DF-SHOP-TOKEN", "roomId", "userId",
                "shopId", "osType", "playUrl", "shopUserId"}) {
            o.put(k, k + "-1");
        }
        o.put("hasLogin", true);
        o.put("host", host);
        return o;
    }

    private JSONObject error(int fromEnd) {
        // fromEnd 1 is the last reply. The cast assumes that entry's value is a JSON object.
        return (JSONObject) host.out.get(host.out.size() - fromEnd).get("value");
    }

    @Test
    public void setOptionsSendsErrorObjectPerBlankKeyThenSucceeds() throws Exception {
        assertSame(host.page, ActivityManager.getInstance().getCurrentActivity());
        JSONObject o = options("http://127.0.0.1:1");
        // A roomId of one space counts as blank. The expected replies are the licenseUrl error,
        // then the roomId error, then the success text last.
        o.put("roomId", " ");
        host.call("LiveModule", "setOptions", o);
        assertEquals("初始化成功", host.last("setOptions"));
        assertEquals("-1", error(2).get("status"));
        assertEquals("参数roomId不能为空", error(2).get("message"));
        assertEquals("参数licenseUrl不能为空", error(3).get("message"));
    }

    @Test
    public void optionsWithoutHasLoginAreAGuests() throws Exception {
        JSONObject o = options("http://127.0.0.1:1");
        o.remove("hasLogin");
        host.call("LiveModule", "setOptions", o);
        assertEquals("初始化成功", host.last("setOptions"));
        // With hasLogin absent, the module treats the caller as a guest and derives userId from
        // the uuid and roomId values instead of using userId-1.
        assertEquals("uuid1roomId-1", LiveModule.getInstance().userId);
        // The same options again through updateOptions must leave hasLogin false.
        host.call("LiveModule", "updateOptions", o);
        assertFalse(LiveModule.getInstance().hasLogin);
    }

    @Test
    public void requestsGoToHostWithUpdatedOptions() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 binds any free port on loopback.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"data\":\"5\"}"));
        host.call("LiveModule", "setOptions", options(server.url("/api").toString()));
        // The update has a null host, yet the request below still reaches the server. So the host
        // from setOptions is kept while the new token is applied.
        JSONObject update = options(null);
        update.put("DF-SHOP-TOKEN", "token-2");
        host.call("LiveModule", "updateOptions", update);
        // The request runs synchronously, and the recorded path keeps the /api prefix of the base
        // URL.
        assertEquals("5", ApiManager.getApi().getRoomNum("7").execute().body().getData());
        // The timeout keeps the test from hanging if no request ever arrived.
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/front/webSocket/peopleNum/7", r.getPath());
        assertEquals("token-2", r.getHeader("DF-SHOP-TOKEN"));
        server.shutdown();
    }

    @Test
    public void setUserInfoSavesUserAndLogoutRemovesIt() throws Exception {
        JSONObject o = new JSONObject();
        o.put("nickname", "Ann");
        host.call("LiveModule", "setUserInfo", o);
        assertEquals("setUserInfo", host.last("setUserInfo"));
        // The user is stored under the key USERINFO, and logoutIM must remove that entry.
        UserInfo saved = (UserInfo) CorePersistenceUtil.getObjectFromSharedPreferences("USERINFO", UserInfo.class);
        assertEquals("Ann", saved.nickname);
        host.call("LiveModule", "logoutIM", o);
        assertNull(CorePersistenceUtil.getObjectFromSharedPreferences("USERINFO", UserInfo.class));
    }

    @Test
    public void callbackSettersKeepTheirCallbacks() throws Exception {
        host.call("LiveModule", "setOptions", options("http://127.0.0.1:1"));
        for (String m : new String[]{"setShopCallback", "setShareCallback", "setAddCallback", "setShopItemCallback",
                "setPayCallback", "registerNavbackFromSmallScreen"}) {
            // Each setter gets an empty argument. The host supplies the callback, and invoking it
            // later replies under the setter's name.
            host.call("LiveModule", m, new JSONObject());
        }
        LiveModule module = LiveModule.getInstance();
        module.shopCallback.invoke("shop");
        assertEquals("shop", host.last("setShopCallback"));
        assertNotNull(module.shareCallback);
        assertNotNull(module.addCallback);
        assertNotNull(module.shopItemCallback);
        assertNotNull(module.payCallback);
        // The reply's detail carries roomId-1 and shopUserId-1 from the stored options.
        module.navBackFromSmallScreen();
        JSONObject detail = ((JSONObject) host.last("registerNavbackFromSmallScreen")).getJSONObject("detail");
        assertEquals("roomId-1", detail.get("roomId"));
        assertEquals("shopUserId-1", detail.get("shopUserId"));
    }

    @Test
    public void livePagesWithoutLicenceSendErrorObject() throws Exception {
        host.call("LiveModule", "setOptions", options("http://127.0.0.1:1"));
        // The options lack licenseUrl, so both page openers must reply with error objects and
        // start no activity.
        host.call("LiveModule", "openPullLivePage", new JSONObject());
        host.call("LiveModule", "openPushLivePage", new JSONObject());
        assertEquals("缺少参数，请先调用setOptions方法", error(1).get("message"));
        assertEquals("-1", error(2).get("status"));
        assertNull(shadowOf(host.page).getNextStartedActivity());
    }

    @Test
    public void setHostDropsApi() throws Exception {
        host.call("LiveModule", "setHost", "http://127.0.0.1:1/api");
        assertEquals("http://127.0.0.1:1", NetworkKit.getIndexUrl());
    }

    @Test
    public void uuidSafeAreaAndClearOptions() throws Exception {
        host.call("LiveModule", "getLiveUUID");
        Object first = ((JSONObject) host.last("getLiveUUID")).getJSONObject("detail").get("liveUUID");
        assertNotNull(first);
        host.call("LiveModule", "getLiveUUID");
        // A second call must return the same liveUUID as the first.
        assertEquals(first, ((JSONObject) host.last("getLiveUUID")).getJSONObject("detail").get("liveUUID"));
        host.call("LiveModule", "measureSafeAreaSize");
        JSONObject safe = ((JSONObject) host.last("measureSafeAreaSize")).getJSONObject("detail");
        assertEquals(0, safe.get("heightSafeArea"));
        assertEquals(false, safe.get("isIPhoneXSeries"));
        host.call("LiveModule", "setOptions", options("http://127.0.0.1:1"));
        // After clearOptions the roomId and token are empty strings and hasLogin is false.
        host.call("LiveModule", "clearOptions", new JSONObject());
        assertEquals("", LiveModule.getInstance().roomId);
        assertEquals("", LiveModule.getInstance().dfShopToken);
        assertFalse(LiveModule.getInstance().hasLogin);
    }
}

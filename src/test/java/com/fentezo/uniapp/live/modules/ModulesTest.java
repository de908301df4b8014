/*
 * Tests the push, upgrade and storage-permission modules by calling them through the example host
 * and reading what their JS callbacks received from host.last and host.out. The push tests follow
 * alias and tag calls into the "jpush" preferences, check the notification switch and settings
 * intent, and check that notifications and unread chat counts reach every registered listener of
 * the right kind. The upgrade test runs a seeded backend server and polls the main looper until
 * its answer has shown or cleared a dialog. The storage tests drive grants, rationale flags and
 * the API level, and read the reported isGranted value.
 */
package com.fentezo.uniapp.live.modules;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.stubs.server.BackendServer;
import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.fentezo.uniapp.example.PluginHost;
import com.fentezo.uniapp.live.JPushModule;
import com.fentezo.uniapp.model.PushInfo;
import com.fentezo.uniapp.servieChat.ChatActivity;
import com.fentezo.uniapp.servieChat.HxManager;
import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.PushDelivery;

/** JPushModule (J12-J14), UpgradeModule (J15) and StoragePermissionModule (J16) through the example host. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private PluginHost host;

    @Before
    public void start() throws Exception {
        host = PluginHost.start();
    }

    private Object status() {
        // Reads the "status" field of the last value passed to the android_isNotificationEnabled
        // callback: 0 means off and 1 means on.
        return ((JSONObject) host.last("android_isNotificationEnabled")).get("status");
    }

    private Object granted() {
        // Reads "isGranted" from the last checkPermissionStorage answer, a boolean, which is why
        // the asserts compare it with Boolean values.
        return ((JSONObject) host.last("checkPermissionStorage")).get("isGranted");
    }

    @Test
    public void aliasAndTagsReachPushClientWithTheirSequenceNumbers() throws Exception {
        // The "jpush" preferences are where the push client records alias, tags, sequence numbers
        // and badge, so the test reads its results from there.
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE);
        host.call("JPushModule", "setJYJPushAlias", new JSONObject().fluentPut("userAlias", "u1"));
        assertEquals("u1", CorePersistenceUtil.getParam("JPUSH_ALIAS"));
        assertEquals("u1", push.getString("alias", null));
        // Alias and tag calls share one rising sequence: 101 for the alias, 102 for the tags, 103
        // for clearing tags and 104 for deleting the alias.
        assertEquals(101, push.getInt("aliasSeq", 0));
        host.call("JPushModule", "setJYJPushTags", new JSONObject().fluentPut("userTag", "vip"));
        assertEquals(Collections.singleton("vip"), push.getStringSet("tags", null));
        assertEquals(102, push.getInt("tagsSeq", 0));
        host.call("JPushModule", "cleanJYJPushTags", new JSONObject());
        // Clearing removes the tag set entirely instead of storing an empty set, so the read falls
        // back to its null default.
        assertNull(push.getStringSet("tags", null));
        assertEquals(103, push.getInt("tagsSeq", 0));
        host.call("JPushModule", "deleteJYJPushAlias", new JSONObject());
        assertNull(push.getString("alias", null));
        assertEquals(104, push.getInt("aliasSeq", 0));
        assertEquals("success", host.last("deleteJYJPushAlias"));
        // The badge is preset to 3 and read with a -1 default, so the assert can tell a reset to 0
        // from a missing key.
        push.edit().putInt("badge", 3).apply();
        host.call("JPushModule", "resetJYJPushBadge", new JSONObject());
        assertEquals(0, push.getInt("badge", -1));
    }

    @Test
    public void notificationStateAndSettings() throws Exception {
        NotificationManager nm = (NotificationManager) host.page.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        host.call("JPushModule", "android_isNotificationEnabled");
        assertEquals(0, status());
        shadowOf(nm).setNotificationsEnabled(true);
        host.call("JPushModule", "android_isNotificationEnabled");
        assertEquals(1, status());
        host.call("JPushModule", "android_goToAppNotificationSettings");
        // Only the action of the next started activity is checked, not its extras.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(host.page).getNextStartedActivity().getAction());
    }

    @Test
    public void listenersGetChatUnreadCountOnceChatClientLoggedIn() throws Exception {
        // The chat client is logged in, and one message from the service account is received,
        // before the listener is added, so there is an unread count to report.
        ChatClient.getInstance().login("visitor-1", "pwd", null);
        ChatManager.getInstance().receiveMessage(Message.createTxtReceiveMessage("您好", HxManager.SERVICEIMNUMBER));
        host.call("JPushModule", "addJYJPushReceiveNotificationListener");
        // The first thing the new listener gets is a NotificationMessage whose extras hold a
        // PushInfo of type UnreadMessageCount, with the count as a string in data.
        String extras = ((NotificationMessage) host.last("addJYJPushReceiveNotificationListener")).notificationExtras;
        PushInfo info = new Gson().fromJson(extras, PushInfo.class);
        assertEquals("UnreadMessageCount", info.type);
        assertEquals("" + ChatManager.getInstance().getUnreadMsgsCount(), info.data);
        host.call("JPushModule", "addJYJPushReceiveOpenNotificationListener");
        // Registering the open listener is enough to leave at least one entry in the module's
        // open-notification list.
        assertFalse(JPushModule.getInstance().getOpenNotifications().isEmpty());
    }

    /** What a listener (named by its JS method) got: the titles of notifications, or the data of unread-count pushes. */
    private List<String> got(String listener, boolean unreadCount) {
        List<String> out = new ArrayList<>();
        // host.out holds every callback line in order: "callback" names the JS method and "value"
        // holds the NotificationMessage.
        for (JSONObject line : host.out) {
            if (listener.equals(line.get("callback"))) {
                NotificationMessage m = (NotificationMessage) line.get("value");
                PushInfo info = new Gson().fromJson(m.notificationExtras, PushInfo.class);
                // The boolean comparison picks one kind per call. With unreadCount false, only
                // ordinary notifications are kept, by title. With true, only unread-count pushes
                // are kept, by their data. For example, a LiveStart push adds its title only when
                // unreadCount is false.
                if (unreadCount == "UnreadMessageCount".equals(info.type)) out.add(unreadCount ? info.data : m.notificationTitle);
            }
        }
        return out;
    }

    @Test
    public void pushedNotificationsReachEveryListenerOfTheirKindThroughTheReceiver() throws Exception {
        String arrived = "addJYJPushReceiveNotificationListener", opened = "addJYJPushReceiveOpenNotificationListener";
        // The arrived listener is registered twice on purpose, so every arriving notification must
        // be delivered to both registrations.
        host.call("JPushModule", arrived);
        host.call("JPushModule", arrived);
        host.call("JPushModule", opened);
        PushDelivery.push(host.page, "开播提醒", "林记今晚上新已开播", "{\"type\":\"LiveStart\"}");
        PushDelivery.push(host.page, "订单发货", "您的翡翠手镯已发货", "{\"type\":\"OrderShipped\"}");
        shadowOf(getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) host.page.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the content intent of the first posted notification acts as the user opening it,
        // which should reach only the open listener.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        shadowOf(getMainLooper()).idle();
        // Each notification reaches both arrived registrations, so every title appears twice, in
        // order of arrival.
        assertEquals(Arrays.asList("开播提醒", "开播提醒", "订单发货", "订单发货"), got(arrived, false));
        assertEquals(Collections.singletonList("开播提醒"), got(opened, false));
    }

    @Test
    public void agentMessageSendsUnreadCountOnlyWhileChatPageIsClosed() throws Exception {
        String arrived = "addJYJPushReceiveNotificationListener";
        host.call("JPushModule", arrived);
        // The count is taken after registration, so the unread-count push sent when the listener
        // is added is not counted as new.
        int before = got(arrived, true).size();
        ChatManager.getInstance().receiveMessage(Message.createTxtReceiveMessage("您好，手镯今天已发出", HxManager.SERVICEIMNUMBER));
        // `pushed` keeps only the unread-count pushes caused by the new message, and the last one
        // must match the current unread total.
        List<String> pushed = got(arrived, true).subList(before, got(arrived, true).size());
        assertFalse(pushed.isEmpty());
        assertEquals("" + ChatManager.getInstance().getUnreadMsgsCount(), pushed.get(pushed.size() - 1));
        host.call("LiveModule", "setUserInfo", new JSONObject().fluentPut("nickname", "小王"));
        host.call("LiveModule", "openServiceChat", new JSONObject());
        // The chat page is built from the intent that openServiceChat started, so a chat page is
        // open when the next message arrives.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(host.page).getNextStartedActivity()).setup();
        before = got(arrived, true).size();
        ChatManager.getInstance().receiveMessage(Message.createTxtReceiveMessage("还在吗", HxManager.SERVICEIMNUMBER));
        // With the chat page open, an agent message must add no unread-count push at all.
        assertEquals(before, got(arrived, true).size());
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper every 10 ms, so that answers posted
        // to the main thread from background work get to run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of passing it silently.
        assertTrue(done.getAsBoolean());
    }

    private JSONObject headers(String osType) {
        // Only osType changes between calls; the other headers are fixed values.
        return new JSONObject().fluentPut("osType", osType).fluentPut("uuid", "u").fluentPut("md5-sign", "m")
                .fluentPut("DF-SHOP-APP-INFO", "a").fluentPut("DF-SHOP-APP-SIGN", "s").fluentPut("DF-SHOP-REQUEST-TIME", "1");
    }

    @Test
    public void upgradeDialogOnlyForAndroidB() throws Exception {
        BackendServer server = BackendServer.start("stubs/server/seed.json");
        // setHost points the modules at the seeded server, whose upgrade answer gives the title
        // and message checked below.
        host.call("LiveModule", "setHost", server.url());
        host.call("UpgradeModule", "showUpgradeDialog", headers("android_b"));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 v2.3.1", shadowOf(dialog).getTitle().toString());
        assertEquals("1、直播间支持快速上架\n2、修复已知问题", shadowOf(dialog).getMessage().toString());
        // Each answer first clears the shown dialog; the ios answer then shows none of its own.
        host.call("UpgradeModule", "showUpgradeDialog", headers("ios"));
        until(() -> !dialog.isShowing());
        // The same dialog object is still the latest one, which shows that the ios answer only
        // dismissed it and showed none of its own.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        server.shutdown();
    }

    @Test
    public void storageGrantReportedAtOnceAndDenialsToast() throws Exception {
        // With nothing granted and no rationale to show, the module reports false, shows the
        // permanent-denial toast and opens the app details settings page.
        host.call("StoragePermissionModule", "checkPermissionStorage", new JSONObject());
        assertEquals(false, granted());
        assertEquals("被永久拒绝授权，请手动授予存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.page).getNextStartedActivity().getAction());
        // Once a rationale should be shown, a denial gets a different toast and no settings page
        // is opened.
        shadowOf(host.page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.MANAGE_EXTERNAL_STORAGE, true);
        host.call("StoragePermissionModule", "checkPermissionStorage", new JSONObject());
        assertEquals("获取存储权限失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.page).getNextStartedActivity());
        // Granting MANAGE_EXTERNAL_STORAGE alone is enough for the check to report true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        host.call("StoragePermissionModule", "checkPermissionStorage", new JSONObject());
        assertEquals(true, granted());
    }

    @Test
    public void storagePermissionsChosenByApiLevel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // At the runner's own API level, the read and write pair alone is not enough: the check
        // reports false.
        host.call("StoragePermissionModule", "checkPermissionStorage", new JSONObject());
        assertEquals(false, granted());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 29, where the same pair is enough. It is restored in finally, so
        // later tests see the real level even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            host.call("StoragePermissionModule", "checkPermissionStorage", new JSONObject());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(true, granted());
    }
}

/*
 * Drives the anchor and assistant live pages through SellerBase, covering camera permissions, the
 * close countdown, socket events posted to the operator endpoint, host lifecycle calls, the close
 * button, and the assistant's selling and price-setting panels while a buyer bids. Anchor tests
 * grant camera and microphone first and then read the page's private pusher object and its fields
 * by reflection. Assistant tests open type 1 and inspect PushHelperLiveActivity's fragments as
 * bids and deals arrive from a second client.
 */
package com.fentezo.uniapp.live.seller;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.live.PushHelperLiveActivity;
import com.fentezo.uniapp.live.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import me.drakeet.multitype.MultiTypeAdapter;

/** The anchor page (J18) and the assistant page (J20). */
public class SellerPagesTest extends SellerBase {
    /**
     * Set by openAnchor; pusher(field) reads its private fields by name.
     */
    private Object pusher;

    private void openAnchor() throws Exception {
        // Permissions are granted before open because the page checks them while starting; the
        // denied test opens without them and finds pusher null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
        open(0, null);
        pusher = ReflectionHelpers.getField(page, "pusher");
    }

    /**
     * The generic return lets callers cast straight to int or boolean; a field of another type
     * fails at that cast.
     */
    private <T> T pusher(String field) {
        return ReflectionHelpers.getField(pusher, field);
    }

    @Test
    public void grantedPermissionsStartThePreviewAndTheLicenceRefusalIsReported() throws Exception {
        openAnchor();
        assertSame(page.findViewById(R.id.pusher_tx_cloud_view), pusher("preview"));
        assertEquals("License校验失败，请重试", dialog());
    }

    @Test
    public void deniedPermissionsLeadToTheSettings() throws Exception {
        open(0, null);
        assertNull(ReflectionHelpers.getField(page, "pusher"));
        assertEquals("请前往设置->应用->云帆商家版->权限 中打开摄像头及录音权限。", dialog());
        confirm();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void closeCountdownShowsTheBackendCloseTime() throws Exception {
        open(0, s -> s.getJSONObject("room").put("closeAfterSeconds", 1800));
        // Step 0 runs due tasks without moving the clock, so the text shows somewhere between
        // 29:10 and 29:59 of the backend's 1800 s, depending on time already spent in open.
        until(0, () -> text(R.id.closeTime).matches("直播将在29:[1-5]\\d后关闭"));
        String before = text(R.id.closeTime);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In "直播将在29:58后关闭" characters 7 to 9 are the seconds, so 58 must become 57 after one
        // second; the 10 to 59 range from the regex keeps this inside the same minute.
        assertEquals(Integer.parseInt(before.substring(7, 9)) - 1, Integer.parseInt(text(R.id.closeTime).substring(7, 9)));
        // LIVE_ABOUT_FINISH restarts it at ten minutes.
        ReflectionHelpers.callInstanceMethod(page, "receiveMsg", ReflectionHelpers.ClassParameter.from(String.class,
                "{\"webSocketTypeEnum\":\"LIVE_ABOUT_FINISH\"}"));
        shadowOf(getMainLooper()).idle();
        assertEquals("直播将在10:00后关闭", text(R.id.closeTime));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("直播将在09:59后关闭", text(R.id.closeTime));
    }

    @Test
    public void closeCountdownOverLeavesTheRoom() throws Exception {
        // A one-second close time lets the countdown run out well within until's 10 s, after which
        // the page sends the back event.
        open(0, s -> s.getJSONObject("room").put("closeAfterSeconds", 1));
        until(() -> event("back"));
    }

    @Test
    public void socketEventsSetQualityAndShowTheExplainMark() throws Exception {
        openAnchor();
        operator("LIVE_QUALITY_CONFIG", "quality", "VIDEO_QUALITY_ULTRA_DEFINITION", "adjustBitrate", "YES");
        // The operator event travels backend, socket, page, pusher; the test waits for pusher's
        // videoQuality field to read 7.
        until(() -> (int) pusher("videoQuality") == 7);
        operator("LIVE_EXPLAIN", "message", "3.讲解：翡翠手镯");
        // The explain message uses the number-dot-text form, and both the mark and a chat entry
        // with the text must appear.
        until(() -> shown(R.id.iv_introduce) && ((MultiTypeAdapter) page.recyclerViewMsg.getAdapter()).getItems().toString().contains("翡翠手镯"));
    }

    @Test
    public void pauseAndResumeSendTheEquipmentState() throws Exception {
        openAnchor();
        // Hiding sets the room's equipmentState to FRONTDESK and leaves the pusher paused and
        // muted; showing again sets BACKSTAGE and clears both.
        host.call("live", "freshDataLoadingHide");
        until(() -> "FRONTDESK".equals(server.state().getJSONObject("room").getString("equipmentState")));
        assertTrue((boolean) pusher("paused") && (boolean) pusher("muted"));
        host.call("live", "freshDataLoadingShow");
        until(() -> "BACKSTAGE".equals(server.state().getJSONObject("room").getString("equipmentState")));
        assertFalse((boolean) pusher("paused") || (boolean) pusher("muted"));
    }

    @Test
    public void closeButtonAsksThenClosesTheRoomAndLeaves() throws Exception {
        openAnchor();
        tap(R.id.btn_close);
        assertEquals("确定要退出并关闭直播？", dialog());
        confirm();
        until(() -> event("back"));
        // Once back is sent the page has released its pusher.
        assertNull(ReflectionHelpers.getField(page, "pusher"));
        // until repeats the buyer's offer until the backend answers that the live has ended, since
        // the close request may land a little after back.
        until(() -> "直播已结束".equals(call("POST", "/api/front/liveroomauctiongoodsoffer/create/AUCTIONCOMMODITY/501",
                new JSONObject().fluentPut("liveRoomGoodsId", 9001)).getString("message")));
    }

    @Test
    public void assistantPlaysWithPanelsAndSuspendOverlay() throws Exception {
        open(1, null);
        assertTrue(page instanceof PushHelperLiveActivity);
        // The player's url comes from the playUrl option that open sends.
        assertEquals("rtmp://127.0.0.1/live/501", ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mLivePlayer"), "url"));
        until(() -> shown(R.id.tv_selling_type) && text(R.id.tv_good_price).equals("¥550"));
        operator("LIVE_SUSPEND");
        // LIVE_SUSPEND makes parentLayout visible and LIVE_START sets it to GONE again.
        until(() -> page.findViewById(R.id.parentLayout).getVisibility() == View.VISIBLE);
        operator("LIVE_START");
        until(() -> page.findViewById(R.id.parentLayout).getVisibility() == View.GONE);
    }

    private PushHelperLiveActivity openSelling() throws Exception {
        open(1, null);
        PushHelperLiveActivity helper = (PushHelperLiveActivity) page;
        // Waiting for a visible selling fragment makes sure bidAndDeal starts from the selling
        // panel.
        until(() -> helper.sellingFragment != null && helper.sellingFragment.isVisible());
        return helper;
    }

    private void bidAndDeal(Runnable between) {
        // Buyer 2001 bids on goods 9002 and the deal order follows; between runs in the gap so a
        // test can change the page's state first.
        call("PUT", "/api/front/liveroomgoods/liveRoomGoodsAuction/501", new JSONObject().fluentPut("liveRoomGoodsId", 9002).fluentPut("buyerId", "2001"));
        between.run();
        call("POST", "/api/front/liveroomgoods/creatorLiveRoomGoodsOrder", new JSONObject().fluentPut("liveRoomId", "501")
                .fluentPut("liveRoomGoodsId", 9002).fluentPut("orderSource", "LIVEAUCTIONORDER"));
    }

    @Test
    public void bidAndDealAfterPriceSettingReplacedTheSellingPanel() throws Exception {
        PushHelperLiveActivity helper = openSelling();
        helper.showPriceSettingView(); // as the deal's answer does when it comes first
        Object first = helper.priceSettingFragment;
        bidAndDeal(() -> { });
        // The new fragment must differ from first, so the deal's answer has to replace a
        // price-setting panel that is already open.
        until(() -> helper.priceSettingFragment != first && helper.priceSettingFragment.isVisible() && shown(R.id.layout_success));
        tap(R.id.pusher_tx_cloud_view);
        tap(R.id.btn_send);
        // After the taps, no selling fragment may be left behind.
        assertNull(helper.sellingFragment);
        assertFalse(((MultiTypeAdapter) page.recyclerViewMsg.getAdapter()).getItems().toString().contains("-1.")); // no event text as chat
    }

    @Test
    public void aDealWhileTheHostPageIsAwayOpensPriceSetting() throws Exception {
        PushHelperLiveActivity helper = openSelling();
        // The host is paused and stopped between bid and deal, so the deal's answer arrives while
        // the host page is away.
        bidAndDeal(() -> host.controller.pause().stop());
        until(() -> helper.priceSettingFragment != null);
        // Brings the host back to resumed before close() runs its own pause, stop and destroy.
        host.controller.restart().resume();
    }
}

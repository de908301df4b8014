/*
 * Tests the floating video window service under Robolectric. Setup starts the example host, sets
 * the live module's options, registers the small-screen nav-back callback, then creates and starts
 * the service with a stream URL. It keeps the service, its player (read by reflection) and the
 * newest window view in fields that every test shares. The tests check the window's placement,
 * playback, tap callback and close button, that it hides and pauses while the host page is
 * stopped, that a second start replaces it, and that a start with no intent stops the service.
 */
package com.fentezo.uniapp.live.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.example.PluginHost;
import com.fentezo.uniapp.live.FloatService;
import com.fentezo.uniapp.live.R;
import com.tencent.rtmp.TXLivePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The floating player (J21) over the example host's page, started as PullLiveActivity.openService starts it. */
@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    private PluginHost host;
    private FloatService service;
    private TXLivePlayer player;
    private View window;

    @Before
    public void start() throws Exception {
        host = PluginHost.start();
        // The roomId, shopId and shopUserId set here are the values the tap test later expects in
        // the callback detail.
        host.call("LiveModule", "setOptions", new JSONObject().fluentPut("hasLogin", true).fluentPut("host", "http://127.0.0.1:1")
                .fluentPut("roomId", "501").fluentPut("shopId", "7").fluentPut("shopUserId", "1001"));
        // Registering first is what lets a tap on the window reach
        // host.last("registerNavbackFromSmallScreen").
        host.call("LiveModule", "registerNavbackFromSmallScreen", new JSONObject());
        Intent intent = new Intent().putExtra(FloatService.TAG_URL, "rtmp://127.0.0.1/live/501");
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, so the window is
        // added and playback starts before any test runs.
        service = Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1).get();
        // The private player field is read so tests can assert whether the stream is playing.
        player = ReflectionHelpers.getField(service, "mLivePlayer");
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The floating window is taken to be the last view registered with WindowManagerGlobal,
        // that is, the one the service added most recently.
        window = windows.get(windows.size() - 1);
    }

    @Test
    public void floatingWindowPlaysTapCallsBackAndCloseStops() throws Exception {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        // The window is anchored bottom-end, 20 px in from the side and 200 px up.
        assertEquals(Gravity.BOTTOM | Gravity.END, lp.gravity);
        assertEquals(20, lp.x);
        assertEquals(200, lp.y);
        assertTrue(window.findViewById(R.id.video_view).isShown());
        assertTrue(player.isPlaying());
        window.performClick();
        assertEquals(JSON.parseObject("{detail:{shopUserId:'1001',roomId:'501',shopId:'7'}}"),
                host.last("registerNavbackFromSmallScreen"));
        // Close must both stop the service itself and stop the player.
        window.findViewById(R.id.close).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(player.isPlaying());
        // Removing the window is only checked after the main looper is idled, because the removal
        // can be posted rather than done at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(window));
    }

    @Test
    public void hidesAndPausesWhileHostPageIsStopped() {
        // Stopping the host activity alone must hide the window (GONE) and pause the player, and
        // restarting it must bring both back.
        host.controller.pause().stop();
        assertEquals(View.GONE, window.getVisibility());
        assertFalse(player.isPlaying());
        host.controller.restart().resume();
        assertEquals(View.VISIBLE, window.getVisibility());
        assertTrue(player.isPlaying());
    }

    @Test
    public void secondStartReplacesTheWindowAndStopsTheFirstStream() {
        // The second start comes in with start id 2 and a different room URL, on the same service
        // instance.
        service.onStartCommand(new Intent().putExtra(FloatService.TAG_URL, "rtmp://127.0.0.1/live/502"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // `player` still holds the first stream's player, so this checks that the old stream
        // stopped and that its window was removed after the looper ran.
        assertFalse(player.isPlaying());
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(window));
    }

    @Test
    public void stickyRestartWithoutIntentStopsTheService() {
        FloatService restarted = Robolectric.buildService(FloatService.class).create().get();
        // A start with a null intent has no URL to play, so the service must stop itself.
        restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}

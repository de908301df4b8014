/*
 * Shows a draggable floating window that plays the stream URL given in the TAG_URL intent extra
 * and keeps it tied to one app screen. Each start builds the window view, a new player bound to
 * its video view, and an XToast, then registers activity lifecycle callbacks. The window hides and
 * playback pauses when an activity whose class name contains MyPandoraEntryActivity stops, and
 * both come back when such an activity resumes. The close button stops the service, and onDestroy
 * stops the player and cancels the window.
 */
package com.fentezo.uniapp.live;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fentezo.uniapp.xtoast.XToast;
import com.fentezo.uniapp.xtoast.draggable.MovingDraggable;

public class FloatService extends Service {

    public static final String TAG_URL = "TAG_URL";
    XToast xToast;
    View view;
    /**
     * Starts true because the window is visible right after showing; onActivityResumed only
     * re-shows and resumes after a stop has set it false.
     */
    boolean isShow = true;
    String playUrl;
    TXLivePlayer mLivePlayer;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG_URL,"onStartCommand");
        // A sticky restart after the process was killed brings no intent, so no stream to play.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        playUrl = intent.getStringExtra(TAG_URL);
        showFloatingView(playUrl);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG_URL,"onCreate");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
            mLivePlayer = null;
        }
        if (xToast != null) {
            xToast.cancel();
            xToast = null;
        }
        if (view != null) {
            view = null;
        }
        Log.d(TAG_URL,"onDestroy");
        getApplication().unregisterActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Registered on the Application, so it hears about every activity of the process; only class
     * names containing MyPandoraEntryActivity change the window.
     */
    Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            if(activity.getClass().getName().contains("MyPandoraEntryActivity") ){
                // Checking isShow skips resuming a player that was never paused, such as on the
                // first resume after the window appears.
                if(view != null&&!isShow){
                    view.setVisibility(View.VISIBLE);
                    isShow = true;
                    liveResume();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            if(activity.getClass().getName().contains("MyPandoraEntryActivity") ){
                if(view != null){
                    view.setVisibility(View.GONE);
                    isShow = false;
                    livePause();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


    private void showFloatingView(String playUrl) {
        // A second start replaces the window, player and registration of the first.
        if (xToast != null) {
            xToast.cancel();
            // mLivePlayer is non-null here because each earlier call created it before assigning
            // xToast.
            mLivePlayer.stopPlay(true);
            getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        }
        FrameLayout parent = new FrameLayout(getApplication());
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        view = inflater.inflate(R.layout.toast_phone, parent, false);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Cancels the window and stops playback at once; stopSelf then leads to onDestroy,
               // which releases the player and unregisters the callbacks.
               xToast.cancel();
               mLivePlayer.stopPlay(true);
               stopSelf();
            }
        });
        TXCloudVideoView videoView = view.findViewById(R.id.video_view);
        mLivePlayer = new TXLivePlayer(getApplication());
        mLivePlayer.setPlayerView(videoView);
        play(mLivePlayer,playUrl);
        xToast = new XToast<>(getApplication())
                .setView(view)
                .setGravity(Gravity.BOTTOM|Gravity.END)
                .setXOffset(20)
                .setYOffset(200)
                .setDraggable(new MovingDraggable())
                .show();
        // The callbacks stay registered until onDestroy or the next start.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
        // Tapping the window body hands control to LiveModule's navBackFromSmallScreen; the close
        // button handles its own taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navbackFromSmallScreen();
            }
        });
    }
    private void livePause() {
        if (mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    private void liveResume() {
        if (mLivePlayer != null) {
            mLivePlayer.resume();
        }
    }

    public void play(TXLivePlayer player, String url) {
        // Stops any current playback first so the same player can switch streams.
        if (player.isPlaying()){
            player.stopPlay(true);
        }
        if (url.contains(".flv")) {
            player.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
        } else if (url.startsWith("rtmp")) {
            player.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
        } else if (url.contains(".m3u8")) {
            player.startPlay(url, TXLivePlayer.PLAY_TYPE_VOD_HLS);
        }
    }

    private void navbackFromSmallScreen() {
        LiveModule.getInstance().navBackFromSmallScreen();
    }

    /**
     * Clients get no binder; playback is driven through onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

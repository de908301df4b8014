// Stand-in for the live SDK's TXLivePusher (camera pusher; the real one is ARM native code). It keeps
// the settings, preview view, pause and mute state. Its licence check, like a licence server's,
// refuses every push: startPusher answers -5 whatever licence was set, so nothing is ever pushed.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private TXLivePushConfig config;
    private ITXLivePushListener listener;
    private TXCloudVideoView preview;
    private int videoQuality;
    private boolean paused, muted, frontCamera = true;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        // Never called: no push event or net status reaches it.
        this.listener = listener;
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        // adjustBitrate and adjustResolution are ignored.
        videoQuality = quality;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        // No camera is opened: the view keeps its black frame.
        preview = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        preview = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** The licence check fails (-5) for every licence, so the push never starts. */
    public int startPusher(String url) {
        return -5;
    }

    public void stopPusher() {
        paused = false;
    }

    public boolean isPushing() {
        return false;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }
}

// Stand-in for the live SDK's TXLivePlayer (its real player is ARM native code). It decodes nothing:
// it keeps the stream, the view and the play/pause state that a real player would have.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_HLS = 2;

    private ITXLivePlayListener listener;
    private TXCloudVideoView view;
    private String url;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        // Never called: no play events or net status arrive.
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    /** Returns 0 when the stream starts, -1 for an empty url. */
    public int startPlay(String playUrl, int type) {
        // Any non-empty url starts, whatever the type; the SDK can refuse a bad url or type.
        if (playUrl == null || playUrl.isEmpty()) {
            return -1;
        }
        url = playUrl;
        paused = false;
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        url = null;
        paused = false;
        return 0;
    }

    public boolean isPlaying() {
        return url != null && !paused;
    }

    public void pause() {
        if (url != null) {
            paused = true;
        }
    }

    public void resume() {
        paused = false;
    }
}

// Stand-in for the live SDK's TXLivePushConfig: the pusher's settings.
package com.tencent.rtmp;

public class TXLivePushConfig {
    boolean autoAdjustBitrate, ans, touchFocus = true;

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    public void enableANS(boolean enable) {
        ans = enable;
    }

    public void setTouchFocus(boolean enable) {
        touchFocus = enable;
    }
}

// Stand-in for the live SDK's TXLiveBase: keeps the licence url and key that were set. The stand-in's
// licence check (see TXLivePusher.startPusher) refuses whatever was set.
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();
    String licenceUrl, licenceKey;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceKey = key;
    }
}

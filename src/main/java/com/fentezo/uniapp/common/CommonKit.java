/*
 * Provides stateless static helpers that the plug-in's pages call independently of one another.
 * Only the network check depends on shared state: it reads the application held by
 * ActivityManager, which must be set before the check is called.
 */
package com.fentezo.uniapp.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.network.core.NetworkType;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CommonKit {

    public static boolean isBlank(String str) {
        // Whitespace-only counts as blank, so "  " is blank and " a " is not.
        return str == null || str.trim().length() == 0;
    }

    public static boolean notBlank(String str) {
        return !isBlank(str);
    }

    /**
     * JSON request body, the same form the pages build by hand.
     */
    public static RequestBody createRequestBody(JSONObject json) {
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toJSONString());
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5 px.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Live pages: the screen stays on and the page draws under the status bar.
     */
    public static void setWindowParams(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) ActivityManager.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no connected network gives NETWORK_NO; Wi-Fi gives
        // NETWORK_WIFI, and any other connected type, such as ethernet, counts as mobile.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.NETWORK_WIFI : NetworkType.NETWORK_MOBILE;
    }
}

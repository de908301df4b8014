/*
 * Passes debug messages straight to android.util.Log at debug level under the given tag.
 */
package com.fentezo.uniapp.common;

import android.util.Log;

public class LogHelper {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

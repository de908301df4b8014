/*
 * Checks whether the app may draw overlay windows, and builds the intent for the settings screen
 * where the user grants this.
 */
package com.fentezo.uniapp.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The draw-over-other-apps permission; before Android 6 it is granted at install.
 */
public class PermissionHelper {
    public static boolean isGrantedWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static Intent getWindowPermissionIntent(Context context) {
        // The package: URI opens the settings page of this app alone rather than the list of all
        // apps.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }
}

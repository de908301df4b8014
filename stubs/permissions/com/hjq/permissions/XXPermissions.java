// Stand-in for XXPermissions. Grant state comes from the system; a request answers from it without
// showing the system's prompt. A denied permission is denied for good when the system would not ask
// for it again (no rationale to show, or no activity to ask on).
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private String[] permissions;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            (isGranted(context, p) ? granted : denied).add(p);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, isPermanentDenied(context, denied.toArray(new String[0])));
        }
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            boolean granted;
            if (Build.VERSION.SDK_INT >= 30 && Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                granted = Environment.isExternalStorageManager();
            } else if (Build.VERSION.SDK_INT >= 23 && Manifest.permission.SYSTEM_ALERT_WINDOW.equals(p)) {
                granted = Settings.canDrawOverlays(context);
            } else {
                granted = ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    /** True when the system would not ask again for one of these denied permissions. */
    public static boolean isPermanentDenied(Context context, String... denied) {
        for (String p : denied) {
            // Grant state is not checked and special permissions are not excepted, so a granted
            // permission or SYSTEM_ALERT_WINDOW also counts; XXPermissions answers false for both.
            if (!(context instanceof Activity) || !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, p)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the app's page in the system settings, where its permissions are granted. */
    public static void startPermissionActivity(Context context, String... permissions) {
        // The permissions argument is ignored; XXPermissions picks a settings page by permission,
        // such as the overlay page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

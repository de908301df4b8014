// Stand-in for utilcode's PermissionUtils (only an AndroidX build is served, which clashes with the
// support library). The groups CAMERA and MICROPHONE stand for their permissions. A request works on
// the app's current activity (com.fentezo.uniapp.common.ActivityManager) and answers from the grant
// state the system reports, as XXPermissions does here; when the system would show a rationale for a
// denied permission, the rationale listener is asked first and the answer follows its again().
package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.fentezo.uniapp.common.ActivityManager;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    private final String[] permissions;
    private OnRationaleListener rationale;
    private SingleCallback callback;

    private PermissionUtils(String[] permissions) {
        this.permissions = permissions;
    }

    public static PermissionUtils permission(String... permissions) {
        String[] list = new String[permissions.length];
        for (int i = 0; i < list.length; i++) {
            String p = permissions[i];
            // Only CAMERA and MICROPHONE are mapped; other groups such as STORAGE pass on
            // unchanged, though utilcode expands them to their permissions.
            list[i] = "CAMERA".equals(p) ? Manifest.permission.CAMERA
                    : "MICROPHONE".equals(p) ? Manifest.permission.RECORD_AUDIO : p;
        }
        return new PermissionUtils(list);
    }

    public PermissionUtils rationale(OnRationaleListener rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionUtils callback(SingleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        final Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (rationale != null && activity != null) {
            for (String p : permissions) {
                if (!XXPermissions.isGranted(activity, p) && ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    rationale.rationale(new UtilsTransActivity(activity), new OnRationaleListener.ShouldRequest() {
                        @Override
                        public void again(boolean again) {
                            // again is ignored here; utilcode requests again only when it is true.
                            answer(activity);
                        }
                    });
                    return;
                }
            }
        }
        answer(activity != null ? activity : ActivityManager.getInstance().getApplication());
    }

    private void answer(Context context) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String p : permissions) {
            if (XXPermissions.isGranted(context, p)) {
                granted.add(p);
            } else {
                denied.add(p);
                // A permission never asked for shows no rationale, so it counts as denied forever
                // here; utilcode sorts these only after its prompt.
                if (XXPermissions.isPermanentDenied(context, p)) {
                    deniedForever.add(p);
                }
            }
        }
        if (callback != null) {
            callback.callback(denied.isEmpty(), granted, deniedForever, denied);
        }
    }

    public interface OnRationaleListener {
        void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface SingleCallback {
        void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied);
    }
}

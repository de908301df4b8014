/*
 * Weex module that lets script check storage access and ask for it when missing. It picks the
 * permissions by Android version, reports the current grant state at once through the callback,
 * and if they are not granted starts a request whose outcome only shows toasts or opens the
 * settings page.
 */
package com.fentezo.uniapp.live;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.fentezo.uniapp.ui.UIKit;

import java.util.List;

public class StoragePermissionModule extends WXModule {

    @JSMethod(uiThread = true)
    public void checkPermissionStorage(JSONObject options, JSCallback callback) {

        JSONObject result = new JSONObject();
        final Context context = mWXSDKInstance.getContext();
        String[] permissions;
        // Below Android 11 (API R) the read and write external storage permissions are checked;
        // from R on, all-files access is checked instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            permissions =  new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        }else {
            permissions =  new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"};
        }
        boolean isGranted = XXPermissions.isGranted(context, permissions);

        result.put("isGranted", isGranted);
        // The callback fires once, before any request, so script only sees the state at call time;
        // a null callback skips this.
        if (callback != null) {
            callback.invoke(result);
        }


        if(!isGranted){
            final String[] targetPermissions = permissions;
            XXPermissions.with(context)
                    .permission(permissions)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> granted, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> denied, boolean never) {
                            // When the denial is permanent, the user is sent to the app's
                            // permission settings for the same permissions.
                            if (never) {
                                UIKit.showToast(context, "被永久拒绝授权，请手动授予存储权限");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(context, targetPermissions);
                            } else {
                                UIKit.showToast(context, "获取存储权限失败");
                            }
                        }
                    });
        }
    }
}

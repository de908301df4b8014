// Stand-in for the cretin update library's AppUpdateUtils. checkUpdate reads the model's fields
// versionCode, versionName, updateLog, downurl and isForceUpdate (1 = forced) as its JSON has them and,
// when versionCode is above the installed version code, shows a plain dialog on the app's current
// activity (com.fentezo.uniapp.common.ActivityManager) whose update button opens downurl. A forced
// update can't be cancelled and stays shown.
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cretin.www.cretinautoupdatelibrary.model.UpdateConfig;
import com.fentezo.uniapp.common.ActivityManager;
import com.google.gson.Gson;

public class AppUpdateUtils {
    private static AppUpdateUtils instance;
    private UpdateConfig updateConfig = new UpdateConfig();
    private AlertDialog dialog;

    public static AppUpdateUtils getInstance() {
        if (instance == null) {
            instance = new AppUpdateUtils();
        }
        return instance;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    /** Drops the config and closes an update dialog still shown. */
    public void clearAllData() {
        updateConfig = new UpdateConfig();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void checkUpdate(Object model) {
        final Activity activity = ActivityManager.getInstance().getCurrentActivity();
        JSONObject info = JSON.parseObject(new Gson().toJson(model));
        try {
            if (activity == null || info.getIntValue("versionCode")
                    <= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        final boolean force = info.getIntValue("isForceUpdate") == 1;
        final Uri url = Uri.parse(info.getString("downurl"));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + info.getString("versionName"))
                .setMessage(info.getString("updateLog"))
                .setCancelable(!force)
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        final AlertDialog shown = builder.show();
        dialog = shown;
        shown.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
                if (!force) {
                    shown.dismiss();
                }
            }
        });
    }
}

/*
 * Keeps one loading dialog per process, built on whichever activity is current when showDialog
 * runs and rebuilt when the current activity changes. releaseDialog acts only for the activity
 * that owns the dialog, and setContent must come before showDialog to change the text.
 */
package com.fentezo.uniapp.common;

import android.app.Activity;

import com.fentezo.uniapp.common.weight.TLoadingDialog;

/**
 * One loading dialog at a time, shown on the current activity and released when that activity
 * is destroyed.
 */
public class LoadingDialogManager {
    private static LoadingDialogManager sInstance;

    private TLoadingDialog dialog;
    private Activity owner;
    private String content;

    public static LoadingDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingDialogManager();
        }
        return sInstance;
    }

    public LoadingDialogManager setContent(String content) {
        this.content = content;
        return this;
    }

    public void showDialog() {
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // When the current activity has changed, the old activity's dialog is dismissed and
        // dropped before a new one is built, so no dialog stays tied to the old activity.
        if (dialog == null || owner != activity) {
            releaseDialog(owner);
            dialog = new TLoadingDialog(activity);
            owner = activity;
        }
        // The content is set again on every show, so text from an earlier setContent stays until
        // it is replaced.
        dialog.setContent(content);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void releaseDialog(Activity activity) {
        // A release from any activity other than the owner is ignored.
        if (dialog != null && owner == activity) {
            dismiss();
            dialog = null;
            owner = null;
        }
    }
}

/*
 * Static helpers for an Android UI: hiding the soft keyboard, showing VVDialog message boxes and
 * centered toasts, loading images into ImageViews with Glide, checking whether an Activity can
 * still host UI, and setting visibility on groups of views. Every showMessage overload fills in
 * default labels and listeners and calls the nine-argument version. That version returns null for
 * a null context or for an Activity rejected by canExcuteUI; otherwise it builds and shows the
 * dialog and keeps it in a shared static list until it is dismissed. The Glide helpers differ
 * mainly in which RequestOptions they apply and in how they guard against a null context or a
 * destroyed Activity before starting a request.
 */
package com.fentezo.uniapp.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.ui.dialog.VVDialog;

import java.util.ArrayList;
import java.util.List;

public class UIKit {

    /**
     * Holds each dialog shown by the nine-argument showMessage, from show() until its dismiss
     * listener removes it; being static, it is shared by all callers and keeps every open dialog
     * reachable.
     */
    private static List<Dialog> alertDialogList = new ArrayList<>();

    /**
     * The view's window token identifies which window's keyboard to hide. HIDE_NOT_ALWAYS leaves a
     * keyboard that was opened with SHOW_FORCED on screen.
     */
    public static void closeInput(Context context, View view) {
        InputMethodManager manager = ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 通用隐藏系统软键盘
     */
    public static void hideSysSoftInput(Activity activity) {
        //关闭软键盘
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide with, so the method does nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Two buttons with caller labels; passes isCancelable false and no cancel listener, so the
     * extra third button is never added.
     */
    public static VVDialog showMessage(Context context, String title, String message, String confirmText, DialogInterface.OnClickListener confirmlistener, String cancelText, DialogInterface.OnClickListener cancellistener) {
        return showMessage(context, title, message, confirmText, confirmlistener, cancelText, cancellistener, false, null);
    }

    public static VVDialog showMessage(Context context, String title, String message, String confirmText, DialogInterface.OnClickListener confirmlistener, DialogInterface.OnClickListener cancellistener) {
        // Same as above with the negative label fixed to 取消.
        return showMessage(context, title, message, confirmText, confirmlistener, "取消", cancellistener, false, null);
    }

    public static VVDialog showMessage(Context context, String title, String message, DialogInterface.OnClickListener confirmlistener, DialogInterface.OnClickListener cancellistener) {
        // Both labels default, 确定 for confirm and 取消 for cancel.
        return showMessage(context, title, message, "确定", confirmlistener, "取消", cancellistener, false, null);
    }

    public static VVDialog showMessage(String confirmText, Context context, String title, String message, DialogInterface.OnClickListener confirmlistener, DialogInterface.OnClickListener cancellistener) {
        // confirmText comes first here; otherwise this behaves like the six-argument overload that
        // takes confirmText fourth.
        return showMessage(context, title, message, confirmText, confirmlistener, "取消", cancellistener, false, null);
    }

    public static VVDialog showMessage(Context context, String title, String message) {
        // Single 确定 button whose listener only dismisses; cancelText is null, so no negative
        // button is added.
        return showMessage(context, title, message, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, null, false, null);
    }


    public static VVDialog showMessage(Context context, String message) {
        // A null title fails notBlank, so setTitle is skipped and the dialog has no title.
        return showMessage(context, null, message, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, null, false, null);
    }


    public static VVDialog showMessage(Context context, String message, DialogInterface.OnClickListener confirmlistener) {
        // The caller's listener replaces the dismiss-only listener used by the two-argument form.
        return showMessage(context, null, message, "确定", confirmlistener, null, null, false, null);
    }

    public static VVDialog showMessage(Context context, String message, DialogInterface.OnClickListener confirmlistener, String cancelText) {
        // A non-blank cancelText adds a negative button with a null listener, so any click
        // behaviour comes from VVDialog itself.
        return showMessage(context, null, message, "确定", confirmlistener, cancelText, null, false, null);
    }

    public static VVDialog showMessage(Context context, String title, String message, String confirmText, DialogInterface.OnClickListener confirmlistener) {
        return showMessage(context, title, message, confirmText, confirmlistener, null, null, false, null);
    }

    /**
     * getRealMetrics reports the full display size, including system decoration areas such as the
     * navigation bar, which getMetrics leaves out.
     */
    public static DisplayMetrics getScreenSize(Context context) {
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        systemService.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }


    /**
     * Each optional part is set only when its text is notBlank, so a null or blank title, message
     * or button label leaves that part out. Callers must handle a null return, which means no
     * dialog was shown.
     */
    public static VVDialog showMessage(Context context, String title, String message, String confirmText, DialogInterface.OnClickListener confirmlistener, String cancelText, DialogInterface.OnClickListener cancellistener, boolean isCancelable, DialogInterface.OnCancelListener cancelListener) {
        if (context == null) {
            return null;
        }
        // A non-Activity context, such as the application context, skips this check and goes
        // straight to building.
        if (context instanceof Activity) {
            if (!canExcuteUI((Activity) context)) {
                return null;
            }
        }
        VVDialog.Builder builder = new VVDialog.Builder(context);
        if (CommonKit.notBlank(title)) {
            builder.setTitle(title);
        }
        if (CommonKit.notBlank(message)) {
            builder.setMessage(message);
        }

        if (CommonKit.notBlank(confirmText)) {
            builder.setPositiveButton(confirmText, confirmlistener);
        }

        if (CommonKit.notBlank(cancelText)) {
            builder.setNegativeButton(cancelText, cancellistener);
        }

        if (cancelListener != null) {
            // The extra 取消 button appears only when both regular buttons exist and a cancel
            // listener was given; a click calls onCancel, so it reaches the same listener as a
            // cancel. For example, showNoPermissionDialog passes null here, so its dialog has two
            // buttons.
            if (CommonKit.notBlank(confirmText) && CommonKit.notBlank(cancelText)) {
                builder.addOtherButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelListener.onCancel(dialog);
                    }
                });
            }
        }
        // The cancel listener is passed even when null, along with the cancelable flag.
        builder.setCancelable(isCancelable, cancelListener);
        final VVDialog mAlertDialog = builder.create();
        // Set before show() so that every dismissal path, whether button, back key or code, takes
        // the dialog out of alertDialogList.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertDialogList.remove(mAlertDialog);
            }
        });
        mAlertDialog.show();
        // The returned instance lets callers dismiss the dialog later.
        alertDialogList.add(mAlertDialog);
        return mAlertDialog;
    }

    /**
     * 是否可以执行弹Dialog等UI操作
     */

    public static boolean canExcuteUI(Activity activity) {
        // A finishing or destroyed Activity can no longer show windows, so null, finishing and
        // destroyed all count as unusable.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return true;
    }


    public static boolean isForeground(Activity context) {
        // Rejected activities are never reported as being in the foreground.
        if (!canExcuteUI(context)) {
            return false;
        }
        String className = context.getClass().getName();

        if (context == null || TextUtils.isEmpty(className))
            return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Only the top activity of the first task returned is compared. Since API 21
        // getRunningTasks returns only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);

        if (runningTasks != null && runningTasks.size() > 0) {
            // The comparison is by class name, so any instance of the same Activity class on top
            // also gives true.
            if (className.equals(runningTasks.get(0).topActivity.getClassName())) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }


    /**
     * A short toast centered on screen with zero offset; a null context returns null and nothing
     * is shown.
     */
    public static Toast showToast(Context context, String message) {
        if (context == null) {
            return null;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    /**
     * Returns the text unchanged even when it is blank, after showing the toast, so callers must
     * test the result themselves.
     */
    public static String getEditTextWithShowError(EditText editText, String message) {
        String result = editText.getText().toString();
        if (CommonKit.isBlank(result)) {
            showToast(editText.getContext(), message);
        }
        return result;
    }


    /**
     * Memory cache and disk cache are both skipped, so every call fetches the image from the path
     * again. The check matters because Glide.with rejects a destroyed Activity.
     */
    public static void glideLoadNoCache(Activity activity, String path, ImageView imageView) {
        if (!activity.isDestroyed()) {
            Glide.with(activity)
                    .load(path)
                    .apply(UIKit.glideOptionsNoCache())
                    .into(imageView);
        } else {
            Log.i("UIKit", "Picture loading failed,activity is Destroyed");
        }
    }

    /**
     * Context form: a null context is logged, a destroyed Activity returns without a log, and any
     * other context loads directly.
     */
    public static void glideLoadNoCache(Context context, String path, ImageView imageView) {
        if (context != null) {
            if (context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                } else {
                    Glide.with(context)
                            .load(path)
                            .apply(UIKit.glideOptionsNoCache())
                            .into(imageView);
                }
            } else {
                Glide.with(context)
                        .load(path)
                        .apply(UIKit.glideOptionsNoCache())
                        .into(imageView);
            }
        } else {
            Log.i("UIKit", "Picture loading failed,activity is Destroyed");
        }
    }

    public static RequestOptions glideOptionsNoCache() {
        // def_error_ is shown when the load fails, and loading_anim while it is in progress.
        return new RequestOptions()
                .error(R.drawable.def_error_)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.loading_anim);
    }

    public static RequestOptions glideOptions() {
        // Same as glideOptionsNoCache except that DiskCacheStrategy.ALL stores both the fetched
        // data and the transformed result on disk; memory cache is still skipped.
        return new RequestOptions()
                .error(R.drawable.def_error_)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.loading_anim);
    }

    public static RequestOptions noErrorOptions() {
        // Identical to glideOptions apart from clearing the error drawable.
        return new RequestOptions()
                .error(null)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.loading_anim);
    }

    /**
     * RoundedCorners takes its radius in pixels. dontAnimate drops the cross-fade, and no cache
     * settings are applied, so Glide's defaults hold. A destroyed Activity does nothing and logs
     * nothing.
     */
    public static void glideRoundLoad(Activity activity, String imgUrl, ImageView headImageView, int round) {
        if (!activity.isDestroyed()) {
            final RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(round))
                    .error(R.drawable.def_error_)
                    .placeholder(R.drawable.loading_anim)
                    .dontAnimate();
            Glide.with(activity)
                    .load(imgUrl)
                    .apply(options)
                    .into(headImageView);
        }
    }

    public static void glideLoad(Context context, String imgPath, ImageView imageView) {
        if (context != null) {
            // The placeholder is drawn with CENTER so that it is not scaled.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            Glide.with(context)
                    .load(imgPath)
                    .apply(UIKit.glideOptions())
                    .into(new DrawableImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The switch to CENTER_CROP happens before super sets the drawable, so
                            // the loaded image is cropped to fill the view. A failed load leaves
                            // CENTER in place for the error drawable.
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            super.onResourceReady(resource, transition);
                        }
                    });
        } else {
            Log.i("UIKit", "Picture loading failed,activity is Destroyed");
        }
    }


    /**
     * Unlike the Context overload, this version adds dontAnimate and keeps the view's scale type;
     * a call whose argument is typed as Activity picks this overload.
     */
    public static void glideLoad(Activity activity, String imgPath, ImageView imageView) {
        if (!activity.isDestroyed()) {
            Glide.with(activity)
                    .load(imgPath)
                    .apply(UIKit.glideOptions())
                    .dontAnimate()
                    .into(imageView);
        } else {
            Log.i("UIKit", "Picture loading failed,activity is Destroyed");
        }
    }

    /**
     * No RequestOptions are applied, so Glide's default caching is used with no placeholder or
     * error drawable.
     */
    public static void glideLoadNormal(Context context, String imgPath, ImageView imageView) {
        if (context != null) {
            if (context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                } else {
                    Glide.with(context)
                            .load(imgPath)
                            .into(imageView);
                }
            } else {
                Glide.with(context)
                        .load(imgPath)
                        .into(imageView);
            }
        } else {
            Log.i("UIKit", "Picture loading failed,activity is Destroyed");
        }
    }

    /**
     * Same null and destroyed-Activity guards as glideLoadNormal, with noErrorOptions applied.
     */
    public static void glideLoadNoError(Context context, String imgPath, ImageView imageView) {
        if (context != null) {
            if (context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                } else {
                    Glide.with(context)
                            .load(imgPath)
                            .apply(UIKit.noErrorOptions())
                            .into(imageView);
                }
            } else {
                Glide.with(context)
                        .load(imgPath)
                        .apply(UIKit.noErrorOptions())
                        .into(imageView);
            }
        } else {
            Log.i("UIKit", "Picture loading failed,activity is Destroyed");
        }
    }

    public static void glideLoad(Fragment fragment, String imgPath, ImageView imageView) {
        // Requires the support Fragment to be attached, which means getActivity is non-null; the
        // load then follows the fragment's lifecycle.
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment)
                    .load(imgPath)
                    .apply(UIKit.glideOptions())
                    .into(imageView);
        } else {
            Log.i("UIKit", "Picture loading failed,fragment is null");
        }
    }

    public static void glideLoad(android.app.Fragment fragment, String imgPath, ImageView imageView) {
        // Same as the support overload, for the framework Fragment class.
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment)
                    .load(imgPath)
                    .apply(UIKit.glideOptions())
                    .into(imageView);
        } else {
            Log.i("UIKit", "Picture loading failed,android.app.Fragment is null");
        }
    }

    public static boolean isActivityDestoryed(Activity activity) {
        // Logs at error level under the tag MainActivity on every call, whatever the caller is.
        Log.e("MainActivity", activity + " isDestoryed " + (activity != null && activity.isDestroyed()));
        // A null activity counts as destroyed, so callers can test for it without a separate null
        // check.
        if (activity == null || activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    /* 跳转到所在的设置页面 */
    public static void showPermissionSetting(Context context) {
        // The package: URI limits the settings screen to this app;
        // ACTION_MANAGE_UNKNOWN_APP_SOURCES opens the page where the user allows it to install
        // unknown apps.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        context.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI));
    }

    public static void showNoPermissionDialog(final Context context, String message) {
        // The dialog is cancelable with a null cancel listener. The 去设置 button opens settings and
        // does not dismiss the dialog, while 取消 dismisses it.
        showMessage(context, "权限错误", message, "去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIKit.showPermissionSetting(context);
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true, null);
    }

    public static void setViewInvisible(View... views) {
        // An empty argument list does nothing and a null element throws. INVISIBLE hides a view
        // but keeps its layout space.
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.INVISIBLE);
        }
    }

    public static void setViewVisible(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    public static void setViewGone(View... views) {
        // GONE hides a view and also frees its layout space, so neighbouring views can move into
        // it.
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }
    }

}

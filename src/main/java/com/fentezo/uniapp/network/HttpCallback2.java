/*
 * Sorts each HttpData reply by status and shows failures in one dialog at a time, like
 * HttpCallback but with its own static flag, so a dialog from one class does not block the
 * other's. Status 1 reaches onSuccess, status -1 and empty bodies reach onFailure as
 * SystemException, and other statuses reach onOtherStatus. The difference is on status -1: three
 * specific codes are reported by their number instead of the server message.
 */
package com.fentezo.uniapp.network;

import android.app.Activity;
import android.content.DialogInterface;

import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.network.core.NetworkType;
import com.fentezo.uniapp.ui.UIKit;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpCallback2<T> implements Callback<HttpData<T>> {

    /**
     * Shared by all HttpCallback2 instances and independent of HttpCallback's flag of the same
     * name.
     */
    private static boolean isShowErrorMessage;

    public abstract void onSuccess(HttpData<T> response, Call<HttpData<T>> call,
                                   Response<HttpData<T>> responseRaw);

    /**
     * 当返回为其它状态的时候，提示消息
     *
     * @param data    返回数据
     * @param status  状态
     * @param message 消息
     */
    public void onOtherStatus(HttpData<T> data, int status, String message) {
        // Shows the server message on the current activity without touching the flag; nothing
        // happens if no activity is current.
        Activity topActivity = ActivityManager.getInstance().getCurrentActivity();
        if (topActivity == null) {
            return;
        }
        UIKit.showMessage(topActivity, message);
    }


    @Override
    public void onResponse(Call<HttpData<T>> call, final Response<HttpData<T>> response) {
        if (response == null || response.body() == null) {
            onFailure(call, new SystemException("\u670d\u52a1\u5668\u9519\u8bef\uff0c\u65e0\u6cd5\u52a0\u8f7d\u6570\u636e"));
            return;
        }
        HttpData<T> data = response.body();
        int status = data.getStatus();
        switch (status) {
            case 1:
                onSuccess(data, call, response);
                break;
            case -1:
                // For codes 25, 26 and 29 the exception message is only the code, e.g. code 26
                // becomes the text "26". onFailure shows that text as the dialog message, because
                // SystemException messages are used unchanged.
                if (data.getCode() == 25 || data.getCode() == 26 || data.getCode() == 29) {
                    onFailure(call, new SystemException(data.getCode()+""));
                } else {
                    onFailure(call, new SystemException(data.getMessage()));
                }
                break;
            default:
                onOtherStatus(data, status, data.getMessage());
                break;
        }
    }

    @Override
    public void onFailure(Call<HttpData<T>> call, Throwable e) {
        // A cancelled call clears the flag and shows nothing.
        if (call.isCanceled()) {
            isShowErrorMessage = false;
            return;
        }
        String message = "\u7cfb\u7edf\u9519\u8bef\uff0c\u9519\u8bef\u4fe1\u606f\uff1a" + e.getMessage();
        // Timeouts are dropped silently before the flag check.
        if (e instanceof SocketTimeoutException) {
            return;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            // Host and connect errors keep the generic prefixed text unless the device reports no
            // network, in which case a fixed no-network text replaces it.
            String netState = CommonKit.getNetworkType();
            if (netState.equals(NetworkType.NETWORK_NO)) {
                message = "\u8fde\u63a5\u5931\u8d25\uff0c\u65e0\u7f51\u7edc\u670d\u52a1";
            }
        } else if (e instanceof SystemException) {
            message = e.getMessage();
        }

        // Only one dialog is shown until the click listener, a cancelled call or a failure with no
        // activity able to show it resets the flag.
        if (!isShowErrorMessage) {
            isShowErrorMessage = true;
        } else {
            return;
        }

        // 显示错误提示消息
        Activity topActivity = ActivityManager.getInstance().getCurrentActivity();
        if (topActivity == null || !UIKit.canExcuteUI(topActivity)) {
            isShowErrorMessage = false;
            return;
        }
        UIKit.showMessage(topActivity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isShowErrorMessage = false;
            }
        });

    }
}

/*
 * Base Retrofit callback that sorts each HttpData reply by its status field and turns failures
 * into a single on-screen dialog. onResponse hands status 1 to the subclass's onSuccess, sends
 * status -1 and empty bodies to onFailure wrapped in SystemException, and passes any other status
 * to onOtherStatus. onFailure picks a message from the exception type and shows it on the current
 * activity. A static flag shared by every instance keeps a second dialog from opening until the
 * first is dismissed.
 */
package com.fentezo.uniapp.network;

import android.app.Activity;
import android.content.DialogInterface;

import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.live.LiveModule;
import com.fentezo.uniapp.network.core.NetworkType;
import com.fentezo.uniapp.ui.UIKit;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpCallback<T> implements Callback<HttpData<T>> {

    /**
     * Static, so one open dialog blocks error dialogs from every HttpCallback subclass and call,
     * not just this instance.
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
        // Other statuses get a plain message with no dismiss hook, so they never touch the dialog
        // flag; with no current activity the message is dropped.
        Activity topActivity = ActivityManager.getInstance().getCurrentActivity();
        if (topActivity == null) {
            return;
        }
        UIKit.showMessage(topActivity, message);
    }


    @Override
    public void onResponse(Call<HttpData<T>> call, final Response<HttpData<T>> response) {
        // An empty body goes through onFailure as a SystemException, so its fixed text is shown
        // as-is rather than after the generic prefix.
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
                // When IS_DEBUG is set, the request's encoded path is placed on a line above the
                // server message in the dialog text.
                if (LiveModule.getInstance().IS_DEBUG) {
                    onFailure(call, new SystemException(call.request().url().encodedPath() + "\n" + data.getMessage()));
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

        if (call.isCanceled()) {
            isShowErrorMessage = false;
            return;
        }
        String message = "\u7cfb\u7edf\u9519\u8bef\uff0c\u9519\u8bef\u4fe1\u606f\uff1a" + e.getMessage();
        // Timeouts return before the flag is checked, so they show nothing and leave the flag as
        // it was.
        if (e instanceof SocketTimeoutException) {
            return;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            String netState = CommonKit.getNetworkType();
            if (netState.equals(NetworkType.NETWORK_NO)) {
                message = "\u8fde\u63a5\u5931\u8d25\uff0c\u65e0\u7f51\u7edc\u670d\u52a1";
            }
        } else if (e instanceof SystemException) {
            message = e.getMessage();
        }

        // Only the first failure sets the flag and goes on. Later failures return until the dialog
        // click, a cancelled call or a failure with no activity able to show it resets it.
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

/*
 * Base Retrofit callback that turns each reply or failure into either the subclass's onResponse or
 * a single onError(code, message) call, followed by the onFinal hook. A body with status 1 goes to
 * onResponse, and any other status goes to onError with the body's code and message. Transport and
 * parsing failures are first mapped to an ApiException code and fixed text. Cancelled calls
 * produce no callbacks at all. By default onError shows a toast on the current activity and logs
 * the code.
 */
package com.fentezo.uniapp.network;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.network.core.error.ApiErrorCode;
import com.fentezo.uniapp.network.core.error.ApiException;
import com.fentezo.uniapp.network.core.error.ServerException;
import com.fentezo.uniapp.ui.UIKit;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class NewHttpCallback<T> implements Callback<HttpData<T>> {

    public String TAG = "HTTP_LANGYU";

    /**
     * Called only for status 1; it differs from Retrofit's onResponse by its parameters.
     */
    public abstract void onResponse(HttpData<T> response, Call<HttpData<T>> call);

    /**
     * 网络请求失败的回调
     *
     * @param errorType 错误码
     * @param msg       错误信息
     */
    public void onError(int errorType, String msg) {
        Activity topActivity = ActivityManager.getInstance().getCurrentActivity();
        if (topActivity != null) {
            UIKit.showToast(topActivity, msg);
        }
        Log.d(TAG, "errorType: " + errorType + ", msg: " + msg);
    }

    @Override
    public void onResponse(Call<HttpData<T>> call, final Response<HttpData<T>> response) {
        if (call.isCanceled()) {
            return;
        }
        // This path returns before onFinal, so a missing body calls onError but not onFinal.
        if (response == null || response.body() == null) {
            ApiException exception = new ApiException(ApiErrorCode.BUSINESS_ERROR, "\u670d\u52a1\u5668\u9519\u8bef\uff0c\u65e0\u6cd5\u52a0\u8f7d\u6570\u636e");
            onError(exception.code, exception.msg);
            return;
        }
        Log.d(TAG, "request url =" + call.request().url().toString());
        HttpData<T> data = response.body();
        if (data.getStatus() == 1) {
            onResponse(data, call);
        } else {
            // Passes the body's code, not its status, so the error type a subclass sees comes from
            // the server's code field.
            onError(data.getCode(), data.getMessage());
        }
        onFinal();
    }

    /**
     * Empty, overridable hook run after the result callback on both the reply and the failure
     * path.
     */
    public void onFinal() {
    }

    @Override
    public void onFailure(Call<HttpData<T>> call, Throwable original) {
        if (call.isCanceled()) {
            // 请求已被取消，就不主动回调给调用者
            return;
        }
        ApiException exception;
        if (original instanceof HttpException) {
            HttpException httpException = (HttpException) original;
            // A 502 gets a fixed text; other HTTP codes keep the status message from the response
            // line.
            if (httpException.code() == 502) {
                exception = new ApiException(httpException.code(), "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668");
            } else {
                exception = new ApiException(httpException.code(), httpException.message());
            }
        } else if (original instanceof ServerException) {
            exception = (ApiException) original;
        } else if (original instanceof JsonParseException
                || original instanceof JSONException
                || original instanceof ParseException) {
            exception = new ApiException(ApiErrorCode.BUSINESS_ERROR, "Json\u89e3\u6790\u9519\u8bef");
        } else if (original instanceof ConnectException) {
            exception = new ApiException(ApiErrorCode.SOCKET_ERROR, "\u8fde\u63a5\u5931\u8d25");
        } else if (original instanceof UnknownHostException) {
            exception = new ApiException(ApiErrorCode.UNKNOWN_HOST_ERROR, "\u65e0\u7f51\u7edc");
        } else if (original instanceof SocketTimeoutException) {
            exception = new ApiException(ApiErrorCode.SOCKET_TIMEOUT, "\u8fde\u63a5\u8d85\u65f6");
        } else if (original instanceof ApiException) {
            exception = (ApiException) original;
        } else {
            // Anything unmatched becomes BUSINESS_ERROR with the throwable's own message, which
            // may be null.
            exception = new ApiException(ApiErrorCode.BUSINESS_ERROR, original.getMessage());
        }
        onError(exception.code, exception.msg);
        onFinal();
    }
}

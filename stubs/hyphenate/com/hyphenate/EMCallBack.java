// Stand-in for the chat SDK's EMCallBack: the result of a call to the chat service.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

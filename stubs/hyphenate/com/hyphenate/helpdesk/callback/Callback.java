// Stand-in for the customer-service SDK's Callback: the result of a call to the service.
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

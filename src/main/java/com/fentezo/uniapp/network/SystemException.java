/*
 * Throwable carrying ready-to-show text; HttpCallback and HttpCallback2 pass it to onFailure,
 * which shows its message without the generic prefix. Because it extends Throwable directly, catch
 * (Exception) blocks do not catch it.
 */
package com.fentezo.uniapp.network;

/**
 * 异常提示类
 */
public class SystemException extends Throwable {

    public SystemException() {
        super();
    }

    public SystemException(String message) {
        super(message);
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemException(Throwable cause) {
        super(cause);
    }

    public SystemException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}

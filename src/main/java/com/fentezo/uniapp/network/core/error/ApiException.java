/*
 * A Throwable that carries an error code and a message; msg holds the same text as getMessage.
 */
package com.fentezo.uniapp.network.core.error;

/**
 * 接口异常：错误码与提示
 */
public class ApiException extends Throwable {
    public int code;
    public String msg;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }
}

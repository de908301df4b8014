/*
 * A mutable bean with a getter and setter for each envelope field. T fixes the type of data for
 * each call, for example HttpData<LYPager<LYOrder>> for one page of orders. status, code and
 * message can still be read when data is absent.
 */
package com.fentezo.uniapp.network;

/**
 * The envelope of every backend answer: status 1 is success, -1 an error; code and message tell
 * the reason, data carries the result.
 */
public class HttpData<T> {
    private int status;
    private int code;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

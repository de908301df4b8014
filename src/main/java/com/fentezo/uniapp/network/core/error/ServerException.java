package com.fentezo.uniapp.network.core.error;

/**
 * 服务器返回数据异常
 */
public class ServerException extends ApiException {

    public ServerException(int type, String detailMessage) {
        super(type, detailMessage);
    }
}

package com.fentezo.uniapp.network.core.error;

/**
 *    desc   : 接口错误码异常
 */

public interface ApiErrorCode {

    /** 服务器返回数据为空 */
    int NO_DATA_ERROR = 0x10001;

    /** 服务器返回数据异常 */
    int BUSINESS_ERROR = 0x10004;

    /** 未登录 */
    int NO_LOGIN = 401;



    /** 程序请求超时 */
    int SOCKET_TIMEOUT = 408;

    /** 程序员写的代码bug 导致的异常 */
    int CODE_ERROR = 0x1000;

    /** 网络错误 */
    int UNKNOWN_HOST_ERROR = 900;

    /** Socket错误 */
    int SOCKET_ERROR = 901;
}

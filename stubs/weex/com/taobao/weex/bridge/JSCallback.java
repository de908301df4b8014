// Stand-in for the uni-app (weex) host's JSCallback: a JavaScript callback handed to a @JSMethod.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

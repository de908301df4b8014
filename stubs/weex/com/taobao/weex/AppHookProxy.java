// Stand-in for the uni-app host's app-start hook type: the host calls a plug-in's hooksClass once at application start.
package com.taobao.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}

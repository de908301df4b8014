package com.fentezo.uniapp.live;

import android.app.Application;

import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.taobao.weex.AppHookProxy;

/**
 * 插件的应用启动钩子：宿主在应用启动时调用一次
 */
public class LiveAppHook implements AppHookProxy {
    @Override
    public void onCreate(Application application) {
        ActivityManager.getInstance().initManager(application);
        CorePersistenceUtil.init(application);
    }
}

/*
 * Sets up shared state at startup. ActivityManager gets the application first, then
 * CorePersistenceUtil is bound to it, and then a listener for customer-service chat messages is
 * registered.
 */
package com.fentezo.uniapp.live;

import android.app.Application;

import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.fentezo.uniapp.servieChat.HxManager;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.taobao.weex.AppHookProxy;

import java.util.List;

/**
 * 插件的应用启动钩子：宿主在应用启动时调用一次
 */
public class LiveAppHook implements AppHookProxy {
    @Override
    public void onCreate(Application application) {
        ActivityManager.getInstance().initManager(application);
        // From here on, CorePersistenceUtil uses this application and no longer falls back to
        // ActivityManager for its context.
        CorePersistenceUtil.init(application);
        // 客服消息到达时（不在聊天页面）推送未读消息数量
        HxManager.getInstance().HxMessageConnectionListener(new ChatManager.MessageListener() {
            @Override
            public void onMessage(List<Message> messages) {
                // The message list itself is not read: any batch just triggers a fresh push of the
                // unread count.
                HxManager.getInstance().notifiUnreadMsgsCount();
            }
        });
    }
}

/*
 * Forwards JPush notifications to the JavaScript callbacks kept by JPushModule: arrivals go to one
 * list and taps to the other.
 */
package com.fentezo.uniapp.live;

import android.content.Context;

import com.taobao.weex.bridge.JSCallback;

import java.util.List;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送的通知：到达时交给每个通知监听，被用户点开时交给每个打开通知监听
 */
public class JPushReceiver extends JPushMessageReceiver {
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        deliver(JPushModule.getInstance().getNotifications(), message);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        deliver(JPushModule.getInstance().getOpenNotifications(), message);
    }

    private static void deliver(List<JSCallback> listeners, NotificationMessage message) {
        for (JSCallback listener : listeners) {
            // invokeAndKeepAlive keeps each callback usable, so the same listener also gets every
            // later notification. With an empty list, nothing receives the message.
            listener.invokeAndKeepAlive(message);
        }
    }
}

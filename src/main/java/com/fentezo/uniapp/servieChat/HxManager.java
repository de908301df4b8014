package com.fentezo.uniapp.servieChat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.NotificationMessage;

import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.taobao.weex.bridge.JSCallback;
import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.live.JPushModule;
import com.fentezo.uniapp.model.ChatPriceInfo;
import com.fentezo.uniapp.model.PushInfo;
import com.fentezo.uniapp.model.UserInfo;

public class HxManager {
    public static final String SERVICEIMNUMBER = "kefuchannelimid_000000";

    public static HxManager getInstance() {

        if (sInstance == null) {
            synchronized (HxManager.class) {
                if (sInstance == null){
                    sInstance = new HxManager();
                }
            }
        }
        return sInstance;
    }
    private UIProvider _uiProvider;
    private static HxManager sInstance;


    Gson gson = new Gson();


    //初始化
    public void init(Context applicationContext) {

    }

    //登录
    public void login(UserInfo userInfo) {


    }


    //注销登陆
    public void logout(Callback callback) {

    }

    //启动聊天
    public void startHxService(Activity activity) {

    }

    public void toChatActivity(Activity activity, UserInfo userInfo, ChatPriceInfo chatPriceInfo){
        Bundle bundle = new Bundle();
        bundle.putSerializable(ChatPriceInfo.TAG, chatPriceInfo);
        bundle.putSerializable(UserInfo.TAG, userInfo);
        activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("username", SERVICEIMNUMBER).putExtra("extra_bundle", bundle));
    }

    //网络监听
    public void HxNetConnectionListener(ChatClient.ConnectionListener connectionListener) {
        ChatClient.getInstance().addConnectionListener(connectionListener);

    }

    //消息监听
    public void HxMessageConnectionListener(ChatManager.MessageListener messageListener) {
        ChatClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public boolean isLogin(){
        return ChatClient.getInstance().isLoggedInBefore();
    }

    public void notifiUnreadMsgsCount() {
        Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();

        if (currentActivity != null) {
            if (!(currentActivity instanceof ChatActivity)) {
                //不处于聊天页面时推送未读消息数量
                Log.d("JpushModule", " Thread.currentThread().getName() " + Thread.currentThread().getName());
                Log.d("ServiceChat", "LYApplication onMessage ");
                updateStatus();
            }
        }
    }

    public void updateStatus() {
        if (JPushModule.getInstance() == null) {
            return;
        }

        if (JPushModule.getInstance().getNotifications() == null) {
            return;
        }

        for (JSCallback notification : JPushModule.getInstance().getNotifications()) {

            PushInfo pushInfo = new PushInfo();
            pushInfo.type = "UnreadMessageCount";
            pushInfo.data = "" + ChatClient.getInstance().chatManager().getUnreadMsgsCount();
            String json = gson.toJson(pushInfo) ;

            Log.d("-JPushModule", "addJYJPushReceiveNotificationListener  json= " + json);
            NotificationMessage data = new NotificationMessage();
            data.notificationExtras = json;
            notification.invokeAndKeepAlive(data);

        }

    }

    public VisitorInfo createVisitorInfo(UserInfo userInfo){
        VisitorInfo visitorInfo = ContentFactory.createVisitorInfo(null);
        //设置访客昵称与电话
        visitorInfo.nickName(userInfo.nickname).phone(userInfo.phone);
        return visitorInfo;
    }

}

/*
 * Weex module that exposes JPush alias, tag, badge and notification-setting calls to JavaScript,
 * each using the calling instance's context. The alias and tag setters read one string from the
 * data object and return early without calling back when it is missing. Listener methods store
 * JavaScript callbacks in lists on the shared instance from getInstance, so any holder of that
 * instance can read them through the getters. Success callbacks use invokeAndKeepAlive, so the
 * same callback may be called again.
 */
package com.fentezo.uniapp.live;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.ChatClient;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.fentezo.uniapp.common.utils.ProcessUtil;
import com.fentezo.uniapp.servieChat.HxManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JPushModule extends WXModule {
    public static String TAG = "JPushModule-PUSH";
    public JPushModule() {
        Log.d(TAG," JPushModule  init     ");
    }

    private List<JSCallback> notifications = new ArrayList<>();

    public List<JSCallback> getNotifications() {
        return notifications;
    }

    private List<JSCallback> openNotifications = new ArrayList<>();

    public List<JSCallback> getOpenNotifications() {
        return openNotifications;
    }

    public static interface CallAlias {
         void setAlias(String alias);
    }

    /**
     * Creates the shared instance on first call. The constructor never sets it, so it is never one
     * of the module objects created for JavaScript calls, and listener methods therefore add to
     * its lists instead of their own.
     */
    public static JPushModule getInstance() {
        if (instance == null) {
            instance = new JPushModule();
        }
        return instance;
    }

    private static JPushModule instance;
    /**
     * Optional hook set through setCallAlias; setJYJPushAlias forwards each new alias to it when
     * present.
     */
    static  CallAlias mCallAlias ;
    public static void setCallAlias(CallAlias callAlias) {
        JPushModule.mCallAlias = callAlias;
    }

    @JSMethod
    public void cleanJYJPushTags(JSONObject data, JSCallback callback) {
        JPushInterface.cleanTags(mWXSDKInstance.getContext(),103);
        Log.d(TAG," cleanJYJPushTags   ");

        if (callback != null) {
            callback.invokeAndKeepAlive("success");
        }
    }

    @JSMethod
    public void deleteJYJPushAlias(JSONObject data, JSCallback callback) {
        JPushInterface.deleteAlias(mWXSDKInstance.getContext(),104);
        Log.d(TAG," deleteJYJPushAlias   ");
        if (callback != null) {
            callback.invokeAndKeepAlive("success");
        }
    }

    @JSMethod
    public void setJYJPushAlias(JSONObject data, JSCallback callback) {
        if (data == null || data.get("userAlias") == null) {
            return;
        }

        String alias = data.getString("userAlias");
        // Stored through CorePersistenceUtil under JPUSH_ALIAS before the hook and JPush are
        // called.
        CorePersistenceUtil.setParam("JPUSH_ALIAS" ,alias);

      String processName =   ProcessUtil.getCurrentProcessName(mWXSDKInstance.getContext());
               Log.d(TAG," setJYJPushAlias    callAlias = "+alias+" callAlias = "+mCallAlias+" processName ="+processName);
        if(mCallAlias != null) {
            mCallAlias.setAlias(alias);
            Log.d(TAG," setJYJPushAlias  alias   callAlias.setAlias(alias)  alias.LEN=  "+alias.length());
        }

        String  registration  =   JPushInterface.getRegistrationID(mWXSDKInstance.getContext());
        Log.d(TAG," setJYJPushAlias  alias  = "+alias+" registration "+registration);
        // The integer before the alias differs for each JPush call in this module: 101 here, 102
        // for tags, and 103 and 104 for clearing tags and alias.
        JPushInterface.setAlias(mWXSDKInstance.getContext(),101,alias);
        if (callback != null) {
            callback.invokeAndKeepAlive("success");
        }
    }

    @JSMethod
    public void android_isNotificationEnabled(JSCallback callback) {
        JSONObject backData = new JSONObject();
        Log.d(TAG," android_isNotificationEnabled   ");

        // Replies with an object whose status field holds the result of isNotificationEnabled.
        backData.put("status",JPushInterface.isNotificationEnabled(mWXSDKInstance.getContext()));
        if (callback != null) {
            callback.invokeAndKeepAlive(backData);
        }
    }


    @JSMethod
    public void android_goToAppNotificationSettings(JSCallback callback) {
        Log.d(TAG," android_goToAppNotificationSettings   ");

        // Opens the settings screen only; the callback is not invoked.
        JPushInterface.goToAppNotificationSettings(mWXSDKInstance.getContext());
    }

    @JSMethod
    public void setJYJPushTags(JSONObject data, JSCallback callback) {
        if (data == null || data.get("userTag") == null) {
            return;
        }

        String tag = data.getString("userTag");
        Log.d("setJYJPushTags","tag = >" + tag);
        // Only one tag is sent, wrapped in a new set.
        Set<String> tags = new HashSet<>();
        tags.add(tag);
        JPushInterface.setTags(mWXSDKInstance.getContext(),102,tags);
        if (callback != null) {
            callback.invokeAndKeepAlive("success");
        }

    }

    @JSMethod
    public void resetJYJPushBadge(JSONObject data, JSCallback callback) {
        Log.d(TAG," resetJYJPushBadge   ");
        // Sets the badge count to zero; no callback is invoked.
        JPushInterface.setBadgeNumber(mWXSDKInstance.getContext(),0);
    }

    @JSMethod
    public void addJYJPushReceiveNotificationListener(JSCallback callback) {
        Log.d(TAG," addJYJPushReceiveNotificationListener   ");
        if (callback != null) {
            getInstance().notifications.add(callback);
            // When ChatClient reports an earlier login, HxManager's notifiUnreadMsgsCount runs
            // right after the listener is added.
            if (ChatClient.getInstance().isLoggedInBefore()) {
                HxManager.getInstance().notifiUnreadMsgsCount();
            }
        }
    }

    @JSMethod
    public void addJYJPushReceiveOpenNotificationListener(JSCallback callback) {
        Log.d(TAG," addJYJPushReceiveOpenNotificationListener   ");

        if (callback != null) {
            getInstance().openNotifications.add(callback);

        }
    }

}

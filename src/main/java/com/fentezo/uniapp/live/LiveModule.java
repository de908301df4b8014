/*
 * Keeps live-session settings in a process-wide singleton that the live activities and
 * LiveComponent read: license, auth header values, room, shop and user ids, and user info. It also
 * holds the script callbacks those pages invoke. setOptions must run before openPullLivePage or
 * openPushLivePage, which refuse while the license fields are blank. setOptions also resets the
 * API base URL from "host" and applies the live licence when a host Activity is known.
 * updateOptions refreshes only auth and login state, clearOptions blanks everything, and errors go
 * back through the caller's callback as a status -1 JSON object rather than as exceptions.
 */
package com.fentezo.uniapp.live;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.rtmp.TXLiveBase;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.fentezo.uniapp.common.utils.Utils;
import com.fentezo.uniapp.model.ChatPriceInfo;
import com.fentezo.uniapp.model.UserInfo;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.servieChat.HxManager;

public class LiveModule extends WXModule {
    private String TAG = "LiveModule";
    /**
     * Created lazily without locking. setOptions replaces it with the module instance Weex
     * actually called, so later getInstance calls see the options that instance received.
     */
    private static LiveModule instance;

    public static LiveModule getInstance() {
        if (instance == null) {
            instance = new LiveModule();
        }
        return instance;
    }

    public JSCallback shopCallback; // 进入店铺回调
    public JSCallback shareCallback; // 分享回调
    public JSCallback addCallback; // 加购回调
    public JSCallback shopItemCallback; // 店铺商品回调

    public JSCallback loginCallback; // 登录回调
    public JSCallback navCallback; // 跳转链接回调


    /**
     * Assigned by registerNavbackFromSmallScreen and read by navBackFromSmallScreen; it stays null
     * until script registers it.
     */
    public JSCallback onNavbackFromSmallScreenCallback;

    public void setBackCallback(JSONObject options, JSCallback callback) {
        this.backCallback = callback;
    }

    public JSCallback backCallback; // 返回回调
    public JSCallback payCallback;

    /**
     * Request code for pages opened by startActivity; onActivityResult only passes results on to
     * super.
     */
    private static int REQUEST_CODE_PULL = 101;

    @JSMethod
    public void setUserInfo(JSONObject options, JSCallback callback) {
        Log.d(TAG, "console.log ==> setUserInfo ---");
        UserInfo userInfo = new UserInfo();
        userInfo.avatar = validString("licenseKey", options, callback);
        userInfo.role = validString("role", options, callback);
        userInfo.DF_SHOP_TOKEN = validString("DF-SHOP-TOKEN", options, callback);
        userInfo.uuid = validString("uuid", options, callback);
        userInfo.token = validString("token", options, callback);
        userInfo.phone = validString("phone", options, callback);
        userInfo.md5_sign = validString("md5-sign", options, callback);
        userInfo.DF_SHOP_APP_INFO = validString("DF-SHOP-APP-INFO", options, callback);
        userInfo.avatar = validString("avatar", options, callback);
        userInfo.nickname = validString("nickname", options, callback);
        userInfo.jpushAlias = validString("jpushAlias", options, callback);
        CorePersistenceUtil.saveObjectToSharedPreferences(userInfo, "USERINFO");

        if (callback != null) {
            callback.invokeAndKeepAlive("setUserInfo");
        }
    }

    @JSMethod
    public void logoutIM(JSONObject options, JSCallback callback) {
        // Only removes the saved user info; the callback is never invoked.
        CorePersistenceUtil.removeParam("USERINFO");
    }

    @JSMethod
    public void setOptions(JSONObject options, JSCallback callback) {
        Log.e(TAG, "LiveModule setOptions " + options.toJSONString());
        // From here on, getInstance returns the instance holding these options.
        instance = this;
        licenseKey = validString("licenseKey", options, callback);
        licenseUrl = validString("licenseUrl", options, callback);
        dfShopAppInfo = validString("DF-SHOP-APP-INFO", options, callback);
        uuid = validString("uuid", options, callback);
        md5Sign = validString("md5-sign", options, callback);
        dfShopToken = validString("DF-SHOP-TOKEN", options, callback);
        hasLogin = options.getBooleanValue("hasLogin");
        roomId = validString("roomId",options, callback);
        // A guest gets a synthetic id made from uuid with its dashes removed plus roomId: uuid
        // "ab-cd" and roomId "7" give "abcd7".
        if (hasLogin) {
            userId = validString("userId", options, callback);
        } else {
            userId = (uuid == null ? "" : uuid.replace("-", "")) + roomId;
        }

        shopId = validString("shopId", options, callback);
        osType = validString("osType", options, callback);
        playUrl = validString("playUrl", options, callback);
        shopUserId = validString("shopUserId", options, callback);
        String url = validString("host", options, callback);
        // The new host is stored under ENV_URL before resetBaseUrl runs, so the reset follows the
        // stored value.
        CorePersistenceUtil.setParam("ENV_URL", url);
        ApiManager.resetBaseUrl();
        // userInfo is replaced only when the options carry it; otherwise the previous object
        // stays.
        JSONObject userObj = options.getJSONObject("userInfo");
        if (userObj != null) {
            this.userInfo = new Gson().fromJson(userObj.toJSONString(), UserInfo.class);
        }

        // The licence is applied only when both values are non-blank and the context is an
        // Activity; otherwise it is skipped silently, although the stored license fields still let
        // the open-page methods pass.
        if (CommonKit.notBlank(licenseUrl) && CommonKit.notBlank(licenseKey)) {
            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                TXLiveBase.getInstance().setLicence(mWXSDKInstance.getContext(), LiveModule.getInstance().licenseUrl,
                        LiveModule.getInstance().licenseKey);
            }
        }
        if (callback != null) {
            // The success message is sent even after earlier key errors went through the same
            // callback.
            callback.invokeAndKeepAlive("初始化成功");
        }
    }

    @JSMethod
    public void updateOptions(JSONObject options) {
        Log.e(TAG, "LiveModule updateOptions " + options.toJSONString());
        dfShopAppInfo = validString("DF-SHOP-APP-INFO", options, null);
        uuid = validString("uuid", options, null);
        md5Sign = validString("md5-sign", options, null);
        dfShopToken = validString("DF-SHOP-TOKEN", options, null);
        hasLogin = options.getBooleanValue("hasLogin");
        userId = validString("userId", options, null);
        JSONObject userObj = options.getJSONObject("userInfo");
        if (userObj != null) {
            this.userInfo = new Gson().fromJson(userObj.toJSONString(), UserInfo.class);
        }
        if (hasLogin) {
            // Login status is pushed to the current live activity only when the user is logged in
            // and such an activity exists.
            if (LiveBaseActivity.getInstance() != null) {
                LiveBaseActivity.getInstance().updateLoginStatus();
            }
        }
        Log.d("LiveModule", "updateOptions");
    }

    /**
     * Reports a blank or absent key but still returns the raw value, so callers store null for an
     * absent key and keep going.
     */
    private String validString(String key, JSONObject options, JSCallback callback) {
        String value = options.getString(key);

        if (value == null || value.trim().length() == 0) {
            showError("参数" + key + "不能为空", callback);
        }

        return value;
    }

    /**
     * Without a callback the error is dropped.
     */
    private void showError(String msg, JSCallback callback) {
        JSONObject errorResponseData = new JSONObject();
        errorResponseData.put("status", "-1");
        errorResponseData.put("message", msg);
        errorResponseData.put("data", "调用插件出现错误");
        if (callback != null) {
            callback.invokeAndKeepAlive(errorResponseData);
        }
    }

    @JSMethod
    public void setShopCallback(JSONObject options, JSCallback callback) {
        // A null callback is ignored, so the previous one stays registered.
        if (callback != null) {
            shopCallback = callback;
        }
    }

    @JSMethod
    public void setShareCallback(JSONObject options, JSCallback callback) {
        if (callback != null) {
            shareCallback = callback;
        }
    }

    @JSMethod
    public void setAddCallback(JSONObject options, JSCallback callback) {
        if (callback != null) {
            addCallback = callback;
        }
    }

    @JSMethod
    public void openPullLivePage(JSONObject options, JSCallback callback) {
        Log.e(TAG, "openPullLivePage()");
        // These are the fields setOptions fills; after clearOptions they are blank again, and
        // opening fails until setOptions runs once more.
        if (CommonKit.isBlank(licenseKey) || CommonKit.isBlank(licenseUrl)) {
            showError("缺少参数，请先调用setOptions方法", callback);
        } else {
            startActivity(PullLiveActivity.class);
        }
    }

    @JSMethod
    public void openPushLivePage(JSONObject options, JSCallback callback) {
        Log.e(TAG, "openPushLivePage()");
        if (CommonKit.isBlank(licenseKey) || CommonKit.isBlank(licenseUrl)) {
            showError("缺少参数，请先调用setOptions方法", callback);
        } else {
            startActivity(PushLiveActivity.class);
        }
    }

    /**
     * 设置店铺商品回调
     */
    @JSMethod
    public void setShopItemCallback(JSONObject options, JSCallback callback) {
        shopItemCallback = callback;
    }

    /**
     * 设置支付回调
     */
    @JSMethod
    public void setPayCallback(JSONObject options, JSCallback callback) {
        payCallback = callback;
    }

    /**
     * 收到IM消息
     */
    @JSMethod
    public void receiveMsg(JSONObject options) {
        Log.e("LiveModule", "接收到即时通讯消息，" + options);
    }

    @JSMethod
    public void onHide(JSONObject options, JSCallback callback) {
        Log.e("LiveModule", "onHide");
    }

    @JSMethod
    public void onShow(JSONObject options, JSCallback callback) {
        Log.e(TAG, "onShow");
    }

    @JSMethod
    public void setHost(String host) {
        // String.replace removes every "/api" in the host: "h/api/v1" becomes "h/v1". Unlike
        // setOptions, this path does not call resetBaseUrl.
        String replaceHost = host.replace("/api", "");// 去除/api
        Log.d(TAG, "NetworkKit - setOptions  setHost " + replaceHost);
        CorePersistenceUtil.setParam("ENV_URL", replaceHost);
    }

    @JSMethod
    public void openServiceChat(JSONObject options, JSCallback callback) {
        UserInfo userInfo = (UserInfo) CorePersistenceUtil.getObjectFromSharedPreferences(UserInfo.TAG, UserInfo.class);
        // Without saved user info, the error goes to the callback and no chat opens.
        if (userInfo == null) {
            showError("请先调用setUserInfo方法", callback);
            return;
        }
        // The options become a ChatPriceInfo only when they carry an "id"; otherwise the chat
        // opens with null.
        ChatPriceInfo chatPriceInfo = options != null && options.get("id") != null ? new Gson().fromJson(options.toJSONString(), ChatPriceInfo.class) : null;
        HxManager.getInstance().toChatActivity((Activity) mWXSDKInstance.getContext(), userInfo, chatPriceInfo);
    }

    @JSMethod
    public void registerNavbackFromSmallScreen(JSONObject options, JSCallback callback) {
        LiveModule.getInstance().onNavbackFromSmallScreenCallback = callback;
    }

    public void navBackFromSmallScreen() {
        JSCallback callback = LiveModule.getInstance().onNavbackFromSmallScreenCallback;
        JSONObject detail = new JSONObject();
        // Null fields are sent as empty strings, so the callback always gets three string values.
        detail.put("shopUserId", this.shopUserId != null ? this.shopUserId : "");
        detail.put("roomId", this.roomId != null ? this.roomId : "");
        detail.put("shopId", this.shopId != null ? this.shopId : "");
        JSONObject wxParams = new JSONObject();
        wxParams.put("detail", detail);
        if (callback != null) {
            callback.invokeAndKeepAlive(wxParams);
        }
    }

    /**
     * Always answers with fixed values: not an iPhone X series device and a safe-area height of 0.
     */
    @JSMethod
    public void measureSafeAreaSize(JSONObject options, JSCallback callback) {
        JSONObject detail = new JSONObject();
        detail.put("isIPhoneXSeries", false);
        detail.put("heightSafeArea", 0);
        JSONObject wxParams = new JSONObject();
        wxParams.put("detail", detail);
        if (callback != null) {
            callback.invokeAndKeepAlive(wxParams);
        }
    }


    @JSMethod
    public void clearOptions(JSONObject options, JSCallback callback) {

    // Clears the singleton rather than this. Empty strings make the isBlank license checks fail,
    // so the pages cannot open until setOptions runs again.
    LiveModule  module = LiveModule.getInstance();
        module.dfShopToken = "";
        module.uuid = "";
        module.md5Sign = "";
        module.dfShopAppInfo = "";
        module.licenseUrl = "";
        module.licenseKey = "";
        module.osType = "";
        module.roomId = "";
        module.userId = "";
        module.shopId = "";
        module.playUrl = "";
        module.hasLogin = false;
        module.shopUserId = "";
        module.userInfo = new UserInfo();
    }

    @JSMethod
    public void log(JSONObject json) {
    }

    @JSMethod
    public void getLiveUUID(JSONObject options, JSCallback callback) {
        JSONObject wxParams = new JSONObject();
        JSONObject detail = new JSONObject();
        detail.put("liveUUID",Utils.getuuUserId());
        wxParams.put("detail",detail);
        callback.invokeAndKeepAlive(wxParams);

    }
    public static String getLiveUUIDInternal() {
        return Utils.getuuUserId();
    }

    /**
     * Empty defaults make the license checks fail until setOptions has run.
     */
    public String dfShopToken = "";
    public String uuid = "";
    public String md5Sign = "";
    public String dfShopAppInfo = "";


    public String licenseUrl = "";
    public String licenseKey = "";
    public String osType = "";
    public String roomId = "";
    public String userId = "";
    public String shopId = "";
    public String playUrl = "";

    public boolean hasLogin = false;


    public String shopUserId = "";
    public UserInfo userInfo = new UserInfo();

    public boolean IS_DEBUG = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startActivity(Class<? extends Activity> activityClass) {
        // Does nothing when there is no Weex instance or its context is not an Activity.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent popIntent = new Intent(mWXSDKInstance.getContext(), activityClass);
            ((Activity) (mWXSDKInstance.getContext())).startActivityForResult(popIntent, REQUEST_CODE_PULL);
        }
    }

}

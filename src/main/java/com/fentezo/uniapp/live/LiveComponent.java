/*
 * Hosts a live-streaming screen inside a Weex page by running a full Activity through a
 * LocalActivityManager and placing that Activity's decor view in its FrameLayout. Each constructor
 * stores its Weex instance in the shared LiveModule singleton, and getActivityView later uses that
 * instance's context as the host Activity. Script sets the "options" and "type" props, then calls
 * show(). show() registers LiveModule callbacks that turn native actions into component events
 * (back, share, pay, shop, add, login, onNav), then chooses which Activity to embed. Host stop and
 * destroy are forwarded to the embedded activity through the same manager, which finds it under
 * the fixed id "live".
 */
package com.fentezo.uniapp.live;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ComponentObserver;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播插件
 */

public class LiveComponent extends WXComponent {


   /**
    * Owns the embedded live Activity. It is null until show() embeds one, and every new embed
    * destroys the previous manager first, so each method that touches the live page checks it for
    * null.
    */
   LocalActivityManager activityManager;

    /**
     * Read only by show(): 1 embeds a pull page or a push-helper page depending on the user ids, 0
     * or 2 embed PushLiveActivity, and any other value embeds nothing.
     */
    private int type = 1;//房间类型 

     public LiveComponent(WXSDKInstance mWXSDKInstance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(mWXSDKInstance, parent, type, basicComponentData);
         // The last component built wins: the singleton's Weex instance is overwritten, so later
         // embeds and LiveModule's own Activity launches use the newest page's context.
         LiveModule.getInstance().mWXSDKInstance = mWXSDKInstance;
    }

    public LiveComponent(WXSDKInstance mWXSDKInstance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(mWXSDKInstance, parent, basicComponentData);
        LiveModule.getInstance().mWXSDKInstance = mWXSDKInstance;
    }

    public LiveComponent(WXSDKInstance mWXSDKInstance, WXVContainer parent, String type, boolean lazy, BasicComponentData basicComponentData) {
        super(mWXSDKInstance, parent, type, lazy, basicComponentData);
        LiveModule.getInstance().mWXSDKInstance = mWXSDKInstance;
    }

    public LiveComponent(WXSDKInstance mWXSDKInstance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
        super(mWXSDKInstance, parent, lazy, basicComponentData);
        LiveModule.getInstance().mWXSDKInstance = mWXSDKInstance;
    }


    public String TAG = "LiveComponent";
    private FrameLayout frameLayout ;
    @Override
    protected View initComponentHostView(Context context) {
        Log.e(TAG,"initComponentHostView");
         frameLayout = new FrameLayout(context);
        // Every callback of this observer has an empty body, so component creation, view creation
        // and teardown trigger nothing from here.
        LiveModule.getInstance().mWXSDKInstance.setComponentObserver(new ComponentObserver() {
            @Override
            public void onViewCreated(WXComponent wxComponent, View view) {
            }

            @Override
            public void onCreate(WXComponent wxComponent) {
            }

            @Override
            public void onPreDestory(WXComponent wxComponent) {
            }
        });
        return frameLayout;
    }

    @JSMethod
    public void  freshData(){
        Log.e(TAG,"freshData");
        if(LiveBaseActivity.getInstance() != null
                && ! LiveBaseActivity.getInstance().isFinishing()
                &&  ! LiveBaseActivity.getInstance().isDestroyed()
                ){
          ShopFragment fragment =   getAction(LiveBaseActivity.getInstance()).getShopFragment();
            if(fragment != null&& fragment.isVisible()){
                fragment.refresh();
            }


        }
    }


    /**
     * Assumes the current LiveBaseActivity also implements HelperOrPushAction; if it does not, the
     * cast throws ClassCastException.
     */
    public HelperOrPushAction  getAction(LiveBaseActivity liveBaseActivity){
       return (HelperOrPushAction)liveBaseActivity;
    }

    /**
     * Going by the code, hiding the loading pauses the embedded activity through
     * IActivityDelegate, and freshDataLoadingShow resumes it. Both do nothing when no activity is
     * embedded or the embedded one is not a delegate.
     */
    @JSMethod(uiThread = true)
    public void  freshDataLoadingHide(){
        if(activityManager != null){
             if (getLiveActivity() instanceof IActivityDelegate){
                ((IActivityDelegate)getLiveActivity()).onLiveActivityPause();
             }
        }
    }
    @JSMethod(uiThread = true)
    public void  freshDataLoadingShow(){
        if(activityManager != null){
            if (getLiveActivity() instanceof IActivityDelegate){
                ((IActivityDelegate)getLiveActivity()).onLiveActivityResume();
            }
        }
    }

    @JSMethod
    public void show() {
        Log.e(TAG,"show()");
        LiveModule.getInstance().setShareCallback(new JSONObject(), new JSCallback() {
            @Override
            public void invoke(Object o) {
                onShare();
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                onShare();
            }
        });
        LiveModule.getInstance().setPayCallback(new JSONObject(), new JSCallback() {
            @Override
            public void invoke(Object o) {
                onPay();
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                onPay();
            }
        });
        LiveModule.getInstance().setBackCallback(new JSONObject(), new JSCallback() {
            @Override
            public void invoke(Object o) {
                onBack();
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                onBack();
            }
        });
        LiveModule.getInstance().setShopCallback(new JSONObject(), new JSCallback() {
            @Override
            public void invoke(Object o) {
                onShop();
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                onShop();
            }
        });
        LiveModule.getInstance().setAddCallback(new JSONObject(), new JSCallback() {
            @Override
            public void invoke(Object o) {
                onAdd();
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                onAdd();
            }
        });

        // The login and nav callbacks are assigned straight to the module fields. The nav callback
        // passes its argument unchanged to onNav, where it becomes the url.
        LiveModule.getInstance().loginCallback = new JSCallback() {
            @Override
            public void invoke(Object o) {
                onLogin();
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                onLogin();
            }
        };
        LiveModule.getInstance().navCallback = new JSCallback() {
            @Override
            public void invoke(Object o) {
                onNav(o);
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                onNav(o);
            }
        };

        View view = null;
        // For type 1, equal userId and shopUserId mean the current user owns the shop and gets
        // PushHelperLiveActivity; any other user gets PullLiveActivity. For example, userId "42"
        // with shopUserId "42" opens the helper page.
        if (type == 1) {
            if(LiveModule.getInstance().userId.equals(LiveModule.getInstance().shopUserId)){
                view = getActivityView(PushHelperLiveActivity.class);
            }else {
                view = getActivityView(PullLiveActivity.class);
            }

        }
        if (type == 2 || type == 0) {
            view = getActivityView(PushLiveActivity.class);
        }
        // view stays null when type is unknown or the host context is not an Activity; the frame
        // then keeps whatever it showed before.
        if(view != null){
            frameLayout.removeAllViews();
            frameLayout.addView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }


    /**
     * Returns null, and leaves the current embed untouched, unless the shared Weex instance exists
     * and its context is an Activity.
     */
    private View getActivityView(Class<? extends Activity> activityClass) {
        // 在宿主 Activity 内嵌启动直播页并取其视图

        if(LiveModule.getInstance().mWXSDKInstance != null){
            if(LiveModule.getInstance().mWXSDKInstance.getContext() instanceof  Activity){
                Activity activity = (Activity) LiveModule.getInstance().mWXSDKInstance.getContext();
                LiveBaseActivity liveBaseActivity = LiveBaseActivity.getInstance();
                if(liveBaseActivity != null){
                    // The old live page's socket is closed before its manager is destroyed, so it
                    // stops receiving before the new page starts.
                    liveBaseActivity.closeWebSocket();
                }
                if(activityManager != null){
                    // Passing true marks the old embedded activity as finishing, so it is torn
                    // down fully rather than kept.
                    activityManager.dispatchDestroy(true);
                }

              // singleMode true lets only one activity run in this manager at a time.
              // dispatchCreate(null) moves the new manager into its created state, with no saved
              // state to restore, before any activity is started in it.
              LocalActivityManager  localActivityManager = new LocalActivityManager(activity, true);
                 localActivityManager.dispatchCreate(null);
                // The field is assigned before the activity starts, so getLiveActivity and the
                // lifecycle forwards reach the new page from then on.
                activityManager = localActivityManager;
                Intent intent = new Intent(activity, activityClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 启动这个Activity并获取其窗口
                Window window = localActivityManager.startActivity("live", intent);
                // 获取到视图对象
                return window.getDecorView();


            }

        }
        return null;
    }



    @Override
    public boolean onActivityBack() {
        // A host back press first fires the "back" event to script, then returns the default
        // result.
        onBack();
        return super.onActivityBack();
    }

    Activity getLiveActivity(){
        // Looks up the embedded activity under the same "live" id that getActivityView starts it
        // with; returns null when nothing has been embedded.
        if(activityManager == null){
            return  null;
        }
       return  activityManager.getActivity("live");
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityStop() {
        // Stop reaches the embedded activity before the component's own stop handling.
        if(activityManager != null){
            activityManager.dispatchStop();
        }
        super.onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        if(activityManager != null){
            // The embedded activity is told it is finishing when the host activity is finishing,
            // or when the context cast yields null.
            Activity  ac = (Activity)LiveModule.getInstance().mWXSDKInstance.getContext();
            activityManager.dispatchDestroy(ac == null ? true : ac.isFinishing());
        }
        super.onActivityDestroy();
    }

    @JSMethod
    @WXComponentProp(name = "options")
    public void setOptions(JSONObject options) {
        Log.e(TAG,"setOptions()");
        LiveModule.getInstance().setOptions(options, new JSCallback(){
            @Override
            public void invoke(Object o) {
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
            }
        });

    }
    @JSMethod
    public void updateOptions(JSONObject options) {
          // Forwards to LiveModule.updateOptions, which refreshes only the auth and login fields.
          LiveModule.getInstance().updateOptions(options);
    }
    @JSMethod
    public void onBackPress() {
        // Runs the live activity's own back handling when one exists; otherwise it does nothing.
        if(LiveBaseActivity.getInstance() != null){
           LiveBaseActivity.getInstance().onBackPressed();
        }
    }

    @JSMethod
    @WXComponentProp(name = "type")
    public void setType(int type) {
        // Only stored here: a new type takes effect at the next show().
        this.type = type;
    }
    @Override
    public void addEvent(String event) {
        super.addEvent(event);

    }

    /**
     * Each on* method puts a flag map under "detail" and fires the event of the same name on this
     * component; onNav fires "onNav".
     */
    public void onBack() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("back", true);
        params.put("detail", detail);
        fireEvent("back", params);
    }

    public void onShare() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("share", true);
        params.put("detail", detail);
        fireEvent("share", params);
    }

    public void onPay() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("pay", true);
        params.put("detail", detail);
        fireEvent("pay", params);
    }

    public void onAdd() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("add", true);
        params.put("detail", detail);
        // detail is already inside params, so keys added after that put still reach the event.
        // onAdd reports the viewer's userId, while onShop reports shopUserId, the shop owner. Both
        // read shop and room ids from the module when the event fires.
        detail.put("userId", LiveModule.getInstance().userId);
        detail.put("shopId", LiveModule.getInstance().shopId);
        detail.put("liveRoomId", LiveModule.getInstance().roomId);
        fireEvent("add", params);
    }

    public void onShop() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("shop", true);
        detail.put("userId", LiveModule.getInstance().shopUserId);
        detail.put("shopId", LiveModule.getInstance().shopId);
        detail.put("liveRoomId", LiveModule.getInstance().roomId);
        params.put("detail", detail);
        fireEvent("shop", params);
    }

    public void onLogin() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("login", true);
        params.put("detail", detail);
        fireEvent("login", params);
    }


    public void onNav(Object url) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("url", url);
        detail.put("login", true);
        params.put("detail", detail);
        fireEvent("onNav", params);
    }
}

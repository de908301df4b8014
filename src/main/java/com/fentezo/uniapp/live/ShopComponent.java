/*
 * A Weex component that embeds ShopActivity's window in a FrameLayout through a
 * LocalActivityManager. Each constructor stores its WXSDKInstance in LiveModule, and
 * getActivityView uses it to reach the host activity. JavaScript calls setData to put the room,
 * user and shop ids into LiveModule, then showData to register the item callback and attach the
 * activity's view. setData must come first, because ShopActivity reads those ids when it is
 * created. A tap on a goods item comes back to JavaScript as a "shopItem" event.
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
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class ShopComponent extends WXComponent{

    private FrameLayout frameLayout;
    private LocalActivityManager activityManager;

    public ShopComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, lazy, basicComponentData);
        // LiveModule holds one instance field, so the most recently built component's instance
        // wins.
        LiveModule.getInstance().mWXSDKInstance = instance;
    }

    public ShopComponent(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, lazy, basicComponentData);
        LiveModule.getInstance().mWXSDKInstance = instance;
    }

    public ShopComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        LiveModule.getInstance().mWXSDKInstance = instance;
    }

    public ShopComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        LiveModule.getInstance().mWXSDKInstance = instance;
    }

    @Override
    protected View initComponentHostView(Context context) {
        Log.e("LiveComponent", "initComponentHostView");
        // showData adds the embedded activity view to this frame, so the host view must exist
        // first.
        frameLayout = new FrameLayout(context);
        return frameLayout;
    }

    @JSMethod
    public void setData(JSONObject data) {
        // Data with fewer than three keys is ignored entirely. With three or more keys, a missing
        // name makes fastjson's getString store null.
        if (data.size() < 3) {
            return;
        }

        LiveModule.getInstance().roomId = data.getString("roomId");
        LiveModule.getInstance().userId = data.getString("userId");
        LiveModule.getInstance().shopId = data.getString("shopId");

    }

    @JSMethod
    public void showData(){
        // Both invoke and invokeAndKeepAlive route to onShopItem, so a tap fires the event either
        // way.
        LiveModule.getInstance().setShopItemCallback(new JSONObject(), new JSCallback() {
            @Override
            public void invoke(Object o) {
                onShopItem(o);
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                onShopItem(o);
            }
        });

        View view = getActivityView(ShopActivity.class);

        // The view is null when the Weex context is not an Activity, and then the frame keeps its
        // current contents.
        if (view != null){
            frameLayout.removeAllViews();
            frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

    }

    private View getActivityView(Class<? extends Activity> cls) {
        if (LiveModule.getInstance().mWXSDKInstance != null && LiveModule.getInstance().mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) LiveModule.getInstance().mWXSDKInstance.getContext();
            // The page shown before is destroyed with its manager, so it does not stay alive
            // behind the new one.
            if (activityManager != null) {
                activityManager.dispatchDestroy(true);
            }

            // Runs in single-activity mode. dispatchCreate must run before startActivity, which
            // returns the embedded activity's window.
            LocalActivityManager localActivityManager = new LocalActivityManager(activity, true);
            activityManager = localActivityManager;
            localActivityManager.dispatchCreate(null);

            Intent intent = new Intent(activity, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Window window = localActivityManager.startActivity("live", intent);
            return window.getDecorView();
        }

        return null;
    }

    @Override
    public void onActivityDestroy() {
        // Destroys the embedded activity together with the Weex page before the component is torn
        // down.
        if (activityManager != null) {
            activityManager.dispatchDestroy(true);
        }
        super.onActivityDestroy();
    }

    /**
     * JavaScript receives the payload as {detail: {goodsId}}.
     */
    public void onShopItem(Object o) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("goodsId", o);

        params.put("detail", detail);
        fireEvent("shopItem", params);
    }

}

// Stand-in for the uni-app (weex) host's WXComponent: a native view on a host page; the host creates its view,
// passes page lifecycle to it and carries its events to the page through the instance.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private final WXVContainer parent;
    private final BasicComponentData data;
    private T host;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        this.instance = instance;
        this.parent = parent;
        this.data = data;
        if (instance.getComponentObserver() != null) {
            instance.getComponentObserver().onCreate(this);
        }
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData data) {
        this(instance, parent, data);
    }

    /**
     * The lazy flag is dropped in this stub, unlike weex, which keeps it on the component.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean lazy, BasicComponentData data) {
        this(instance, parent, data);
    }

    protected abstract T initComponentHostView(Context context);

    /** Makes the host view and adds it to the parent's view. */
    public void createView() {
        host = initComponentHostView(getContext());
        if (parent != null) {
            ((android.view.ViewGroup) parent.getHostView()).addView(host);
        }
        if (instance.getComponentObserver() != null) {
            instance.getComponentObserver().onViewCreated(this, host);
        }
    }

    public T getHostView() {
        return host;
    }

    public WXSDKInstance getInstance() {
        return instance;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public String getRef() {
        return data.ref;
    }

    /**
     * Empty in this stub, while weex records the event type on the component.
     */
    public void addEvent(String type) {
    }

    public void fireEvent(String type, Map<String, Object> params) {
        instance.fireEvent(this, type, params);
    }

    public boolean onActivityBack() {
        return false;
    }

    public void onActivityCreate() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        if (instance.getComponentObserver() != null) {
            instance.getComponentObserver().onPreDestory(this);
        }
    }
}

// Stand-in for the uni-app (weex) host's WXSDKInstance: one page of the host; it gives modules and components
// the page's context and carries component events to the host (which overrides fireEvent).
package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;

public class WXSDKInstance {
    private final Context context;
    private ComponentObserver observer;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setComponentObserver(ComponentObserver observer) {
        this.observer = observer;
    }

    public ComponentObserver getComponentObserver() {
        return observer;
    }

    /**
     * Empty here; in weex, this sends the event to the page's JavaScript.
     */
    public void fireEvent(WXComponent component, String type, Map<String, Object> params) {
    }
}

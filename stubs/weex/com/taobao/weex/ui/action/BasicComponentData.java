// Stand-in for the uni-app (weex) host's BasicComponentData: the ref and type the host gives a new component.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String ref;
    public final String type;

    public BasicComponentData(String ref, String type) {
        this.ref = ref;
        this.type = type;
    }
}

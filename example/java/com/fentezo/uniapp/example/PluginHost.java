// The example host's loader: does what the uni-app host does with a plug-in. At application start it reads
// the registration (assets/dcloud_uniplugins.json) and calls the app hook; then it opens the page, creates
// modules (with their mWXSDKInstance) and components (instance, props through @WXComponentProp setters, view
// on the page), calls @JSMethods with JSON arguments, and prints each callback value and event as a JSON line.
package com.fentezo.uniapp.example;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.AppHookProxy;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginHost extends WXSDKInstance {
    public final ActivityController<MyPandoraEntryActivity> controller;
    public final MyPandoraEntryActivity page;
    /** Every callback value and event line, in order. */
    public final List<JSONObject> out = new ArrayList<>();
    /**
     * Maps a JS name to a class name from the registration file; plug-ins from all groups share
     * it, and a later duplicate name wins.
     */
    private final Map<String, String> classes;
    /**
     * Modules by JS name and components by id live in one map, so a component whose id equals a
     * module name hides that module.
     */
    private final Map<String, Object> objects = new HashMap<>();
    private final WXVContainer<FrameLayout> root;

    private PluginHost(ActivityController<MyPandoraEntryActivity> controller, Map<String, String> classes) {
        // The page is the instance's context.
        super(controller.get());
        this.controller = controller;
        this.page = controller.get();
        this.classes = classes;
        // The root container's host view is the page body, so components created with root as
        // parent show on the page; createView must run before any child is added.
        root = new WXVContainer<FrameLayout>(this, null, new BasicComponentData("root", "div")) {
            @Override
            protected FrameLayout initComponentHostView(Context context) {
                return page.body;
            }
        };
        root.createView();
    }

    /** Application start (registration read, app hooks called), then the page opened. */
    public static PluginHost start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device has shared storage, and all-files access follows its permission (the default there).
        ShadowEnvironment.addExternalDir("sdcard");
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:manage_external_storage", app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        JSONObject reg;
        // A missing registration asset throws, and start fails before the page is built.
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            reg = JSON.parseObject(in, JSONObject.class);
        }
        Map<String, String> classes = new HashMap<>();
        // For each plug-in group the hooks class is made with its no-argument constructor and
        // given the application in onCreate, before any page exists.
        for (Object p : reg.getJSONArray("nativePlugins")) {
            JSONObject plugin = (JSONObject) p;
            ((AppHookProxy) Class.forName(plugin.getString("hooksClass")).newInstance()).onCreate(app);
            for (Object o : plugin.getJSONArray("plugins")) {
                classes.put(((JSONObject) o).getString("name"), ((JSONObject) o).getString("class"));
            }
        }
        // setup runs create, start and resume, so page.body exists before the constructor builds
        // the root on it.
        return new PluginHost(Robolectric.buildActivity(MyPandoraEntryActivity.class).setup(), classes);
    }

    /** A module by its JS name (made on first use) or a component by its id. */
    public Object get(String name) throws Exception {
        // A name not yet in the map is taken as a module: its class is made, given this instance
        // and added to page.modules so that activity results reach it. An unregistered name fails
        // here, and a prop set on a component id not yet created is also tried as a module.
        Object o = objects.get(name);
        if (o == null) {
            WXModule m = (WXModule) Class.forName(classes.get(name)).newInstance();
            m.mWXSDKInstance = this;
            page.modules.add(m);
            objects.put(name, o = m);
        }
        return o;
    }

    public WXComponent create(String name, String id, JSONObject props) throws Exception {
        // Components need the three-argument constructor (instance, parent, data); the id and the
        // registered name go into the component data.
        WXComponent c = (WXComponent) Class.forName(classes.get(name))
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(this, root, new BasicComponentData(id, name));
        // The view is made and onActivityCreate is called before any props, so a prop setter
        // always finds the view.
        c.createView();
        page.components.add(c);
        c.onActivityCreate();
        objects.put(id, c);
        if (props != null) {
            for (Map.Entry<String, Object> e : props.entrySet()) {
                setProp(id, e.getKey(), e.getValue());
            }
        }
        return c;
    }

    public void setProp(String id, String prop, Object value) throws Exception {
        Object c = get(id);
        // The first public method whose @WXComponentProp name matches gets the value cast to its
        // one parameter type; for an int setter the JSON string "12" becomes 12.
        for (Method m : c.getClass().getMethods()) {
            WXComponentProp p = m.getAnnotation(WXComponentProp.class);
            if (p != null && p.name().equals(prop)) {
                m.invoke(c, cast(value, m.getParameterTypes()[0]));
                return;
            }
        }
        throw new IllegalArgumentException("no prop " + prop + " on " + id);
    }

    /** Calls the @JSMethod of a module or component; each JSCallback parameter gets a printing callback. */
    public Object call(String target, String method, JSONArray args) throws Exception {
        Object o = get(target);
        for (Method m : o.getClass().getMethods()) {
            // The first @JSMethod with that name is used; overloads are not told apart by their
            // parameter types.
            if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class)) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                int k = 0;
                // Callback parameters take a printing callback and use up no argument, while other
                // parameters take the arguments in order, and missing ones are null. With
                // (JSONObject opts, JSCallback cb) and args [{"a":1}], opts is {"a":1} and cb
                // prints lines named after the method; extra arguments are ignored.
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == JSCallback.class ? callback(method)
                            : cast(args != null && k < args.size() ? args.get(k++) : null, types[i]);
                }
                return m.invoke(o, values);
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + method + " on " + target);
    }

    public Object call(String target, String method, Object... args) throws Exception {
        // Wraps the arguments in a JSONArray, so Java values go through the same cast as script
        // values.
        return call(target, method, new JSONArray(java.util.Arrays.asList(args)));
    }

    static Object cast(Object value, Class<?> type) {
        // Every conversion uses fastjson's global parser config.
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    private JSCallback callback(final String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                emit("callback", name, "value", data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // A kept-alive callback prints the same line, so each call adds one line.
                invoke(data);
            }
        };
    }

    @Override
    public void fireEvent(WXComponent component, String type, Map<String, Object> params) {
        // The component's ref and the params are printed as an "event" line.
        emit("event", type, "component", component.getRef(), "params", params);
    }

    /** The last value sent to the callback of a JS method, or null. */
    public Object last(String method) {
        // Searches from the newest line back and looks only at callback lines, so events never
        // match.
        for (int i = out.size() - 1; i >= 0; i--) {
            if (method.equals(out.get(i).get("callback"))) {
                return out.get(i).get("value");
            }
        }
        return null;
    }

    public void emit(Object... keyValues) {
        // The object keeps insertion order, so keys print in the order given; keyValues must
        // alternate string keys and values, and an odd count throws.
        JSONObject line = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            line.put((String) keyValues[i], keyValues[i + 1]);
        }
        out.add(line);
        // Besides being kept in out, each line is printed as one JSON line on standard output.
        System.out.println(line.toJSONString());
    }
}

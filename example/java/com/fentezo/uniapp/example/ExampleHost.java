// The example host's run: starts the plug-in as the uni-app host does (PluginHost) and runs the script of steps
// in the JSON file named by -Dscript; see the README for the step format.
package com.fentezo.uniapp.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.servieChat.HxManager;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import cn.jpush.android.service.PushDelivery;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    /**
     * Values that later steps can use as ${name}; startServer puts the server's url under
     * "server", so steps after a "server" step can address it.
     */
    private final Map<String, String> vars = new HashMap<>();
    private PluginHost host;
    /**
     * Counts screenshots taken without a path, giving the default files target/screenshot-1.png,
     * target/screenshot-2.png and so on.
     */
    private int shots;
    /** The activity the page started last, opened by an "open" step. */
    private ActivityController<? extends Activity> opened;

    @Test
    public void run() throws Exception {
        // The script path comes from the -Dscript system property and is resolved against the
        // working directory.
        String script = System.getProperty("script", "example/start.json");
        JSONArray steps = JSON.parseArray(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8));
        // The host is started before the first step, so the plug-in's app hooks have run and the
        // page is resumed when the steps begin.
        host = PluginHost.start();
        for (Object s : steps) {
            // Each step is turned back into text and every ${key} is replaced as plain text before
            // the step is parsed again, so a variable can sit inside any string: with server set
            // to U, "GET ${server}/bid" becomes "GET U/bid".
            String text = JSON.toJSONString(s);
            for (Map.Entry<String, String> v : vars.entrySet()) {
                text = text.replace("${" + v.getKey() + "}", v.getValue());
            }
            // Only an InvocationTargetException becomes an "error" line with its cause, and the
            // script then goes on; reflection raises it when a plug-in method or constructor
            // itself throws. Any other exception, such as one for an unknown step, ends the run
            // and fails the test.
            try {
                step(JSON.parseObject(text));
            } catch (InvocationTargetException e) {
                host.emit("step", text, "error", String.valueOf(e.getCause()));
            }
            // Running the main looper's due tasks after every step lets posted work, such as
            // handlers and UI updates, finish before the next step looks at the state.
            shadowOf(getMainLooper()).idle();
        }
    }

    private void step(JSONObject s) throws Exception {
        if (s.containsKey("call")) {
            // The name is split at the first dot only, so "live.start" gives target live and
            // method start; a name without a dot throws here.
            String[] t = s.getString("call").split("\\.", 2);
            host.call(t[0], t[1], s.getJSONArray("args"));
        } else if (s.containsKey("create")) {
            host.create(s.getString("create"), s.getString("id"), s.getJSONObject("props"));
        } else if (s.containsKey("prop")) {
            String[] t = s.getString("prop").split("\\.", 2);
            host.setProp(t[0], t[1], s.get("value"));
        } else if (s.containsKey("wait")) {
            // Waits in 20 ms slices, advancing the looper clock and also sleeping for real so that
            // background threads keep pace; a wait of 50 runs slices at t = 0, 20 and 40, so 60 ms
            // in all.
            for (long t = 0; t < s.getLongValue("wait"); t += 20) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } else if (s.containsKey("open")) {
            // Robolectric records the started intent instead of launching it, so the step needs an
            // activity started since the last "open"; otherwise i is null. setup() drives the new
            // activity through create, start and resume.
            Intent i = shadowOf(host.page).getNextStartedActivity();
            opened = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
            host.emit("opened", i.getComponent().getClassName());
        } else if (s.containsKey("back") && opened != null) {
            opened.get().onBackPressed();
            if (opened.get().isFinishing()) {
                host.emit("page", opened.pause().stop().destroy().get().getClass().getName() + " finished");
                opened = null;
            }
        } else if (s.containsKey("back")) {
            host.page.onBackPressed();
            if (host.page.isFinishing()) {
                host.controller.pause().stop().destroy();
                host.emit("page", "finished");
            }
        } else if (s.containsKey("home")) {
            // Home stops the page without destroying it; a later "reopen" step restarts and
            // resumes the same controller.
            host.controller.pause().stop();
        } else if (s.containsKey("reopen")) {
            host.controller.restart().resume();
        } else if (s.containsKey("tap")) {
            tap(s.getString("tap"));
        } else if (s.containsKey("screenshot")) {
            Object p = s.get("screenshot");
            // A string value is used as the path; any other value, such as true, takes the next
            // numbered default.
            screenshot(p instanceof String ? (String) p : "target/screenshot-" + ++shots + ".png");
        } else if ("started".equals(s.get("service"))) {
            // The device starts the service the page asked for.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            host.emit("service", intent.getComponent().getClassName(), "extras", intent.getExtras().toString());
        } else if (s.containsKey("service")) {
            Intent intent = new Intent();
            JSONObject extras = s.getJSONObject("extras");
            // Extras keep booleans and ints as they are and put every other value as its text, so
            // {"count": 3, "live": true, "price": 2.5} gives int 3, boolean true and the string
            // "2.5".
            if (extras != null) {
                for (Map.Entry<String, Object> e : extras.entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof Boolean) intent.putExtra(e.getKey(), (Boolean) v);
                    else if (v instanceof Integer) intent.putExtra(e.getKey(), (Integer) v);
                    else intent.putExtra(e.getKey(), String.valueOf(v));
                }
            }
            Class<? extends Service> cls = Class.forName(s.getString("service")).asSubclass(Service.class);
            // create() comes before startCommand, the order the system uses; startCommand(0, 1)
            // passes no flags and start id 1.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } else if (s.containsKey("server")) {
            startServer(s.getJSONArray("server"));
        } else if (s.containsKey("grant")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(s.getJSONArray("grant").toArray(new String[0]));
            // The overlay permission is what Settings.canDrawOverlays answers.
            if (s.getJSONArray("grant").contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) ShadowSettings.setCanDrawOverlays(true);
        } else if (s.containsKey("push")) {
            // The push service delivers a notification to this device.
            JSONObject n = s.getJSONObject("push");
            // A missing title, content or extras key is passed on as null.
            PushDelivery.push(RuntimeEnvironment.getApplication(), n.getString("title"), n.getString("content"), n.getString("extras"));
        } else if (s.containsKey("tapNotification")) {
            // The user taps the shown notification with that title.
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // Every shown notification whose title matches is tapped, so two with the same title
            // both fire, and no match does nothing.
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (s.getString("tapNotification").equals(String.valueOf(shadowOf(n).getContentTitle()))) n.contentIntent.send();
            }
        } else if (s.containsKey("agent")) {
            // An agent's chat message arrives from the customer-service chat.
            ChatManager.getInstance().receiveMessage(Message.createTxtReceiveMessage(s.getString("agent"), HxManager.SERVICEIMNUMBER));
        } else if (s.containsKey("request")) {
            request(s.getString("request"), s.getJSONObject("body"));
        } else if (s.containsKey("type")) {
            // The R.id field is looked up by name and the view is found with find, so pages
            // embedded in the decor view are searched too; the view must be a TextView.
            int id = Class.forName("com.fentezo.uniapp.live.R$id").getField(s.getString("type")).getInt(null);
            ((TextView) find(host.page.getWindow().getDecorView(), id)).setText(s.getString("text"));
        } else {
            // This is not an InvocationTargetException, so an unknown step ends the run.
            throw new IllegalArgumentException("unknown step " + s);
        }
    }

    /** Another client's request ("METHOD url", JSON body), e.g. a buyer's bid; prints the answer. */
    private void request(String line, JSONObject body) throws Exception {
        // "POST U" splits at the first space into method POST and url U.
        String[] t = line.split(" ", 2);
        // Without a body the request carries none, which OkHttp accepts for GET but refuses for
        // methods such as POST that need one.
        RequestBody b = body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toJSONString());
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(t[1]).method(t[0], b).build()).execute()) {
            // The answer is parsed as JSON before it is printed, so a reply that is not JSON
            // throws here.
            host.emit("request", line, "answer", JSON.parse(r.body().string()));
        }
    }

    /** The backend stand-in, found by name so that this host does not depend on its API. */
    private void startServer(JSONArray args) throws Exception {
        Class<?> k = Class.forName("com.fentezo.stubs.server.BackendServer");
        Object server = null;
        // Takes the first public start method whose parameter count equals the number of arguments
        // (zero when args is null) and whose arguments fastjson can cast to its parameter types; a
        // candidate that fails the cast is skipped.
        for (Method m : k.getMethods()) {
            if (m.getName().equals("start") && m.getParameterCount() == (args == null ? 0 : args.size())) {
                Object[] v = new Object[m.getParameterCount()];
                try {
                    for (int i = 0; i < v.length; i++) {
                        v[i] = PluginHost.cast(args.get(i), m.getParameterTypes()[i]);
                    }
                } catch (RuntimeException e) {
                    continue;
                }
                // A static start is called on no instance and its return value becomes the server;
                // otherwise the server is a new instance from the no-argument constructor, and the
                // return value is ignored.
                server = Modifier.isStatic(m.getModifiers()) ? null : k.newInstance();
                Object r = m.invoke(server, v);
                if (server == null) server = r;
                break;
            }
        }
        // url is called statically or on the server found above; when no start matched, server is
        // null and only a static url can answer.
        Method url = k.getMethod("url");
        vars.put("server", String.valueOf(url.invoke(Modifier.isStatic(url.getModifiers()) ? null : server)));
        host.emit("server", vars.get("server"));
    }

    /** Clicks the shown view with that R.id name, looking from the top window down. */
    private void tap(String name) throws Exception {
        // The id is read from R$id at run time, so the script can name any view by its resource
        // name.
        int id = Class.forName("com.fentezo.uniapp.live.R$id").getField(name).getInt(null);
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are tried from the end of the list, the topmost first, so a dialog's view is
        // tapped before a matching view on the page beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), id);
            if (v != null) {
                // A finger on a view without a click of its own clicks the nearest clickable parent.
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                // performClick runs the click listener directly, without touch events.
                v.performClick();
                return;
            }
        }
        // This is not an InvocationTargetException, so a missing view ends the run.
        throw new IllegalStateException("no shown view " + name);
    }

    /** findViewById stops at an embedded page's decor view; this looks into it, topmost child first. */
    private static View find(View v, int id) {
        // A matching view that is not shown is passed over and the search goes on, so a hidden
        // view with the id never masks a shown one.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        // The index starts at -1 for a plain view, so the loop runs only for view groups; children
        // go from last to first, the ones drawn on top first.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View f = find(((ViewGroup) v).getChildAt(i), id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Draws the page and every window above it (dialogs, toasts) into a PNG. */
    private void screenshot(String path) throws Exception {
        View decor = host.page.getWindow().getDecorView();
        // The bitmap takes the page decor view's size, so the page must be laid out; a zero size
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Skips hidden windows and views that were not added with window layout params.
            if (v.getVisibility() != View.VISIBLE || !(v.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            // A dim-behind window darkens everything drawn so far before it is drawn itself;
            // dimAmount 0.6 gives black at alpha 153.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect r = new Rect();
            // Gravity 0 is treated as centered; a 200 × 100 dialog centered on a 1080 × 1920
            // screen with x and y 0 lands at left 440 and top 910.
            Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, v.getWidth(), v.getHeight(), screen, lp.x, lp.y, r);
            // save and restore keep one window's translation from shifting the next one.
            canvas.save();
            canvas.translate(r.left, r.top);
            v.draw(canvas);
            canvas.restore();
        }
        File f = new File(path).getAbsoluteFile();
        // Creates target/ or any other missing parent directory.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.emit("screenshot", f.getPath());
    }
}

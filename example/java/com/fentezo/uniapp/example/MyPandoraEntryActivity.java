// The example host's page: the uni-app host page that the plug-in's components sit on. It passes back,
// stop, destroy and activity results on to the components and modules of the page.
package com.fentezo.uniapp.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.ArrayList;
import java.util.List;

public class MyPandoraEntryActivity extends Activity {
    /**
     * PluginHost fills these lists as it creates components and modules; the page hands its
     * lifecycle events and activity results to them.
     */
    public final List<WXComponent> components = new ArrayList<>();
    public final List<WXModule> modules = new ArrayList<>();
    /**
     * Holds the components' views; it is null until onCreate.
     */
    public FrameLayout body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        body = new FrameLayout(this);
        setContentView(body);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        for (WXComponent c : components) {
            // |= does not stop early, so every component hears back even after one has taken it;
            // the page finishes only when none did.
            handled |= c.onActivityBack();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (WXComponent c : components) {
            c.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Components are told of destroy before super.onDestroy, while the activity is still
        // whole; stop, in contrast, is passed on after super.onStop.
        for (WXComponent c : components) {
            c.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every module gets every result, so each module must check the request code itself.
        for (WXModule m : modules) {
            m.onActivityResult(requestCode, resultCode, data);
        }
    }
}

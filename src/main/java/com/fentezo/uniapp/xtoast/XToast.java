/*
 * Wraps WindowManager to show one view in its own overlay window. Setters fill a single
 * LayoutParams and return the subclass type X for chaining. show adds the view, starting a
 * MovingDraggable first if one is set, and cancel removes it; the showing flag turns repeat calls
 * of either into no-ops. Params changed after show reach the screen only through update.
 */
package com.fentezo.uniapp.xtoast;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fentezo.uniapp.xtoast.draggable.MovingDraggable;

/**
 * A floating window over other apps (needs the overlay permission), placed by gravity and
 * offsets and shown until cancel.
 */
@SuppressWarnings("unchecked")
public class XToast<X extends XToast<?>> {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private View view;
    private MovingDraggable draggable;
    private boolean showing;

    public XToast(Application application) {
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // Android 8 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; TYPE_PHONE
        // is the type for older releases.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        // The window is not focusable, so key input and the soft keyboard stay with the app
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER;
    }

    /**
     * Call this before show, which adds this view. A view without layout params leaves the window
     * at WRAP_CONTENT.
     */
    public X setView(View view) {
        this.view = view;
        // The window takes the size the view was inflated with.
        if (view.getLayoutParams() != null) {
            params.width = view.getLayoutParams().width;
            params.height = view.getLayoutParams().height;
        }
        return (X) this;
    }

    public X setGravity(int gravity) {
        params.gravity = gravity;
        return (X) this;
    }

    public X setXOffset(int x) {
        params.x = x;
        return (X) this;
    }

    public X setYOffset(int y) {
        params.y = y;
        return (X) this;
    }

    public X setDraggable(MovingDraggable draggable) {
        this.draggable = draggable;
        return (X) this;
    }

    public X show() {
        if (!showing) {
            if (draggable != null) {
                draggable.start(this);
            }
            // addView needs the overlay permission; without it, the system refuses the window.
            windowManager.addView(view, params);
            showing = true;
        }
        return (X) this;
    }

    public void cancel() {
        if (showing) {
            windowManager.removeView(view);
            showing = false;
        }
    }

    public View getView() {
        return view;
    }

    /**
     * These are the live params, so edits change this toast's window settings, and they reach a
     * shown window after update.
     */
    public WindowManager.LayoutParams getParams() {
        return params;
    }

    /** Applies changed params to the shown window. */
    public void update() {
        if (showing) {
            windowManager.updateViewLayout(view, params);
        }
    }
}

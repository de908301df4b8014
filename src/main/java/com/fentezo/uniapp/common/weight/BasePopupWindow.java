/*
 * Base for popups that inflate a layout chosen by the subclass and use it as their content from
 * construction on.
 */
package com.fentezo.uniapp.common.weight;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup whose content is the layout of getLayoutResId, kept in rootView.
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected View rootView;

    public BasePopupWindow(Activity context) {
        super(context);
        // getLayoutResId runs inside the base constructor, before subclass fields are set, so its
        // result must not depend on them.
        rootView = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        setContentView(rootView);
    }

    protected abstract int getLayoutResId();
}

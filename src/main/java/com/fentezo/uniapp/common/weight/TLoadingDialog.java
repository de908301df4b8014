/*
 * A centred loading dialog with one text line that does not close on an outside touch. It spans
 * the full width and is 140px shorter than the activity's visible display area, and its soft
 * keyboard state is set to always hidden.
 */
package com.fentezo.uniapp.common.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentezo.uniapp.live.R;

/**
 * Description: 加载等待对话框
 */
public class TLoadingDialog extends Dialog {

    private final TextView mTvContent;

    public TLoadingDialog(Context context) {
        // The context must be an Activity, because it is cast below to read the visible window
        // frame.
        super(context, R.style.customDailogStyle);
        setContentView(R.layout.dialog_loading);
        mTvContent = findViewById(R.id.tv_content);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //设置比可见区域稍小的高度
        Rect r = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Example: a visible frame 1800px high gives a dialog 1660px high; the 140 is in pixels.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, r.height() - 140);
        // The mask limits the change to FLAG_ALT_FOCUSABLE_IM, leaving the window's other flags as
        // they were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void setContent(String content) {
        // If the layout has no tv_content, text updates are ignored instead of failing.
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
    }
}

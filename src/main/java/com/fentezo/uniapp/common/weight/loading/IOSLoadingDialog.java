/*
 * Builds its dialog in code: a ProgressBar inside a padded, rounded, translucent box on a
 * transparent window. setOnTouchOutside must be called before the dialog is created, because the
 * flag is read only in onCreateDialog.
 */
package com.fentezo.uniapp.common.weight.loading;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fentezo.uniapp.common.CommonKit;

/**
 * A small spinner on a dark rounded box.
 */
public class IOSLoadingDialog extends DialogFragment {
    private boolean onTouchOutside;

    public IOSLoadingDialog setOnTouchOutside(boolean onTouchOutside) {
        this.onTouchOutside = onTouchOutside;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The 24 dp value is used as padding on all sides and, halved, as the corner radius,
        // giving 12 dp corners.
        int pad = CommonKit.dpToPx(getActivity(), 24);
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xCC222222);
        box.setCornerRadius(pad / 2f);
        FrameLayout content = new FrameLayout(getActivity());
        content.setBackground(box);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(getActivity()));
        dialog.setContentView(content);
        // The window background is fully transparent, so only the rounded box shows and not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The flag defaults to false, so a tap outside leaves the spinner up unless the caller
        // enabled it.
        dialog.setCanceledOnTouchOutside(onTouchOutside);
        return dialog;
    }
}

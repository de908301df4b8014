// Stand-in for the customer-service UI's AlertDialogFragment: title, text and two buttons, built in
// code. A button without its own listener closes the dialog.
package com.hyphenate.helpdesk.easeui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialogFragment extends DialogFragment {
    private String title, content, leftText, rightText;
    private View.OnClickListener leftListener, rightListener;

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setContentText(String content) {
        this.content = content;
    }

    public void setupLeftButton(String text, View.OnClickListener listener) {
        leftText = text;
        leftListener = listener;
    }

    public void setupRightBtn(String text, View.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = getActivity();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(c);
        titleView.setText(title);
        titleView.setTextSize(18);
        TextView contentView = new TextView(c);
        contentView.setText(content);
        contentView.setPadding(0, pad, 0, pad);
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.END);
        buttons.addView(button(leftText != null ? leftText : "取消", 0xFF757575, leftListener));
        buttons.addView(button(rightText != null ? rightText : "确定", 0xFF3F8EFC, rightListener));
        root.addView(titleView);
        root.addView(contentView);
        root.addView(buttons);
        return root;
    }

    private Button button(String text, int color, View.OnClickListener listener) {
        Button b = new Button(getActivity());
        b.setText(text);
        b.setTextColor(color);
        b.setOnClickListener(listener != null ? listener : v -> dismiss());
        return b;
    }
}

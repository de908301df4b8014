/*
 * A full-screen, transparent popup that shows a title, a message and one or two buttons, built
 * from the dialog_tips layout. Tapping either button first dismisses the popup and then calls the
 * caller's listener, if one was given. When the cancel text is blank, the cancel button and its
 * divider are hidden, so only the OK button remains.
 */
package com.fentezo.uniapp.common.weight;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.live.R;

/**
 * 系统消息窗口
 */

public class MessageDialog extends BasePopupWindow {

    /**
     * super(context) must run before init, because init looks up its views through rootView, which
     * comes from the base class.
     */
    public MessageDialog(Activity context, String title, String message, String okBtn, String cancelBtn, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
        super(context);
        //设置popupWindow的宽度和高度占满屏幕
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置popupWindow的背景为透明
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(false);//获取焦点后背景无法点击
        setOutsideTouchable(false);//外部触摸是否让其消失

        init(title, message, okBtn, cancelBtn, okClickListener, cancelClickListener);
    }

    private void init(String title, String message, String okBtn, String cancelBtn, final View.OnClickListener okClickListener, final View.OnClickListener cancelClickListener) {
        TextView dialog_title = rootView.findViewById(R.id.dialog_title);
        TextView dialog_line = rootView.findViewById(R.id.dialog_line);
        TextView dialog_msg = rootView.findViewById(R.id.dialog_msg);
        TextView dialog_btn1 = rootView.findViewById(R.id.dialog_btn1);
        TextView dialog_btn2 = rootView.findViewById(R.id.dialog_btn2);

        // A blank title or message is replaced by an empty string before it is displayed.
        if (CommonKit.isBlank(title)) {
            title = "";
        }

        if (CommonKit.isBlank(message)) {
            message = "";
        }

        // With no cancel text, the left button and its divider are set GONE; the click listener
        // below is still attached, but a GONE view receives no taps.
        if (CommonKit.isBlank(cancelBtn)) {
            dialog_line.setVisibility(View.GONE);
            dialog_btn1.setVisibility(View.GONE);
        } else {
            dialog_line.setVisibility(View.VISIBLE);
            dialog_btn1.setVisibility(View.VISIBLE);
            dialog_btn1.setText(cancelBtn);

        }
        dialog_msg.setText(message);
        dialog_title.setText(title);
        // okBtn is shown as given, with no blank check.
        dialog_btn2.setText(okBtn);
        dialog_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the caller's listener runs, so the listener sees
                // it already closed.
                dismiss();
                if (okClickListener != null) {
                    okClickListener.onClick(v);
                }
            }
        });
        dialog_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }

            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_tips;
    }

    @Override
    public void showAtLocation(View v, int gravity, int x, int y) {
        super.showAtLocation(v, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}

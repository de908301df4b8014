// Stand-in for the customer-service UI's text row: the message text; a robot answer (attribute
// "robot") also offers 已解决 until it was commented.
package com.hyphenate.helpdesk.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.Message;

public class ChatRowText extends ChatRow {
    private TextView contentView;
    TextView resolvedView;

    public ChatRowText(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        contentView = new TextView(context);
        contentView.setTextColor(0xFF212121);
        resolvedView = new TextView(context);
        resolvedView.setTextColor(0xFF3F8EFC);
        bubbleLayout.addView(contentView);
        bubbleLayout.addView(resolvedView);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText(message.getText());
        boolean commented = message.getJSONObjectAttribute("commentSuccess") != null;
        resolvedView.setVisibility(message.getJSONObjectAttribute("robot") != null ? VISIBLE : GONE);
        resolvedView.setText(commented ? "感谢您的反馈" : "已解决");
        resolvedView.setEnabled(!commented);
    }

    public void setOnResolvedClickListener(OnClickListener listener) {
        resolvedView.setOnClickListener(listener);
    }
}

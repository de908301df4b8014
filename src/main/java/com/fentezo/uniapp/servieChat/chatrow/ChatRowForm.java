/*
 * A chat row for form messages. onInflateView adds a topic line and a fixed link text to the
 * bubble. onSetUpView fills the topic from the message's form attribute and opens that form's url
 * when the link is tapped.
 */
package com.fentezo.uniapp.servieChat.chatrow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;

import org.json.JSONObject;

/**
 * 表单消息：表单主题和链接，点击链接在浏览器中填写表单。
 */
public class ChatRowForm extends ChatRow {
    TextView topicView, linkView;

    public ChatRowForm(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        topicView = new TextView(context);
        topicView.setTextColor(0xFF212121);
        linkView = new TextView(context);
        linkView.setTextColor(0xFF3F8EFC);
        linkView.setText("点击填写表单");
        bubbleLayout.addView(topicView);
        bubbleLayout.addView(linkView);
    }

    @Override
    protected void onSetUpView() {
        final JSONObject content = message.getJSONObjectAttribute("form");
        // optString returns "" for a missing key, so a form without a topic shows an empty line.
        topicView.setText(content.optString("topic"));
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is parsed only at tap time. If no app can handle the intent,
                // startActivity throws ActivityNotFoundException.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content.optString("url"))));
            }
        });
    }
}

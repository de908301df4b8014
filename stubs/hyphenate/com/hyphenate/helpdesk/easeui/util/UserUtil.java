// Stand-in for the customer-service UI's UserUtil: shows the agent of a received message (the
// "agent" attribute's nickname, else 客服) with a plain blue avatar.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.Message;

import org.json.JSONObject;

public class UserUtil {
    public static void setAgentNickAndAvatar(Context context, Message message, ImageView avatar, TextView nick) {
        JSONObject agent = message.getJSONObjectAttribute("agent");
        nick.setText(agent != null ? agent.optString("nickname", "客服") : "客服");
        avatar.setImageDrawable(new ColorDrawable(0xFF3F8EFC));
    }
}

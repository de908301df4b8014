// Stand-in for the customer-service UI's CustomChatRowProvider: the app's own rows in the message list.
package com.hyphenate.helpdesk.easeui.provider;

import android.widget.BaseAdapter;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;

public interface CustomChatRowProvider {
    /** Number of custom row types; types are 0 to count - 1. */
    int getCustomChatRowTypeCount();

    /** The row type of a message, or -1 for a standard row. */
    int getCustomChatRowType(Message message);

    /** The row for a message, or null for a standard row. */
    ChatRow getCustomChatRow(Message message, int position, BaseAdapter adapter);
}

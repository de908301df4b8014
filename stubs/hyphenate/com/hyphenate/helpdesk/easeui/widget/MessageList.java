// Stand-in for the customer-service UI's MessageList: lists one conversation's messages, with the
// custom rows of the app's CustomChatRowProvider and text rows for the rest. Showing marks them read.
package com.hyphenate.helpdesk.easeui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRowText;

import java.util.ArrayList;
import java.util.List;

public class MessageList extends ListView {
    public enum ItemAction { ITEM_RESOLVED }

    private final MessageAdapter adapter = new MessageAdapter();
    private List<Message> messages = new ArrayList<>();
    private String username;
    private CustomChatRowProvider provider;
    private ChatFragment.EaseChatFragmentListener listener;

    public MessageList(Context context) {
        super(context);
        setDivider(null);
        setBackgroundColor(0xFFEEEEEE);
    }

    public void init(String username, CustomChatRowProvider provider, ChatFragment.EaseChatFragmentListener listener) {
        this.username = username;
        this.provider = provider;
        this.listener = listener;
        setAdapter(adapter);
    }

    public void refresh() {
        Conversation conversation = ChatManager.getInstance().getConversation(username);
        conversation.markAllMessagesAsRead();
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
    }

    public void refreshSelectLast() {
        refresh();
        setSelection(messages.size() - 1);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private int customCount() {
            return provider == null ? 0 : provider.getCustomChatRowTypeCount();
        }

        @Override
        public int getViewTypeCount() {
            return customCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            Message m = messages.get(position);
            int type = provider == null ? -1 : provider.getCustomChatRowType(m);
            return type >= 0 ? type : customCount() + (m.direct() == Message.Direct.SEND ? 0 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message m = messages.get(position);
            ChatRow row = (ChatRow) convertView;
            if (row != null) {
                row.setUpView(m, position);
            } else {
                if (provider != null) row = provider.getCustomChatRow(m, position, this);
                if (row == null) row = new ChatRowText(getContext(), m, position, this);
            }
            if (listener != null) {
                row.userAvatarView.setOnClickListener(v -> listener.onAvatarClick(m.from()));
                row.bubbleLayout.setOnClickListener(v -> listener.onMessageBubbleClick(m));
                row.bubbleLayout.setOnLongClickListener(v -> {
                    listener.onMessageBubbleLongClick(m);
                    return true;
                });
                if (row instanceof ChatRowText) {
                    ((ChatRowText) row).setOnResolvedClickListener(v -> listener.onMessageItemClick(m, ItemAction.ITEM_RESOLVED));
                }
            }
            return row;
        }
    }
}

// Stand-in for the customer-service UI's ChatFragment (support library): a title bar, the
// conversation with the "username" argument (MessageList) and an input menu that sends what is typed;
// its extension menu holds the evaluation item. Received messages refresh the list. Built in code.
package com.hyphenate.helpdesk.easeui.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider;
import com.hyphenate.helpdesk.easeui.widget.MessageList;

public class ChatFragment extends Fragment {
    public interface EaseChatFragmentListener {
        void onAvatarClick(String username);

        boolean onMessageBubbleClick(Message message);

        void onMessageBubbleLongClick(Message message);

        boolean onExtendMenuItemClick(int itemId, View view);

        CustomChatRowProvider onSetCustomChatRowProvider();

        void onMessageSent();

        void onMessageItemClick(Message message, MessageList.ItemAction action);
    }

    protected static final String TAG = "ChatFragment";
    static final int ITEM_EVALUATION = 14;
    protected String toChatUsername;
    protected TitleBar titleBar;
    protected MessageList messageList;
    protected InputMenu inputMenu;
    private EaseChatFragmentListener listener;
    private final ChatManager.MessageListener messageListener = messages -> messageList.post(() -> messageList.refreshSelectLast());

    public void setChatFragmentListener(EaseChatFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = getActivity();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(c);
        messageList = new MessageList(c);
        inputMenu = new InputMenu(c);
        root.addView(titleBar);
        root.addView(messageList, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();
    }

    protected void setUpView() {
        toChatUsername = getArguments() != null ? getArguments().getString("username") : null;
        titleBar.title.setText(toChatUsername);
        registerExtendMenuItem();
        messageList.init(toChatUsername, listener != null ? listener.onSetCustomChatRowProvider() : null, listener);
        messageList.refreshSelectLast();
        ChatManager.getInstance().addMessageListener(messageListener);
    }

    protected void registerExtendMenuItem() {
        inputMenu.registerExtendMenuItem("评价", ITEM_EVALUATION);
    }

    @Override
    public void onDestroyView() {
        ChatManager.getInstance().removeMessageListener(messageListener);
        super.onDestroyView();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public class TitleBar extends LinearLayout {
        private final ImageView left, right;
        private final TextView title;

        TitleBar(Context c) {
            super(c);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(0xFF3F8EFC);
            left = new ImageView(c);
            title = new TextView(c);
            title.setTextColor(Color.WHITE);
            title.setTextSize(18);
            right = new ImageView(c);
            addView(left, dp(48), dp(48));
            addView(title, new LayoutParams(0, -2, 1));
            addView(right, dp(48), dp(48));
        }

        public void setRightImageResource(int resId) {
            right.setImageResource(resId);
        }

        public void setRightLayoutClickListener(OnClickListener listener) {
            right.setOnClickListener(listener);
        }

        public void setLeftImageResource(int resId) {
            left.setImageResource(resId);
        }

        public void setLeftLayoutClickListener(OnClickListener listener) {
            left.setOnClickListener(listener);
        }
    }

    public class InputMenu extends LinearLayout {
        private final LinearLayout extendMenu;
        private final EditText editText;

        InputMenu(Context c) {
            super(c);
            setOrientation(VERTICAL);
            extendMenu = new LinearLayout(c);
            extendMenu.setVisibility(GONE);
            editText = new EditText(c);
            LinearLayout bar = new LinearLayout(c);
            bar.addView(editText, new LayoutParams(0, -2, 1));
            bar.addView(button("+", v -> extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE)));
            bar.addView(button("发送", v -> send()));
            addView(bar);
            addView(extendMenu);
        }

        private Button button(String text, OnClickListener listener) {
            Button b = new Button(getContext());
            b.setText(text);
            b.setOnClickListener(listener);
            return b;
        }

        private void send() {
            String text = editText.getText().toString();
            if (text.trim().isEmpty()) return;
            editText.setText("");
            ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, toChatUsername));
            if (listener != null) listener.onMessageSent();
            else messageList.refreshSelectLast();
        }

        void registerExtendMenuItem(String name, int itemId) {
            extendMenu.addView(button(name, v -> {
                if (listener != null) listener.onExtendMenuItemClick(itemId, v);
            }));
        }

        public void hideExtendMenuContainer() {
            extendMenu.setVisibility(GONE);
        }

        public void setInputMessage(String text) {
            editText.setText(text);
        }
    }
}

// Stand-in for the customer-service UI's ChatRow: one message in the list, built in code. Avatar and
// nick beside a bubble (sent on the right in green, received on the left in white); subclasses fill
// the bubble: onInflateView adds their views (called from this constructor, so their view fields take
// no initializers), onSetUpView shows the message.
package com.hyphenate.helpdesk.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.UIProvider;

public abstract class ChatRow extends LinearLayout {
    protected final Context context;
    protected final BaseAdapter adapter;
    protected Message message;
    protected int position;
    public final ImageView userAvatarView;
    protected final TextView usernickView;
    public final LinearLayout bubbleLayout;
    private final LinearLayout column;

    public ChatRow(Context context, Message message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        setPadding(dp(8), dp(6), dp(8), dp(6));
        userAvatarView = new ImageView(context);
        usernickView = new TextView(context);
        usernickView.setTextSize(12);
        bubbleLayout = new LinearLayout(context);
        bubbleLayout.setOrientation(VERTICAL);
        bubbleLayout.setPadding(dp(10), dp(8), dp(10), dp(8));
        column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setPadding(dp(8), 0, dp(8), 0);
        column.addView(usernickView);
        column.addView(bubbleLayout);
        onInflateView();
        setUpView(message, position);
    }

    protected int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    protected abstract void onInflateView();

    protected abstract void onSetUpView();

    public void setUpView(Message message, int position) {
        this.message = message;
        this.position = position;
        boolean sent = message.direct() == Message.Direct.SEND;
        removeAllViews();
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        LayoutParams columnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        if (!sent) addView(userAvatarView, avatarParams);
        addView(column, columnParams);
        if (sent) addView(userAvatarView, avatarParams);
        column.setGravity(sent ? Gravity.END : Gravity.START);
        bubbleLayout.setBackgroundColor(sent ? 0xFFA5E887 : Color.WHITE);
        userAvatarView.setImageDrawable(new ColorDrawable(sent ? 0xFF4CAF50 : 0xFF3F8EFC));
        usernickView.setText(message.from());
        UIProvider.UserProfileProvider provider = UIProvider.getInstance().getUserProfileProvider();
        if (provider != null) provider.setNickAndAvatar(context, message, userAvatarView, usernickView);
        onSetUpView();
    }
}

/*
 * Reuses ChatRowTrack's product card, reading it from the order attribute instead of track, and
 * adds an order title line above it.
 */
package com.fentezo.uniapp.servieChat.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.Message;

/**
 * 订单消息：订单标题，下面是与商品卡片相同的商品信息。
 */
public class ChatRowOrder extends ChatRowTrack {
    TextView orderTitleView;

    public ChatRowOrder(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    String contentKey() {
        return "order";
    }

    @Override
    protected void onInflateView() {
        orderTitleView = new TextView(context);
        orderTitleView.setTextColor(0xFF757575);
        bubbleLayout.addView(orderTitleView);
        // Calling super after adding the title puts the title above the card in the bubble.
        super.onInflateView();
    }

    @Override
    protected void onSetUpView() {
        super.onSetUpView();
        // The title comes from the same order object that contentKey makes the card read.
        orderTitleView.setText(message.getJSONObjectAttribute("order").optString("orderTitle"));
    }
}

/*
 * Builds a product card in code: a 60 dp square image on the left and a column of title,
 * description and price on the right. onSetUpView reads a JSON object from the attribute named by
 * contentKey, which subclasses override, so the same card serves other message kinds. Glide loads
 * the image URL into the view. Missing keys show as empty text, because optString returns "".
 */
package com.fentezo.uniapp.servieChat.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;

import org.json.JSONObject;

/**
 * 商品卡片（track 消息）：图片、标题、描述、价格。
 */
public class ChatRowTrack extends ChatRow {
    ImageView imageView;
    TextView titleView, descView, priceView;

    public ChatRowTrack(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    /**
     * Package-private hook: ChatRowOrder returns "order" here so that its card reads the order
     * object.
     */
    String contentKey() {
        return "track";
    }

    @Override
    protected void onInflateView() {
        LinearLayout card = new LinearLayout(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(8), 0, 0, 0);
        imageView = new ImageView(context);
        // CENTER_CROP fills the square and cuts off the overflow, so images that are not square
        // are not distorted.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF212121);
        descView = new TextView(context);
        // The description wraps to at most two lines, so long text cannot stretch the card.
        descView.setMaxLines(2);
        priceView = new TextView(context);
        priceView.setTextColor(0xFFE53935);
        texts.addView(titleView);
        texts.addView(descView);
        texts.addView(priceView);
        card.addView(imageView, new LinearLayout.LayoutParams(dp(60), dp(60)));
        card.addView(texts);
        bubbleLayout.addView(card);
    }

    @Override
    protected void onSetUpView() {
        JSONObject content = message.getJSONObjectAttribute(contentKey());
        titleView.setText(content.optString("title"));
        descView.setText(content.optString("desc"));
        // The price is shown as the raw string, with no formatting or currency added.
        priceView.setText(content.optString("price"));
        Glide.with(context).load(content.optString("imageUrl")).into(imageView);
    }
}

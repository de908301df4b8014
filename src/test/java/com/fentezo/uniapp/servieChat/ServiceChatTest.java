/*
 * Robolectric tests of the customer-service chat as the app reaches it through PluginHost calls.
 * Every test starts a host and empties the in-memory conversation with HxManager.SERVICEIMNUMBER,
 * so message indexes and counts start from zero. open() makes the host call, builds the
 * ChatActivity the host page started and drains the main looper before the test reads messages.
 * The view helpers walk the fragment's view tree to find lists, edit texts and buttons by type or
 * visible label, so the tests act the way a user taps. The cases cover the error when no user is
 * saved, the goods card, typed messages, evaluation, clearing and back, the five-minute card
 * limit, and the mapping of message ext types to chat rows.
 */
package com.fentezo.uniapp.servieChat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.fentezo.uniapp.example.PluginHost;
import com.fentezo.uniapp.servieChat.chatrow.ChatRowForm;
import com.fentezo.uniapp.servieChat.chatrow.ChatRowOrder;
import com.fentezo.uniapp.servieChat.chatrow.ChatRowTrack;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.provider.CustomChatRowProvider;
import com.hyphenate.helpdesk.model.MessageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The customer-service chat (J8, J24) opened by LiveModule.openServiceChat through the example host. */
@RunWith(RobolectricTestRunner.class)
public class ServiceChatTest {
    private PluginHost host;

    @Before
    public void start() throws Exception {
        host = PluginHost.start();
        // ChatManager.getInstance() is one shared instance for the whole run, so without this,
        // messages left by earlier tests would shift positions such as messages().get(0) and the
        // card counts.
        ChatManager.getInstance().clearConversation(HxManager.SERVICEIMNUMBER);
    }

    private JSONObject goods(long id) {
        return new JSONObject().fluentPut("id", id).fluentPut("firstTitle", "平安扣").fluentPut("sellingPrice", "99");
    }

    private ChatActivity open(JSONObject options) throws Exception {
        host.call("LiveModule", "openServiceChat", options);
        // getNextStartedActivity takes the intent that openServiceChat started from the host page.
        // Building ChatActivity from it reproduces the real launch, extras included.
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, shadowOf(host.page).getNextStartedActivity()).setup().get();
        // Idling runs work posted during setup, such as sending the goods card, so the
        // conversation is complete before the caller asserts on it.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private List<Message> messages() {
        return ChatManager.getInstance().getConversation(HxManager.SERVICEIMNUMBER).getAllMessages();
    }

    /**
     * Counts goods cards, which are the messages carrying a "track" attribute; plain and
     * evaluation messages add 0.
     */
    private int cards() {
        int n = 0;
        for (Message m : messages()) n += m.getJSONObjectAttribute("track") != null ? 1 : 0;
        return n;
    }

    /** Views under root of that type, in layout order. */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
        // Pre-order walk: a view is added before its children. The ViewGroup test in the loop
        // condition stops descent at leaf views, so for example a ListView comes before the rows
        // it holds.
        if (type.isInstance(root)) out.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    private static View button(View root, String text) {
        // Returns the first Button in walk order whose label matches exactly. With no match it
        // fails the test with the missing label rather than returning null.
        for (Button b : views(root, Button.class, new ArrayList<>())) if (text.equals(b.getText().toString())) return b;
        throw new AssertionError("no button " + text);
    }

    @Test
    public void openServiceChatWithoutSavedUserSendsErrorObject() throws Exception {
        // setUserInfo is never called here, so the host's last result for openServiceChat must be
        // status "-1" and no activity may be started.
        host.call("LiveModule", "openServiceChat", goods(1));
        assertEquals("-1", ((JSONObject) host.last("openServiceChat")).get("status"));
        assertNull(shadowOf(host.page).getNextStartedActivity());
    }

    @Test
    public void chatShowsGoodsCardTypedMessagesEvaluationClearAndBack() throws Exception {
        // The nickname saved here must appear as sender text in the typed message's row, as
        // checked below.
        host.call("LiveModule", "setUserInfo", new JSONObject().fluentPut("nickname", "小王").fluentPut("avatar", ""));
        ChatActivity a = open(goods(7));
        View root = a.getSupportFragmentManager().findFragmentByTag("chatFragment").getView();
        ListView list = views(root, ListView.class, new ArrayList<>()).get(0);
        // Row 0 must be a ChatRowTrack, the goods card, and its track title is "ID:" followed by
        // the goods id, "ID:7" for goods(7).
        assertTrue(list.getAdapter().getView(0, null, list) instanceof ChatRowTrack);
        assertEquals("ID:7", messages().get(0).getJSONObjectAttribute("track").optString("title"));
        views(root, EditText.class, new ArrayList<>()).get(0).setText("在吗");
        // Message 1 follows the card at index 0, so the typed text becomes the second message.
        button(root, "发送").performClick();
        assertEquals("在吗", messages().get(1).getText());
        List<String> texts = new ArrayList<>();
        for (TextView t : views(list.getAdapter().getView(1, null, list), TextView.class, new ArrayList<>())) {
            texts.add(t.getText().toString());
        }
        assertTrue(texts.toString(), texts.contains("小王") && texts.contains("在吗"));
        // "+" shows the extra menu holding "评价". Tapping it must add an evaluation message as the
        // third entry (index 2).
        button(root, "+").performClick();
        button(root, "评价").performClick();
        assertEquals(MessageHelper.ExtMsgType.EvaluationMsg, MessageHelper.getMessageExtType(messages().get(2)));
        // The first child of the fragment root is the title bar. The test relies on its last child
        // clearing the chat and its first child going back.
        ViewGroup titleBar = (ViewGroup) ((ViewGroup) root).getChildAt(0);
        titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
        // Idle so the confirmation DialogFragment's transaction is committed before it is looked
        // up by tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        // Confirming empties the whole conversation, so the size drops from 3 to 0.
        button(dialog.getView(), "确定").performClick();
        assertEquals(0, messages().size());
        titleBar.getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void chatOpenedWithoutUserShowsTheSentMessage() throws Exception {
        // Launches directly with only the "username" extra, skipping the host and setUserInfo, so
        // no goods card is sent. The typed message must therefore be row 0.
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, new Intent(host.page, ChatActivity.class)
                .putExtra("username", HxManager.SERVICEIMNUMBER)).setup().get();
        View root = a.getSupportFragmentManager().findFragmentByTag("chatFragment").getView();
        views(root, EditText.class, new ArrayList<>()).get(0).setText("在吗");
        button(root, "发送").performClick();
        ListView list = views(root, ListView.class, new ArrayList<>()).get(0);
        assertTrue(views(list.getAdapter().getView(0, null, list), TextView.class, new ArrayList<>()).stream()
                .anyMatch(t -> "在吗".equals(t.getText().toString())));
    }

    @Test
    public void goodsCardSentAtMostOncePerFiveMinutesPerGoods() throws Exception {
        host.call("LiveModule", "setUserInfo", new JSONObject().fluentPut("nickname", "小王"));
        // Opening twice with goods 8 inside five minutes, then once with no goods at all, must
        // leave exactly one card.
        open(goods(8));
        open(goods(8));
        open(new JSONObject());
        assertEquals(1, cards());
        // A different goods id is not limited by the earlier card, so goods 9 gets its own: 2
        // cards.
        open(goods(9));
        assertEquals(2, cards());
        // The prefs entry under ChatActivity.key maps a goods id string to the send time in
        // milliseconds, stored as a string.
        HashMap<String, String> sent = (HashMap<String, String>) CorePersistenceUtil.getObjectFromSharedPreferences(ChatActivity.key, HashMap.class);
        // Backdating goods 8 by 6 × 60 × 1000 = 360000 ms puts it past the five-minute window, so
        // the next open sends a third card.
        sent.put("8", "" + (System.currentTimeMillis() - 6 * 60 * 1000));
        CorePersistenceUtil.saveObjectToSharedPreferences(sent, ChatActivity.key);
        open(goods(8));
        assertEquals(3, cards());
    }

    @Test
    public void chatRowTypePerExtTypeAndDirection() throws Exception {
        host.call("LiveModule", "setUserInfo", new JSONObject().fluentPut("nickname", "小王"));
        ChatActivity a = open(new JSONObject());
        CustomChatRowProvider p = ((CustomChatFragment) a.getSupportFragmentManager().findFragmentByTag("chatFragment"))
                .onSetCustomChatRowProvider();
        // Parallel arrays: index i pairs an ext attribute name with its sent row type and the row
        // class for a received message. Evaluation has no custom row, so its expected class is
        // null.
        String[] ext = {"evaluation", "order", "track", "form"};
        int[] sentType = {CustomChatFragment.MESSAGE_TYPE_SENT_EVAL, CustomChatFragment.MESSAGE_TYPE_SENT_ORDER,
                CustomChatFragment.MESSAGE_TYPE_SENT_TRACK, CustomChatFragment.MESSAGE_TYPE_SENT_FORM};
        Class<?>[] rows = {null, ChatRowOrder.class, ChatRowTrack.class, ChatRowForm.class};
        for (int i = 0; i < ext.length; i++) {
            Message sent = Message.createTxtSendMessage("m", HxManager.SERVICEIMNUMBER);
            Message received = Message.createTxtReceiveMessage("m", HxManager.SERVICEIMNUMBER);
            sent.setAttribute(ext[i], new org.json.JSONObject());
            received.setAttribute(ext[i], new org.json.JSONObject());
            assertEquals(ext[i], sentType[i], p.getCustomChatRowType(sent));
            // For every ext type, the received row type is exactly the sent type plus one.
            assertEquals(ext[i], sentType[i] + 1, p.getCustomChatRowType(received));
            // A position of 0 and a null adapter are enough for the provider to pick the row
            // class.
            Object row = p.getCustomChatRow(received, 0, null);
            assertEquals(ext[i], rows[i], row == null ? null : row.getClass());
        }
        // A text message without any of these attributes gets -1 from the provider.
        assertEquals(-1, p.getCustomChatRowType(Message.createTxtSendMessage("m", HxManager.SERVICEIMNUMBER)));
    }
}

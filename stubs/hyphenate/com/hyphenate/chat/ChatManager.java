// Stand-in for the customer-service SDK's ChatManager: an in-memory chat service. Conversations are
// kept by the other party's name; sent messages go into them at once, received ones come in unread
// and are passed to the message listeners. An evaluation invite arrives as a received message.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.helpdesk.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {
    public interface MessageListener {
        void onMessage(List<Message> messages);
    }

    private static final ChatManager INSTANCE = new ChatManager();
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized Conversation getConversation(String username) {
        Conversation c = conversations.get(username);
        if (c == null) conversations.put(username, c = new Conversation());
        return c;
    }

    public void sendMessage(Message message) {
        getConversation(message.to()).add(message);
    }

    public void receiveMessage(Message message) {
        message.unread = true;
        getConversation(message.from()).add(message);
        List<Message> list = Collections.singletonList(message);
        for (MessageListener l : listeners) l.onMessage(list);
    }

    public void clearConversation(String username) {
        getConversation(username).clear();
    }

    public synchronized int getUnreadMsgsCount() {
        int n = 0;
        for (Conversation c : conversations.values()) n += c.getUnreadMsgCount();
        return n;
    }

    public void asyncSendInviteEvaluationMessage(String username, Callback callback) {
        Message invite = Message.createTxtReceiveMessage("请对本次服务做出评价", username);
        invite.setAttribute("evaluation", new JSONObject());
        receiveMessage(invite);
        if (callback != null) callback.onSuccess();
    }

    /** Records whether a robot answer solved the question. */
    public void postRobotQuality(Message message, boolean solved, String reason, EMCallBack callback) {
        try {
            message.setAttribute("robotQuality", new JSONObject().put("solved", solved).put("reason", reason));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (callback != null) callback.onSuccess();
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }
}

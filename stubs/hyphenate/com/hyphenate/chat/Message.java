// Stand-in for the chat SDK's Message: a text message with its direction, parties and extension
// attributes (JSON objects under a name: "track", "order", "form", "evaluation", "robot", ...).
package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.Content;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    public enum Direct { SEND, RECEIVE }

    public enum Type { TXT }

    private final Direct direct;
    private final String from, to, text;
    private final JSONObject ext = new JSONObject();
    boolean unread;

    private Message(Direct direct, String from, String to, String text) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public static Message createTxtSendMessage(String text, String to) {
        return new Message(Direct.SEND, ChatClient.getInstance().currentUser(), to, text);
    }

    /** The stand-in places no video calls: the invite is sent as its text. */
    public static Message createVideoInviteSendMessage(String text, String to) {
        return createTxtSendMessage(text, to);
    }

    public static Message createTxtReceiveMessage(String text, String from) {
        return new Message(Direct.RECEIVE, from, ChatClient.getInstance().currentUser(), text);
    }

    public Direct direct() {
        return direct;
    }

    /**
     * Always TXT in this stub, even for the video invite; the SDK's Message reports the type of
     * its body, such as image, voice or video.
     */
    public Type getType() {
        return Type.TXT;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public String getText() {
        return text;
    }

    public void addContent(Content content) {
        setAttribute(content.key, content.json);
    }

    public void setAttribute(String name, JSONObject value) {
        try {
            ext.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject getJSONObjectAttribute(String name) {
        return ext.optJSONObject(name);
    }

    @Override
    public String toString() {
        return direct + " " + from + " -> " + to + ": " + text + " " + ext;
    }
}

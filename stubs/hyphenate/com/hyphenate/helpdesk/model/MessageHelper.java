// Stand-in for the customer-service SDK's MessageHelper: tells a message's kind from its attributes.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {
    public enum ExtMsgType { GeneralMsg, EvaluationMsg, OrderMsg, TrackMsg, FormMsg }

    public static ExtMsgType getMessageExtType(Message message) {
        if (message.getJSONObjectAttribute("evaluation") != null) return ExtMsgType.EvaluationMsg;
        if (message.getJSONObjectAttribute("order") != null) return ExtMsgType.OrderMsg;
        if (message.getJSONObjectAttribute("track") != null) return ExtMsgType.TrackMsg;
        if (message.getJSONObjectAttribute("form") != null) return ExtMsgType.FormMsg;
        return ExtMsgType.GeneralMsg;
    }

    /** Marks a robot answer as commented; its row then shows the thanks instead of the button. */
    public static void createCommentSuccessMsg(Message message, String text) {
        try {
            message.setAttribute("commentSuccess", new JSONObject().put("text", text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

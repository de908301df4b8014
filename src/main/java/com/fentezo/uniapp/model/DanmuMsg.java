/*
 * Chat message with an int type and a text. toString writes it as "type.text", and the String
 * constructor reads that form back by splitting on dots. The int constants name the message types.
 */
package com.fentezo.uniapp.model;

public class DanmuMsg {
    public static final int MSG_TYPE_HEART = 0;
    public static final int MSG_TYPE_ENTRY = 1;
    public static final int MSG_TYPE_EXIT = 2;
    public static final int MSG_TYPE_NORMAL_MSG = 3;
    public static final int MSG_TYPE_ZHUBO_MSG = 4; //主播消息
    public static final int MSG_TYPE_JINGPAI_OK = 5;//竞拍成功后触发
    public static final int MSG_TYPE_MIAOSHA_OK = 6;//秒杀成功后触发
    public static final int MSG_TYPE_MIAOSHA_START = 7;//秒杀开始
    public static final int MSG_TYPE_MIAOSHA_FAILED = 8;//秒杀结束
    public static final int MSG_TYPE_JINGPAI_START = 9;//拍卖开始
    public static final int MSG_TYPE_JINGPAI_JOIN = 10;//参与拍卖成功
    public static final int MSG_TYPE_JINGPAI_FAILED = 11;//拍卖结束
    public static final int MSG_TYPE_HELPER = 12;//助理消息

    private int msgType;


    private String msg;

    /**
     * Only the String constructor sets this; with the two-argument constructor it stays null.
     */
    public String textContent;

    public DanmuMsg(int msgType, String msg) {
        this.msgType = msgType;
        this.msg = msg;
    }

    /**
     * Parses "type.text". With no dot or a non-numeric prefix the type stays -1: "abc" gives type
     * -1 and an empty msg, and "x.hi" gives type -1 and msg "hi".
     */
    public DanmuMsg(String textContent) {
        this.textContent = textContent;
        // String.split drops trailing empty pieces, so "3.a." gives msg "a", and "3." yields a
        // single piece, which leaves the type at -1.
        String[] split = textContent.split("\\.");
        int type = -1;
        String text = "";

        if (split.length > 1) {
            try {
                type = Integer.parseInt(split[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dots inside the text are kept, so "3.a.b" gives "a.b".
        for (int i = 1; i < split.length; i++) {
            text += (i > 1 ? "." : "") + split[i];
        }
        msg = text;
        msgType = type;

    }

    @Override
    public String toString() {
        // Reverses the String constructor for texts that do not end in a dot; a null msg is
        // written as "null".
        return msgType + "." + msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

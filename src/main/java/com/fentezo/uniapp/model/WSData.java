/*
 * A socket message built with setters and turned into JSON by toJson, which writes every field by
 * name through Gson. Unset fields keep Java defaults, such as toRoomId 0, and Gson leaves null
 * fields such as an unset data out by default.
 */
package com.fentezo.uniapp.model;

import com.google.gson.Gson;

/**
 * A message sent on the room socket, such as the heartbeat (webSocketTypeEnum 0).
 */
public class WSData {
    private String data;
    private int webSocketTypeEnum;
    private String fromUserId;
    private int toRoomId;
    private long createTime;

    public void setData(String data) {
        this.data = data;
    }

    public void setWebSocketTypeEnum(int webSocketTypeEnum) {
        this.webSocketTypeEnum = webSocketTypeEnum;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setToRoomId(int toRoomId) {
        this.toRoomId = toRoomId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}

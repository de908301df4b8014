// Stand-in for the customer-service SDK's VisitorInfo: the visitor's name and phone ("visitor").
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class VisitorInfo extends Content {
    VisitorInfo(JSONObject json) {
        super("visitor", json);
    }

    public VisitorInfo nickName(String nickName) {
        put("nickName", nickName);
        return this;
    }

    public VisitorInfo phone(String phone) {
        put("phone", phone);
        return this;
    }
}

// Stand-in for the customer-service SDK's VisitorTrack: the goods card a visitor sends ("track").
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class VisitorTrack extends Content {
    VisitorTrack(JSONObject json) {
        super("track", json);
    }

    public VisitorTrack title(String title) {
        put("title", title);
        return this;
    }

    public VisitorTrack desc(String desc) {
        put("desc", desc);
        return this;
    }

    public VisitorTrack imageUrl(String url) {
        put("imageUrl", url);
        return this;
    }

    public VisitorTrack price(String price) {
        put("price", price);
        return this;
    }
}

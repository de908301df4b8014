// Stand-in for the customer-service SDK's ContentFactory: makes contents, new (null) or over given JSON.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class ContentFactory {
    public static VisitorTrack createVisitorTrack(JSONObject json) {
        return new VisitorTrack(json);
    }

    public static VisitorInfo createVisitorInfo(JSONObject json) {
        return new VisitorInfo(json);
    }
}

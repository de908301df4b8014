// Stand-in for the customer-service SDK's message content: a named JSON object that a message carries.
package com.hyphenate.helpdesk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Content {
    public final String key;
    public final JSONObject json;

    Content(String key, JSONObject json) {
        this.key = key;
        this.json = json != null ? json : new JSONObject();
    }

    void put(String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

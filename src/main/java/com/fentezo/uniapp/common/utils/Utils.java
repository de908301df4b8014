/*
 * Keeps a lazily created install id in CorePersistenceUtil under LIVE_UUID, and turns a fixed
 * date-time pattern into epoch milliseconds.
 */
package com.fentezo.uniapp.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    private static final String KEY_UUID = "LIVE_UUID";

    /**
     * A per-install id: made on the first call and kept in storage.
     */
    public static String getuuUserId() {
        String id = CorePersistenceUtil.getParam(KEY_UUID);
        // getParam returns "" for a missing key, so length 0 means no id has been stored yet.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            CorePersistenceUtil.setParam(KEY_UUID, id);
        }
        return id;
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time in the device's zone; 0 when it can't be read.
     */
    public static long getTime(String time) {
        try {
            // The locale is fixed, so parsing does not depend on the device language. A new
            // formatter is built on each call, so no SimpleDateFormat is shared between threads.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}

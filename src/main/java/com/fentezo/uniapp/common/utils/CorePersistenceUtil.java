/*
 * Stores strings and Gson-serialised objects in one private SharedPreferences file. Every call
 * goes through prefs(), so callers never pass a Context. Objects become JSON text under their key
 * through setParam and are read back with the same key and a class. Writes use apply, so the value
 * is in memory at once and reaches disk in the background.
 */
package com.fentezo.uniapp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentezo.uniapp.common.ActivityManager;
import com.google.gson.Gson;

/**
 * Key-value storage in SharedPreferences; objects are kept as JSON.
 */
public class CorePersistenceUtil {
    private static final String NAME = "core_persistence";
    private static Context sContext;

    /**
     * Called once at application start; until then the application of ActivityManager is used.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        Context context = sContext != null ? sContext : ActivityManager.getInstance().getApplication();
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The stored text, or "" when nothing is stored.
     */
    public static String getParam(String key) {
        return prefs().getString(key, "");
    }

    public static void removeParam(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void saveObjectToSharedPreferences(Object object, String key) {
        // The JSON is stored as a plain string, so getParam on the same key returns the raw JSON
        // text; a null object is saved as the text "null".
        setParam(key, new Gson().toJson(object));
    }

    /**
     * The object stored under key, or null when nothing is stored.
     */
    public static Object getObjectFromSharedPreferences(String key, Class clazz) {
        String json = prefs().getString(key, null);
        // Gson maps the stored JSON onto clazz and the caller casts the result; text that is not
        // valid JSON makes Gson throw instead of returning null.
        return json == null ? null : new Gson().fromJson(json, clazz);
    }
}

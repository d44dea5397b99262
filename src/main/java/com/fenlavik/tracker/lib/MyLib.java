package com.fenlavik.tracker.lib;

import org.json.JSONObject;

public class MyLib {

    /**
     * Returns null, not "" or "null", when the key is missing or holds null.
     */
    public static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}

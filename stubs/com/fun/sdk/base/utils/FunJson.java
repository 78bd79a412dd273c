// Stand-in for the base SDK's JSON helpers: a small working replacement (null-tolerant, never throws).
package com.fun.sdk.base.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class FunJson {

    private FunJson() {
    }

    /** Collections and maps become JSONArray / JSONObject; a null value removes the key. */
    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value instanceof Collection || value instanceof Map ? JSONObject.wrap(value) : value);
        } catch (JSONException ignored) {
        }
    }

    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    public static String optString(JSONObject json, String key, String fallback) {
        return json != null ? json.optString(key, fallback) : fallback;
    }

    public static int optInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static int optInt(JSONObject json, String key, int fallback) {
        return json != null ? json.optInt(key, fallback) : fallback;
    }

    public static long optLong(JSONObject json, String key) {
        return json != null ? json.optLong(key) : 0L;
    }

    public static boolean optBool(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }

    public static JSONObject optJObject(JSONObject json, String key) {
        return json != null ? json.optJSONObject(key) : null;
    }

    public static JSONArray optJArray(JSONObject json, String key) {
        return json != null ? json.optJSONArray(key) : null;
    }

    /** An empty object for null or malformed text. */
    public static JSONObject toJObject(String text) {
        if (text == null || text.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The items of a JSON array text as strings; empty for null or malformed text. */
    public static ArrayList<String> toArrayList(String text) {
        ArrayList<String> list = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException ignored) {
        }
        return list;
    }
}

/*
 * Parses text into a JSONObject and hides every parse failure behind null.
 */
package com.obterex.sdk.fpx.core.utils;

import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Null for null, empty or unparsable text.
     */
    public static JSONObject parseObject(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Text that is valid JSON but not an object, such as "[1]", also throws, and so gives
            // null.
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Parses JSON into a given class with one shared Gson instance; null, empty or unparsable text
 * gives null.
 */
package com.didi.safety.god.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {

    /**
     * Gson is thread-safe, so this one instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    /**
     * null for empty or malformed text.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

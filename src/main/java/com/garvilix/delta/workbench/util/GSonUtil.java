/*
 * Wraps one lazily created, shared Gson instance for JSON conversion in both directions, returning
 * null instead of throwing.
 */
package com.garvilix.delta.workbench.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GSonUtil {
    private static Gson gson;

    /**
     * Creation happens under the class lock, and the second null check stops two racing threads
     * from each building an instance.
     */
    private static Gson getGson() {
        if (gson != null) {
            return gson;
        } else {
            synchronized (GSonUtil.class) {
                if (gson == null) {
                    gson = new GsonBuilder().create();
                }
            }
            return gson;
        }
    }

    /**
     * Returns null both for null input and when serialisation throws.
     */
    public static String jsonFromObject(Object clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            return getGson().toJson(clazz);
        } catch (Exception e) {
        }
        return null;
    }

    public static <T> T objectFromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            // Malformed JSON or a type mismatch makes fromJson throw, which is turned into null.
            return getGson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}

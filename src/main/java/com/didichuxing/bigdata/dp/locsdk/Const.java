package com.didichuxing.bigdata.dp.locsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Small JSON helpers for the hand-written request records. Keys are passed with their quotes,
 * e.g. "\"mcc\"".
 */
public class Const {

    public static String formatDouble(double value, int digits) {
        return String.format(Locale.ENGLISH, "%." + digits + "f", value);
    }

    /**
     * A JSON string literal, or null for null.
     */
    public static String formatString(String s) {
        return s == null ? "null" : JSONObject.quote(s);
    }

    private static String unquote(String key) {
        return key.length() >= 2 && key.startsWith("\"") && key.endsWith("\"") ? key.substring(1, key.length() - 1) : key;
    }

    /**
     * The raw JSON text of a member (number, object or array as written), or null if absent.
     */
    public static String getJsonObject(String json, String quotedKey) {
        try {
            Object v = new JSONObject(json).opt(unquote(quotedKey));
            return v == null || v == JSONObject.NULL ? null : v.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getJsonObjectString(String json, String quotedKey) {
        try {
            JSONObject o = new JSONObject(json);
            String key = unquote(quotedKey);
            return o.isNull(key) ? null : o.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The elements of a JSON array as JSON texts; empty for null or a malformed array.
     */
    public static ArrayList<String> getJsonArrayObjects(String jsonArray) {
        ArrayList<String> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i).toString());
            }
        } catch (Exception ignored) {
        }
        return list;
    }
}

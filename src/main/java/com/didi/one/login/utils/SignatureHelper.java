package com.didi.one.login.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Encoding and signatures of the sign-in requests.
 */
public class SignatureHelper {
    /** Base64 (URL-safe, no padding) of the UTF-8 text; null stays null. */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** Signature of a request's JSON. */
    public static String getParamSig(String json) {
        return toMD5("sig:" + json);
    }

    /** Signature of the KD gateway: MD5 over the sorted "key=value" pairs joined by '&'. */
    public static String sign4KOP(TreeMap map) {
        StringBuilder sb = new StringBuilder();
        for (Object o : map.entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return toMD5(sb.toString());
    }

    /** Upper-case hex MD5 of the UTF-8 text. */
    public static String toMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

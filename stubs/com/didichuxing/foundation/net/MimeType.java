// Stand-in for the maker's foundation net SDK: a parsed media type ("type/subtype; name=value").
package com.didichuxing.foundation.net;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class MimeType {
    private final String mType;
    private final String mSubtype;
    private final Map<String, String> mParameters;

    private MimeType(String type, String subtype, Map<String, String> parameters) {
        mType = type;
        mSubtype = subtype;
        mParameters = parameters;
    }

    /** Parameters not written as name=value (e.g. "charset:utf-8") are dropped. */
    public static MimeType parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(";");
        String[] ts = parts[0].trim().toLowerCase(Locale.US).split("/", 2);
        if (ts.length != 2 || ts[0].isEmpty() || ts[1].isEmpty()) {
            throw new IllegalArgumentException("bad mime type: " + text);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].trim().split("=", 2);
            if (kv.length == 2 && !kv[0].trim().isEmpty()) {
                params.put(kv[0].trim().toLowerCase(Locale.US), kv[1].trim());
            }
        }
        return new MimeType(ts[0], ts[1], params);
    }

    public String getType() {
        return mType;
    }

    public String getSubtype() {
        return mSubtype;
    }

    public String getParameter(String name) {
        return mParameters.get(name.toLowerCase(Locale.US));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(mType).append('/').append(mSubtype);
        for (Map.Entry<String, String> e : mParameters.entrySet()) {
            sb.append("; ").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}

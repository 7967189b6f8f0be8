// Stand-in for the maker's wireless-security SDK: a request signature, the MD5 of the sorted parameters and
// the signed-in user's ticket ("sig_err" before doInit).
package com.didi.security.wireless.adapter;

import android.content.Context;

import com.didichuxing.foundation.util.AlgorithmUtil;

import java.util.Map;
import java.util.TreeMap;

public final class SecurityWrapper {
    private static volatile ISecurityInfo sInfo;

    private SecurityWrapper() {
    }

    public static void doInit(Context context, ISecurityInfo info) {
        sInfo = info;
    }

    public static String doSign(Map<String, String> params) {
        ISecurityInfo info = sInfo;
        if (info == null || params == null) {
            return "sig_err";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return AlgorithmUtil.md5(sb.append(info.getTicket()).toString());
    }
}

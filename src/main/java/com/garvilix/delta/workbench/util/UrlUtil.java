/*
 * Splits URL query strings into name/value maps and percent-encodes CJK characters inside URLs.
 * parserUrl first calls truncateUrlPage to get the text after the first '?', then splits it into
 * pairs. Values are not URL-decoded. toURLEncoded returns its input unchanged when the input is
 * empty or encoding fails.
 */
package com.garvilix.delta.workbench.util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理网址(url)串的工具类
 */
public class UrlUtil {

    /**
     * When a name appears twice, the later value replaces the earlier one.
     */
    public static Map<String, String> parserUrl(String linkUrl) {
        Map<String, String> map = new HashMap<String, String>();
        String paramStr = truncateUrlPage(linkUrl);
        if (paramStr == null) {
            return map;
        }
        // '&', ',' and '#' all separate pairs, so "a=1&b=2#c" gives {a=1, b=2, c=""}. In "x=1=2"
        // only "1" is kept as the value of x.
        String params[] = paramStr.split("[&,#]");
        for (int i = 0; i < params.length; i++) {
            String param[] = params[i].split("[=]");
            int length = param.length;
            if (length > 1) {
                String parmaName = param[0];
                String paramValue = param[1];
                map.put(parmaName, paramValue);
            } else if(!TextUtils.isEmpty(param[0])){
                String parmaName = param[0];
                String paramValue = "";
                map.put(parmaName, paramValue);
            }
        }
        return map;
    }

    private static String truncateUrlPage(String strURL) {
        // A null URL throws here. Text of one character or less, or text without '?', gives null
        // and so an empty map. Only the part between the first and second '?' is returned.
        strURL = strURL.trim();
        String[] arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strURL = arrSplit[1];
                } else {
                    strURL = null;
                }
            } else {
                strURL = null;
            }
        } else {
            strURL = null;
        }
        return strURL;
    }

    /**
     * 将含有汉字的url转换成UTF-8编码
     *
     * @param url
     * @return
     */
    public static String toURLEncoded(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return url;
            }
            Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
            Matcher matcher = pattern.matcher(url);
            String str = url;
            while (matcher.find()) {
                String sourceChina = matcher.group();
                String targetChina = URLEncoder.encode(sourceChina, "utf-8");
                str = str.replaceAll(sourceChina, targetChina);//替换
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }


}

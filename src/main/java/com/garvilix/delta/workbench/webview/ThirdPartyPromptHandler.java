/*
 * Interprets the JSON a page passes as the default value of a JavaScript prompt() and acts on its
 * "type": "function" opens the phone dialer for the number under "call_phone", and "data" sends
 * one tracking event per remaining top-level key. Any exception in parsing or tracking is caught
 * and printed, so the page never sees a failure.
 */
package com.garvilix.delta.workbench.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.didi.sdk.log.Logger;
import com.didichuxing.omega.sdk.Omega;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyPromptHandler {

    private static final String SET_TITLE = "set_title";
    private static final String CALL_PHONE = "call_phone";

    private static final String FUNCTION = "function";
    private static final String DATA = "data";

    /**
     * Starts at -1 and is copied as "third_bid" into every data event built below.
     */
    public static int product = -1;

    public static void process(WebView webView, String message, String defaultValue, String sourceURL, JsPromptResult jsResult) {

        try {
            // 处理,可以打电话或者埋点
            JSONObject contrlJsonObj = new JSONObject(defaultValue);
            // A missing or unknown "type" matches no case, so the prompt is ignored.
            String type = contrlJsonObj.optString("type");
            switch (type) {
                case FUNCTION:
                    String phone = contrlJsonObj.optString(CALL_PHONE); // 打电话

                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        // NEW_TASK lets the dialer start even when the WebView's context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:" + phone));
                        webView.getContext().startActivity(intent);
                    } catch (Exception e) {
                        // Dial failures are logged here and do not reach the outer catch.
                        Logger.t("morning").normalLog("打电话挂了");
                    }

                    break;
                case DATA:
                    // 这里埋点
                    Iterator<String> iterator = contrlJsonObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Each key other than "type" names an event, e.g.
                        // {"type":"data","pay_click":{"amount":3}} sends event "pay_click" with
                        // {third_bid: product, amount: "3"}.
                        if (!("type".equals(key))) {
                            Map<String, Object> itemMap = new HashMap<>();
                            itemMap.put("third_bid", product);

                            // If a key's value is not a JSON object this is null and keys()
                            // throws; the outer catch then stops the loop, though events already
                            // sent stay sent.
                            JSONObject paramsObj = contrlJsonObj.optJSONObject(key);
                            Iterator<String> itemIterator = paramsObj.keys();
                            while (itemIterator.hasNext()) {
                                String itemKey = itemIterator.next();
                                // optString turns every value into a string, so numbers and nested
                                // objects are sent as text.
                                String itemValue = paramsObj.optString(itemKey);
                                itemMap.put(itemKey, itemValue);
                            }

                            Omega.trackEvent(key, itemMap);
                        }

                    }
                    // 埋点到这里结束
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

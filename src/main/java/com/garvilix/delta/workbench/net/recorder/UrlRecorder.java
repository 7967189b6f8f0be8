/*
 * Reports requested URLs as analytics events through OmegaSDK. Each event carries the URL without
 * its query, the HTTP method, a source code, the elapsed time given by the caller, a new trace id
 * and the parameters as JSON. Network requests come in through recordUrl(HttpRpcRequest, long) and
 * web view URLs through recordUrl(String, long). GET parameters come from the query string and
 * POST parameters from the body, and a POST that has a query string produces a second GET event.
 * Both entry points catch and print every exception, so recording never throws to the caller.
 */
package com.garvilix.delta.workbench.net.recorder;

import android.text.TextUtils;

import com.didi.sdk.util.TextUtil;
import com.didichuxing.foundation.net.http.HttpEntity;
import com.didichuxing.foundation.net.http.HttpMethod;
import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.util.IdGenrator;
import com.garvilix.delta.workbench.util.GSonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UrlRecorder {
    private static final String TAG = "UrlRecorder";
    /**
     * Entries are compared with the URL after getUrl, so each one must be written as protocol,
     * host, optional port and path.
     */
    private static List<String> blacklist;
    private static final String ONE_URL_RECORFER = "one_url_recorfer";
    private static final String GET = "GET";
    private static final String POST = "POST";

    /**
     * Values sent in the source field: 0 for requests from the network layer and 1 for URLs passed
     * in as strings.
     */
    private static final int NET_SOURCE = 0;
    private static final int WEBVIEW_SOURCE = 1;

    /**
     * Compared only with the media subtype, e.g. application/x-www-form-urlencoded gives
     * x-www-form-urlencoded.
     */
    private static final String APPLICATION_JSON = "json";
    private static final String APPLICATION_X_WWW_FORM_URLENCODED = "x-www-form-urlencoded";

    static {
        blacklist = new ArrayList<>();
        blacklist.add("https://map.maker.example/v1/location");
    }

    public static void recordUrl(HttpRpcRequest request, long cTime) {
        if (request == null) {
            return;
        }


        HttpMethod method = request.getMethod();
        try {

            // The blacklist is checked before the body is read. A URL that cannot be parsed throws
            // MalformedURLException here, so nothing is recorded.
            if (isBlacklistUrl(request.getUrl())) {
                return;
            }

            // Only POST and GET are recorded; any other method produces no event.
            if (POST.equals(method.name())) {
                recordNetPost(request, cTime);
            } else if (GET.equals(method.name())) {
                recordNetGet(request, cTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void recordUrl(String url, long cTime) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Map<String, String> param = getQueryMap(url);
            if (param == null) {
                return;
            }
            String json = GSonUtil.jsonFromObject(param);
            recordstoOmega(getUrl(url), GET, WEBVIEW_SOURCE, cTime, json);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records only the query parameters of the request URL and sends no event when the query has
     * no usable pair.
     */
    private static void recordNetGet(HttpRpcRequest request, long cTime) throws MalformedURLException {
        String url = request.getUrl();
        Map<String, String> param = getQueryMap(url);
        if (param == null) {
            return;
        }
        String json = GSonUtil.jsonFromObject(param);
        recordstoOmega(getUrl(url), GET, NET_SOURCE, cTime, json);
    }

    private static void recordNetPost(HttpRpcRequest request, long cTime) throws IOException, JSONException {
        HttpEntity entity = request.getEntity();
        InputStream inputStream = entity.getContent();
        String content = streamToString(inputStream);
        String json;
        // Form bodies become a map before JSON encoding, e.g. a=1&b=2 becomes {a:1,b:2}. Any other
        // body, or a form body without "=", is passed to GSonUtil as the raw string.
        if (APPLICATION_X_WWW_FORM_URLENCODED.equals(entity.getContentType().getSubtype()) && content.contains("=")) {
            json = GSonUtil.jsonFromObject(parseMapStr(content));
        } else {
            json = GSonUtil.jsonFromObject(content);
        }

        recordstoOmega(getUrl(request.getUrl()), POST, NET_SOURCE, cTime, json);

        // A POST whose URL also has a query is recorded a second time as a GET with the query
        // parameters and the same cTime.
        if (request.getUrl().contains("?")) {
            recordNetGet(request, cTime);
        }

    }

    private static Map<String, String> getQueryMap(String url) throws MalformedURLException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        URL u = new URL(url);
        String query = u.getQuery();
        return parseMapStr(query);

    }

    /**
     * Splits on & and then on =, keeping only the first two parts. Pairs without a value are
     * skipped and values are not URL-decoded, e.g. a=1&b&c=x=y gives {a:1,c:x}. A later duplicate
     * key overwrites an earlier one, and null or empty input gives null.
     */
    private static Map<String, String> parseMapStr(String query) {
        if (!TextUtil.isEmpty(query)) {
            String[] ss = query.split("&");
            if (ss != null && ss.length > 0) {
                Map<String, String> map = new HashMap<>();
                for (String s : ss) {
                    String[] kv = s.split("=");
                    if (kv != null && kv.length > 1) {
                        map.put(kv[0], kv[1]);
                    }
                }
                return map;
            }
        }
        return null;
    }

    /**
     * Lines are joined with their line breaks removed. On a read error the text read so far is
     * returned, and the stream is closed in every case.
     */
    private static String streamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private static String getUrl(String url) throws MalformedURLException {
        URL u = new URL(url);
        URL newUrl = new URL(u.getProtocol(), u.getHost(), u.getPort(), u.getPath());
        return newUrl.toString();
    }

    /**
     * A trace id is generated for each event, so the two events from a POST with a query get
     * different ids.
     */
    private static void recordstoOmega(String url, String method, int source, long cTime, String params) {
        Map<String, Object> omegaMap = new HashMap<>();
        omegaMap.put("url", url);
        omegaMap.put("consumingTime", cTime);
        omegaMap.put("traceId", IdGenrator.generate());
        omegaMap.put("method", method);
        omegaMap.put("source", source);
        omegaMap.put("params",params);
        OmegaSDK.trackEvent(ONE_URL_RECORFER,omegaMap);

    }

    /**
     * The match is an exact string comparison after getUrl, so a different scheme, port or
     * trailing slash does not match.
     */
    private static boolean isBlacklistUrl(String url) throws MalformedURLException {
        String newUrl = getUrl(url);
        if (blacklist.contains(newUrl)) {
            return true;
        }
        return false;

    }
}

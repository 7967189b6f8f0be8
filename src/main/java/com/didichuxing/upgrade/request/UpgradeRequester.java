/*
 * Runs one update check on a new thread. buildUrl joins the host (configured or default) with the
 * check path and query parameters. The response body is read and parsed only when the status is
 * 200, and the outcome is posted to the main thread. The callback gets either the parsed response
 * or an error code, never both.
 */
package com.didichuxing.upgrade.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.sdk.UpgradeConfig;
import com.didichuxing.upgrade.util.ResponseUtils;
import com.didichuxing.upgrade.util.UpLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Asks the upgrade server whether a newer version exists: GET {host}/muse/update/check with the
 * request parameters; the answer comes to the callback on the main thread.
 */
public class UpgradeRequester {

    private static final String TAG = "UpgradeSDK_Request";
    private static final String HOST = "https://apm.example";
    private static final String BASE_URL = "/muse/update/check";

    public interface RequestCallback {
        void requestSucceed(UpdateResponse response);

        void requestFailed(int errorCode);
    }

    private final Map<String, String> params;
    private final RequestCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpgradeRequester(Map<String, String> params, RequestCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    String buildUrl() {
        // UpgradeConfig.host overrides the default host when it is set to a non-empty value.
        Uri.Builder builder = Uri.parse((TextUtils.isEmpty(UpgradeConfig.host) ? HOST : UpgradeConfig.host) + BASE_URL)
                .buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are sent as empty parameters rather than dropped.
                builder.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return builder.build().toString();
    }

    public void requestUpgradeInfo() {
        new Thread("\u200bcom.didichuxing.upgrade.request.UpgradeRequester") {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                int code;
                UpdateResponse response = null;
                try {
                    conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
                    conn.setConnectTimeout(15000);
                    code = conn.getResponseCode();
                    // Only a 200 body is read; any other status goes straight to the failure path
                    // with that status as the code.
                    if (code == 200) {
                        try (InputStream in = conn.getInputStream()) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[1024];
                            for (int n; (n = in.read(buf)) != -1; ) {
                                out.write(buf, 0, n);
                            }
                            response = ResponseUtils.parseToUpdateResponse(out.toString("utf-8"));
                        }
                    }
                } catch (Exception e) {
                    UpLogger.e(TAG, "request failed: " + e);
                    // Any exception here, including one thrown while parsing, is reported as code
                    // 99.
                    code = 99;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final UpdateResponse result = response;
                // Error code mapping: a 200 with a null parsed result gives 98, an exception gives
                // 99, and any other status is passed through as it is, for example 404.
                final int errorCode = code == 200 ? 98 : code;
                // Posting to the main looper means the callback runs on the main thread, whichever
                // the outcome.
                mainHandler.post(() -> {
                    if (result != null) {
                        callback.requestSucceed(result);
                    } else {
                        callback.requestFailed(errorCode);
                    }
                });
            }
        }.start();
    }
}

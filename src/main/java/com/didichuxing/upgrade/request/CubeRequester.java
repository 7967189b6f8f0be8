/*
 * Asks a remote switch service whether an upgrade is enabled, on a new background thread, and
 * reports the answer through a CubeCallback. requestCubeToggle builds the URL from the configured
 * or built-in host, BASE_URL and the query from getCubeParams. It then sends a GET, reads the body
 * as UTF-8 and has ResponseUtils parse it. The callback gets onSuccess only for a positive parsed
 * answer; every other outcome goes to onFailed with a code. Callbacks run on the worker thread,
 * not on the caller's thread.
 */
package com.didichuxing.upgrade.request;

import android.content.Context;
import android.text.TextUtils;

import com.didichuxing.upgrade.bean.CubeResponse;
import com.didichuxing.upgrade.sdk.UpgradeConfig;
import com.didichuxing.upgrade.util.ResponseUtils;
import com.didichuxing.upgrade.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CubeRequester {

    /**
     * onFailed receives CUBE_UPGRADE_OFF when the service answers but grants no upgrade, the HTTP
     * status for any reply other than 200, or 99 for an exception, so callers can tell these apart
     * by value.
     */
    public static final int CUBE_UPGRADE_ON = 1;
    public static final int CUBE_UPGRADE_OFF = 2;

    private static final String TAG = "UpgradeSDK_Cube";

    private static final String HOST = "https://apm.example";
    private static final String BASE_URL = "/muse/update/switch";

    /**
     * 向 cube 询问是否升级
     * @param context 上下文
     * @param callback 回调函数
     */
    public static void requestCubeToggle(final Context context, final CubeCallback callback) {
        // 需要在Android中使用http访问的时候，需要创建一个独立的线程。
        new Thread("CubeRequester request") {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {

                    String url = "";
                    // A null or empty UpgradeConfig.host falls back to HOST; otherwise the
                    // configured host replaces it, and BASE_URL is appended in both cases.
                    if (TextUtils.isEmpty(UpgradeConfig.host)) {
                        url = HOST + BASE_URL;
                    } else {
                        url = UpgradeConfig.host + BASE_URL;
                    }
                    String params = getCubeParams(context);
                    // getCubeParams returns an empty string for a null context, so the request
                    // then goes out with no query at all.
                    url += params;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    // Only the connect timeout is set here; the read timeout stays at the
                    // connection's default.
                    conn.setConnectTimeout(15000);
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStream inputStream = conn.getInputStream();
                        // Copies the body in 1024-byte chunks until read returns -1, so a body of
                        // any length is collected before it is decoded.
                        byte[] data = new byte[1024];
                        int len;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        while ((len = inputStream.read(data)) != -1) {
                            baos.write(data, 0, len);
                        }
                        String result = baos.toString("utf-8");
                        baos.close();
                        inputStream.close();

                        CubeResponse cubeResponse = ResponseUtils.parseToCubeResponse(result);
                        // 回调
                        if (callback != null) {
                            // A null parse result, a non-zero errno or a false update flag all
                            // count as an off answer rather than an error.
                            if (cubeResponse != null && cubeResponse.getErrno() == 0 && cubeResponse.isUpdate()) {
                                callback.onSuccess(CUBE_UPGRADE_ON, cubeResponse.getInterval());
                            } else {
                                callback.onFailed(CUBE_UPGRADE_OFF);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(responseCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(99);
                    }
                } finally {
                    // Runs on every path, so the connection is released after an exception as
                    // well.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * 获取请求参数
     * @param context 上下文
     * @return 请求参数
     */
    static String getCubeParams(Context context) {
        if (context == null) {
            return "";
        }
        // Values are appended as returned, without URL encoding, and the query always starts with
        // "?" because BASE_URL carries none.
        return "?version_code=" + SystemUtil.getVersionCode()
                + "&version=" + SystemUtil.getVersionName(context)
                + "&app_name=" + context.getPackageName()
                + "&os_type=android";
    }

    /**
     * cube 的回调
     */
    public interface CubeCallback {

        /**
         * 成功
         * @param update {@link #CUBE_UPGRADE_ON}：升级
         * @param interval 查询间隔
         */
        void onSuccess(int update, int interval);

        /**
         * 失败
         * @param code 错误码
         */
        void onFailed(int code);

    }

}

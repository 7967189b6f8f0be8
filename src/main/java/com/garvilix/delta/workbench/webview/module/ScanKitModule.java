/*
 * Lets the web page start an in-app code scan and receive the scanned text through a JS callback.
 */
package com.garvilix.delta.workbench.webview.module;

import android.app.Activity;
import android.text.TextUtils;

import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.garvilix.delta.workbench.scan.ScanUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description H5调启端内扫码能力的模块
 */
public class ScanKitModule {
    private Activity mActivity;

    public ScanKitModule(Activity activity) {
        this.mActivity = activity;
    }

    public void launchScan(JSONObject param, final CallbackFunction callback) {
        // Posting to the UI thread makes the scan start there, whatever thread launchScan runs on.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScanUtil.startScan(result -> sendBack(result, callback));
            }
        });


    }

    private void sendBack(String result, CallbackFunction callback) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("err", 0);
            // The reply always carries err 0; ret is added only for a non-empty result, so a null
            // or empty result yields just {err:0}.
            if (result != null && !TextUtils.isEmpty(result)) {
                params.put("ret", result);
            }
            JSONObject param = new JSONObject(params);
            callback.onCallBack(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

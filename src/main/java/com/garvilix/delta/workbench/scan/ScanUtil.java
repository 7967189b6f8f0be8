/*
 * Drives a scan from launch to result. startScan opens either Scan Kit's activity or ScanActivity,
 * depending on ServiceConfig.isHMSScan. Its callback passes the returned intent through the
 * int-code onGotScanResult, which turns it into text for the listener. The Activity overload of
 * onGotScanResult is the shared decision point: QR texts are checked against a remote blacklist,
 * then matched to a QrCodeBizService, and otherwise the text is set as the activity's result. The
 * result must be read with the same scanner flag used at launch, because the two scanners return
 * their text in different extras.
 */
package com.garvilix.delta.workbench.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IToggle;
import com.didichuxing.foundation.spi.ServiceLoader;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.ServiceConfig;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.base.ActivityLauncher;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.scan.service.QrCodeBizService;
import com.garvilix.delta.workbench.util.AlertUtil;

public class ScanUtil {
    /**
     * The extra key for plain scan text, used both in ScanActivity's result intent and in the
     * router result.
     */
    public static final String SCAN_RESULT = "resultText";

    public interface OnScanResultListener {
        void onScanResult(String scanResult);
    }

    /**
     * Only sets RESULT_OK with the text; finishing the activity is left to the caller.
     */
    private static void showScanResult(final Activity activity, String result) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(SCAN_RESULT, result);
        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Walks every loaded QrCodeBizService in load order and returns the first whose support list
     * has an entry contained in the text; for example, the entry "bike" matches "code:bike-7".
     * Returns null when nothing matches or the lists are null or empty.
     */
    private static QrCodeBizService getSupportService(String resultText) {
        ServiceLoader<QrCodeBizService> load = ServiceLoader.load(QrCodeBizService.class);
        for (QrCodeBizService service : load) {
            String[] supportUriList = service.getSupportUriList();
            if (supportUriList != null && supportUriList.length > 0) {
                for (String uriString : supportUriList) {
                    if (resultText.contains(uriString)) {
                        return service;
                    }
                }
            }
        }

        return null;
    }

    private static boolean isResultInBlackList(String resultText) {
        // The blacklist is the comma-separated "blacklist" parameter of the wb_scan_blacklist
        // toggle's experiment; a missing toggle or an empty parameter blocks nothing.
        IToggle toggle = Apollo.getToggle("wb_scan_blacklist", false);
        String blacklistStr = "";
        if (null != toggle) {
            blacklistStr = toggle.getExperiment().getParam("blacklist", "");
        }
        if (TextUtils.isEmpty(blacklistStr)) {
            return false;
        }
        // Entries are kept exactly as split, so "foo,bar" blocks any text that contains "foo" or
        // "bar" anywhere.
        String[] blacklist = blacklistStr.split(",");
        if (blacklist != null && blacklist.length > 0) {
            for (String blackUrl : blacklist) {
                if (resultText.contains(blackUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean onGotScanResult(Activity activity, String resultText, boolean isQrCode) {
        // Non-QR codes skip both the blacklist and the service lookup, and go straight to
        // showScanResult.
        if (isQrCode) {
            if (isResultInBlackList(resultText)) {
                AlertUtil.toast(R.string.scan_code_not_support);
                return false;
            }
        }

        // Match the QR Code content.
        QrCodeBizService qrCodeBizService = null;
        if (isQrCode) {
            qrCodeBizService = getSupportService(resultText);
        }
        if (qrCodeBizService != null) {
            // When a service needs login and the user is logged out, the code shows a toast and
            // calls logout(false), yet the method still returns true, so ScanActivity finishes.
            if (qrCodeBizService.isNeedLogin() && !LoginFacade.isLoginNow()) {
                AlertUtil.toast(R.string.login_need_tips);
                LoginFacade.logout(false);
            } else if (!TextUtils.isEmpty(qrCodeBizService.getBizId())) {
                qrCodeBizService.handle(activity, resultText);
            } else {
                showScanResult(activity, resultText);
            }
        } else {
            showScanResult(activity, resultText);
        }
        // Returns false only for blacklisted QR texts.
        return true;
    }

    /**
     * On the Scan Kit path the shared decision runs here with the current activity, and rejected
     * or empty values give null. On the ScanActivity path that decision already ran inside the
     * activity, so only the extra is read back.
     */
    public static String onGotScanResult(int resultCode, Intent data, boolean isHmsScan) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (isHmsScan) {
                // Get the parsing result returned by Scan Kit.
                Parcelable obj = data.getParcelableExtra("SCAN_RESULT");
                if (obj instanceof HmsScan) {
                    HmsScan resultHmsScan = (HmsScan)obj;
                    final String resultString = resultHmsScan.getOriginalValue();
                    // The scan type reported by Scan Kit decides whether the blacklist and service
                    // lookup apply.
                    boolean isQrCode = resultHmsScan.getScanType() == HmsScan.QRCODE_SCAN_TYPE;
                    if (!TextUtils.isEmpty(resultString)) {
                        if (onGotScanResult(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                                resultString, isQrCode)) {
                            return resultString;
                        }
                    }
                }
            } else {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    return bundle.getString(SCAN_RESULT);
                }
            }
        }

        // Null covers a non-OK result code, missing data, a wrong parcel type and rejected scans.
        return null;
    }

    public static void startScan(final OnScanResultListener listener) {
        // The current activity both launches the scanner and receives its result through
        // ActivityLauncher.
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();

        // Captured once, so the callback reads the result with the same scanner choice that was
        // used at launch.
        final boolean isHMSScan = ServiceConfig.isHMSScan();
        Intent intent;
        if (isHMSScan) {
            intent = new Intent(activity, ScanKitActivity.class);
        } else {
            intent = new Intent(activity, ScanActivity.class);
        }

        ActivityLauncher.init(activity).startActivityForResult(intent, new ActivityLauncher.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String resultText = onGotScanResult(resultCode, data, isHMSScan);

                // The listener is called even when resultText is null.
                if (null != listener) {
                    listener.onScanResult(resultText);
                }
            }
        });
    }
}

/*
 * Starts a bank card scan through the card scanner singleton when the device supports it, labels
 * the scan screen with four localized strings, and sends results to the caller's callback;
 * otherwise it only shows a toast.
 */
package com.garvilix.delta.workbench.scan.bankcard;

import android.app.Activity;
import android.app.Application;

import com.didichuxing.cardscan.DefaultScanCallback;
import com.didichuxing.cardscan.DidiCardScanner;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.util.AlertUtil;

public class BankCardScanHelper {
    public static void init(Application application){

    }
    public static void scan(Activity activity, ScanCallback callback) {
        // The callback and texts are set on the shared scanner before the scan starts, so a later
        // call replaces both.
        if (DidiCardScanner.getInstance().supportScan(activity)) {
            DidiCardScanner.getInstance().setScanCallback(callback);
            String centerText=activity.getResources().getString(R.string.one_payment_creditcard_ocr_scan_center_text);
            String smallText=activity.getResources().getString(R.string.one_payment_creditcard_ocr_scan_small_text);
            String buttonText=activity.getResources().getString(R.string.one_payment_creditcard_ocr_scan_button_text);
            String titleText=activity.getResources().getString(R.string.one_payment_creditcard_ocr_scan_title_text);
            DidiCardScanner.getInstance().setTexts(centerText, smallText, buttonText,titleText);
            DidiCardScanner.getInstance().scan(activity, 101);
        } else {
            AlertUtil.toast(R.string.ocr_scan_not_support);
        }
    }

    /**
     * Callers subclass this to receive scan results; it adds nothing to the default callback.
     */
    public static abstract class ScanCallback extends DefaultScanCallback {

    }
}

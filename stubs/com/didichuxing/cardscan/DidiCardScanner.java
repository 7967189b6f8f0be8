// Stand-in for the maker's bank-card OCR SDK (a camera device): no card reader is on this host, so
// supportScan answers false and scan reports a cancel.
package com.didichuxing.cardscan;

import android.app.Activity;

public final class DidiCardScanner {

    private static final DidiCardScanner INSTANCE = new DidiCardScanner();
    private DefaultScanCallback callback;
    private String[] texts = new String[0];

    private DidiCardScanner() {
    }

    public static DidiCardScanner getInstance() {
        return INSTANCE;
    }

    public boolean supportScan(Activity activity) {
        return false;
    }

    public void setScanCallback(DefaultScanCallback callback) {
        this.callback = callback;
    }

    public void setTexts(String center, String small, String button, String title) {
        texts = new String[]{center, small, button, title};
    }

    public void scan(Activity activity, int requestCode) {
        if (callback != null) {
            callback.onScanCancel();
        }
    }
}

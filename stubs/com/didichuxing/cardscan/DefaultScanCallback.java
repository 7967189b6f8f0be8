// Stand-in for the maker's bank-card OCR SDK: result callback of a card scan.
package com.didichuxing.cardscan;

public abstract class DefaultScanCallback {
    public void onScanResult(String cardNumber) {
    }

    public void onScanCancel() {
    }
}

// Stand-in for the maker's QR scanner (a fork of zxing-android-embedded; the camera is a host device): a decoded code.
package com.didi.zxing.barcodescanner;

import com.didi.dqr.BarcodeFormat;

public class BarcodeResult {
    private final String text;
    private final BarcodeFormat format;

    public BarcodeResult(String text, BarcodeFormat format) {
        this.text = text;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public BarcodeFormat getBarcodeFormat() {
        return format;
    }
}

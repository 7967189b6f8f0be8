// Stand-in for the maker's QR scanner (a fork of zxing-android-embedded; the camera is a host device): the barcode formats.
package com.didi.dqr;

public enum BarcodeFormat {
    QR_CODE, EAN_13, CODE_128
}

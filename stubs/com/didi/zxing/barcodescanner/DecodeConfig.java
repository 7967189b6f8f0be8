// Stand-in for the maker's QR scanner (a fork of zxing-android-embedded; the camera is a host device): the decoder settings service.
package com.didi.zxing.barcodescanner;

import com.didi.dqr.BarcodeFormat;

import java.util.Collection;

public interface DecodeConfig {
    /** Whether the decoder may try the inverted image too. */
    boolean tryInverted();

    /** The formats decoded until the scan screen sets its own. */
    Collection<BarcodeFormat> getDecodeFormats();
}

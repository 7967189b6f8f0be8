// Stand-in for the maker's QR scanner (a fork of zxing-android-embedded; the camera is a host device): the decoder settings service.
package com.didi.zxing.barcodescanner;

public interface DecodeConfig {
    /** Whether the decoder may try the inverted image too. */
    boolean tryInverted();
}

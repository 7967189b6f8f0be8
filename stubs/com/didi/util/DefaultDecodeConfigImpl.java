// Stand-in for the maker's QR scanner: its default decoder settings (QR codes only).
package com.didi.util;

import com.didi.dqr.BarcodeFormat;
import com.didi.zxing.barcodescanner.DecodeConfig;

import java.util.Collection;
import java.util.EnumSet;

public class DefaultDecodeConfigImpl implements DecodeConfig {
    @Override
    public boolean tryInverted() {
        return false;
    }

    @Override
    public Collection<BarcodeFormat> getDecodeFormats() {
        return EnumSet.of(BarcodeFormat.QR_CODE);
    }
}

// Stand-in for the maker's QR scanner: its default decoder settings.
package com.didi.util;

import com.didi.zxing.barcodescanner.DecodeConfig;

public class DefaultDecodeConfigImpl implements DecodeConfig {
    @Override
    public boolean tryInverted() {
        return false;
    }
}

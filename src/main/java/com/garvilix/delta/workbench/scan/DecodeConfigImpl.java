/*
 * Registers the library's default barcode decode configuration, unchanged, as the DecodeConfig
 * service provider.
 */
package com.garvilix.delta.workbench.scan;

import com.didi.util.DefaultDecodeConfigImpl;
import com.didi.zxing.barcodescanner.DecodeConfig;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;

@ServiceProvider(DecodeConfig.class)
public class DecodeConfigImpl extends DefaultDecodeConfigImpl {
}

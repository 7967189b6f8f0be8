// Stand-in for the maker's QR scanner (a fork of zxing-android-embedded; the camera is a host device): the camera
// preview with its viewfinder; keeps the formats to decode, first those of the app's DecodeConfig service.
package com.didi.zxing.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.didi.dqr.BarcodeFormat;
import com.didi.util.DefaultDecodeConfigImpl;
import com.didichuxing.foundation.spi.ServiceLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DecoratedBarcodeView extends FrameLayout {

    public static class BarcodeView {
        private final List<BarcodeFormat> formats = new ArrayList<>(config().getDecodeFormats());

        /** The app's decoder settings (its registered DecodeConfig), else the defaults. */
        public static DecodeConfig config() {
            DecodeConfig config = ServiceLoader.load(DecodeConfig.class).get();
            return config != null ? config : new DefaultDecodeConfigImpl();
        }

        public void setDecodeFormats(Collection<BarcodeFormat> formats) {
            this.formats.clear();
            this.formats.addAll(formats);
        }

        public List<BarcodeFormat> getDecodeFormats() {
            return formats;
        }
    }

    private final BarcodeView barcodeView = new BarcodeView();

    public DecoratedBarcodeView(Context context) {
        super(context);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcodeView getBarcodeView() {
        return barcodeView;
    }
}

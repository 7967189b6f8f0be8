// Stand-in for the maker's QR scanner (a fork of zxing-android-embedded; the camera is a host device): the scan screen base:
// shows the host's layout, asks for the camera, and hands each decoded code (from the camera host, through onDecoded) of
// a format the decoder reads (the scanner view's, first the app's DecodeConfig's) to onBarCodeResult while capturing;
// after a result, capture pauses until mCaptureManager.onResume().
package com.didi.zxing.scan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.didi.dqr.BarcodeFormat;
import com.didi.zxing.barcodescanner.BarcodeResult;
import com.didi.zxing.barcodescanner.DecoratedBarcodeView;

import java.util.Collection;

public abstract class BaseQrCodeScanActivity extends FragmentActivity {

    public static class CaptureManager {
        private boolean decoding;

        public void onResume() {
            decoding = true;
        }

        public void onPause() {
            decoding = false;
        }

        public boolean isDecoding() {
            return decoding;
        }
    }

    protected CaptureManager mCaptureManager = new CaptureManager();
    private boolean torchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getCustomLayoutResId());
        initCustomView();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog(new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureManager.onResume();
        if (isAutoLight() && !torchOn) {
            notifyTorchStateChanged();
        }
    }

    @Override
    protected void onPause() {
        mCaptureManager.onPause();
        super.onPause();
    }

    /** A code the camera decoded; ignored while capture is paused or when its format is not one the decoder reads. */
    public void onDecoded(BarcodeResult result) {
        if (mCaptureManager.isDecoding() && decodeFormats().contains(result.getBarcodeFormat())) {
            mCaptureManager.onPause();
            onBarCodeResult(result);
        }
    }

    /** The formats of the screen's scanner view, else those of the app's DecodeConfig. */
    private Collection<BarcodeFormat> decodeFormats() {
        DecoratedBarcodeView view = scanner(getWindow().getDecorView());
        return view != null ? view.getBarcodeView().getDecodeFormats()
                : DecoratedBarcodeView.BarcodeView.config().getDecodeFormats();
    }

    private static DecoratedBarcodeView scanner(View view) {
        if (view instanceof DecoratedBarcodeView) {
            return (DecoratedBarcodeView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DecoratedBarcodeView found = scanner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected void notifyTorchStateChanged() {
        torchOn = !torchOn;
        onTorchStateChanged(torchOn);
    }

    protected boolean isAutoLight() {
        return false;
    }

    protected abstract int getCustomLayoutResId();

    protected abstract void initCustomView();

    public abstract void onBarCodeResult(BarcodeResult barcodeResult);

    public abstract void onTorchStateChanged(boolean isOn);

    protected abstract void showUnAuthedDialog();

    protected abstract void showPermissionDialog(String[] permissions);
}

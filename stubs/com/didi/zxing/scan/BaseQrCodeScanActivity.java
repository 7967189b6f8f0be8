// Stand-in for the maker's QR scanner (a fork of zxing-android-embedded; the camera is a host device): the scan screen base: shows the host's layout, asks for the camera, and
// hands each decoded code (from the camera host, through onDecoded) to onBarCodeResult while capturing; after a
// result, capture pauses until mCaptureManager.onResume().
package com.didi.zxing.scan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.didi.zxing.barcodescanner.BarcodeResult;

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

    /** A code the camera decoded; ignored while capture is paused. */
    public void onDecoded(BarcodeResult result) {
        if (mCaptureManager.isDecoding()) {
            mCaptureManager.onPause();
            onBarCodeResult(result);
        }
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

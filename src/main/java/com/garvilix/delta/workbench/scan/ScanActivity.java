/*
 * Provides the camera scanner screen on top of the library's QR scan activity, limited to QR,
 * EAN-13 and Code 128. Each decoded text goes to ScanUtil.onGotScanResult, which either routes the
 * text or sets it as the activity result. On success the screen finishes; on rejection the capture
 * manager resumes so scanning continues. mLastScanResult drops an immediate repeat of the same
 * text and is cleared after each outcome, so a later scan of identical text is processed again.
 * The title bar back button finishes the screen, and the flash icon toggles the torch;
 * onTorchStateChanged swaps the icon's image.
 */
package com.garvilix.delta.workbench.scan;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.didi.dqr.BarcodeFormat;
import com.didi.zxing.barcodescanner.BarcodeResult;
import com.didi.zxing.barcodescanner.DecoratedBarcodeView;
import com.didi.zxing.scan.BaseQrCodeScanActivity;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IToggle;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.util.AppUtil;
import com.garvilix.delta.workbench.util.DidiStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScanActivity extends BaseQrCodeScanActivity {
    /**
     * Static and shared by every instance; onCreate hands this list to the decoder.
     */
    private static ArrayList<BarcodeFormat> sBarcodeFormats = new ArrayList<BarcodeFormat>() {{
        add(BarcodeFormat.QR_CODE);
        add(BarcodeFormat.EAN_13);
        add(BarcodeFormat.CODE_128);
    }};

    /**
     * for fix - receive different actions multi-times.
     */
    private String mLastScanResult = "";
    /**
     * The flash button; its image follows the torch state reported to onTorchStateChanged.
     */
    private ImageView ivFlash;

    @Override
    protected int getCustomLayoutResId() {
        return R.layout.activity_code_scan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the view from the custom layout can be found; if the view
        // is absent, the decoder keeps its own formats.
        DecoratedBarcodeView barcodeView = findViewById(R.id.bv_scanner_container);
        if (barcodeView != null) {
            barcodeView.getBarcodeView().setDecodeFormats(sBarcodeFormats);
        }
    }

    @Override
    protected void initCustomView() {
        ((TextView) findViewById(R.id.qr_code_title_bar_middle_tv)).setText(R.string.scan);
        ivFlash = findViewById(R.id.qr_code_iv_flash_light);

        findViewById(R.id.qr_code_title_bar_left_img).setOnClickListener(v -> finish());
        ivFlash.setOnClickListener(v -> notifyTorchStateChanged());
    }

    private void onBarCodeResultGot(BarcodeResult result) {
        String resultString = result.getText();
        // Empty decodes are ignored and leave mLastScanResult untouched.
        if (!TextUtils.isEmpty(resultString)) {
            // should return if is or not scan repeatedly.
            if (resultString.equals(mLastScanResult)) {
                return;
            }
            mLastScanResult = resultString;
            // Only the QR_CODE format marks the text as a QR code, and only QR codes go through
            // the blacklist check and the biz-service lookup in ScanUtil.
            if (!ScanUtil.onGotScanResult(this, resultString, result.getBarcodeFormat() == BarcodeFormat.QR_CODE)) {
                showScanFailed();
            } else {
                // if scan success, reset the mLastScanResult to null;
                mLastScanResult = null;
                finish();
            }
        }
    }

    private void showScanFailed() {
        // Clearing first lets the same rejected text be reported again; calling onResume on the
        // capture manager restarts capture so scanning goes on.
        mLastScanResult = null;
        mCaptureManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLastScanResult = null;
    }

    @Override
    public void onBarCodeResult(BarcodeResult barcodeResult) {
        onBarCodeResultGot(barcodeResult);
    }

    @Override
    public void onTorchStateChanged(boolean isOn) {
        if (isOn) {
            ivFlash.setImageResource(R.drawable.qr_code_flashlight_on_icon_selector);
        } else {
            ivFlash.setImageResource(R.drawable.qr_code_flashlight_icon_selector);
        }
    }

    /**
     * Left empty, so no dialog appears here when the library reports missing authorisation.
     */
    @Override
    protected void showUnAuthedDialog() {
    }

    @Override
    protected boolean isAutoLight() {
        // When the home_scan_autolight toggle object exists, its allow() decides; only a null
        // toggle defers to the base class.
        IToggle toggle = Apollo.getToggle("home_scan_autolight", false);
        if (toggle != null) {
            return toggle.allow();
        }

        return super.isAutoLight();
    }

    @Override
    protected void showPermissionDialog(@NonNull String[] permissions) {
        if (permissions == null) {
            return;
        }

        // Beyond the null check the permissions array is not consulted; the prompt always uses the
        // unauthorised-dialog title.
        AppUtil.askForPermission(this, getString(R.string.qr_code_unauthed_dialog_title));
    }

    private void traceScanResult(BarcodeResult barcodeResult, String scanType) {
        Map<String, Object> params = new HashMap<>();
        params.put("format", barcodeResult.getBarcodeFormat());
        params.put("source", scanType);
        DidiStatistics.onEvent("scan", "", params);
    }

}

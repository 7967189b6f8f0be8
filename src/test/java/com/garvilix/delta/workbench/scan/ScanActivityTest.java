package com.garvilix.delta.workbench.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.didi.dqr.BarcodeFormat;
import com.didi.zxing.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan screen: a decoded code of one of its formats is handed back as text. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void aDecodedBarcodeOfTheScreensFormatsIsHandedBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // the app's decode config reads QR codes; the screen adds EAN-13 and Code 128
        scan.onDecoded(new BarcodeResult("6901234567892", BarcodeFormat.EAN_13));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("6901234567892", shadowOf(scan).getResultIntent().getStringExtra(ScanUtil.SCAN_RESULT));
    }
}

// Stand-in for the H5 image-capture kit (outside the tree): the camera/album screen. There is no camera on this host:
// the screen reports the capture as cancelled to the waiting page and closes.
package com.garvilix.delta.workbench.webview.functions.image;

import android.app.Activity;
import android.os.Bundle;

public class PicUploadActivity extends Activity {
    private static ImageUploadCallback sUploadCallback;
    private static ImageCallback sImageCallback;

    public static void setImageUploadCallback(ImageUploadCallback callback) {
        sUploadCallback = callback;
    }

    public static void setImageCallback(ImageCallback callback) {
        sImageCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageCallback callback = sImageCallback;
        sImageCallback = null;
        sUploadCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
        finish();
    }
}

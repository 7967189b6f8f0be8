/*
 * Saves a base64 image from a page into the public DCIM/Camera folder. saveImage runs the save on
 * a new background thread, shows a toast for the outcome, then posts the callback to the UI thread
 * with ret 1 on success or 0 on failure. saveToGallery removes any data-URL prefix, writes the
 * decoded bytes through the content resolver and asks the media scanner to index the new file.
 */
package com.garvilix.delta.workbench.webview.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.didi.sdk.util.UiThreadHandler;
import com.didiglobal.booster.instrument.ShadowThread;
import com.garvilix.delta.workbench.Constant;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.util.AlertUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import org.apache.commons.codec2.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于将图片保存至相册
 * <p>
 */
public class ImageSaveModule extends BaseHybridModule {

    private Activity mContext;

    public ImageSaveModule(HybridableContainer container) {
        super(container);
        mContext = container.getActivity();
    }

    @JsInterface({"saveImage"})
    public void saveImage(JSONObject data, final CallbackFunction call) {
        // A missing image gives null, which saveToGallery turns into false without touching
        // storage.
        final String base64 = data.optString("image", null);
        ShadowThread.newThread(() -> {
            final boolean ret = saveToGallery(base64);

            if (ret) {
                AlertUtil.toastCompleted(R.string.image_saved_to_gallery);
            } else {
                AlertUtil.toast(R.string.image_saved_failed);
            }

            // The reply is posted to the main thread and not sent from the worker thread.
            UiThreadHandler.post(() -> {
                JSONObject object = new JSONObject();
                try {
                    object.put("ret", ret ? 1 : 0);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                call.onCallBack(object);
            });
        }, "\u200bcom.garvilix.delta.workbench.webview.module.ImageSaveModule").start();
    }

    /**
     * 保存到相册
     *
     * @param base64 base64字段
     */
    private boolean saveToGallery(String base64) {
        if (base64 == null) {
            return false;
        }
        File file = null;
        File path = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The result of mkdirs is not checked. If the folder still does not exist, createTempFile
        // throws an IOException and the save returns false.
        if (!path.exists()) {
            path.mkdirs();
        }
        // yyyyMMdd_HHmmss gives a 15-character prefix. createTempFile adds a unique part and .jpg,
        // so two saves in the same second do not collide.
        String displayName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());

        try {
            // Only the text after the first comma is kept, e.g. "data:image/png;base64,AAAA"
            // becomes "AAAA". Plain base64 without the prefix is decoded as it is.
            if (base64.startsWith("data:image")) {
                base64 = base64.split(",")[1];
            }

            byte[] decodedString = Base64.decodeBase64(base64);

            file = File.createTempFile(displayName, ".jpg", path);
            // The file is written through a content URI from Constant.getUriForPath. The scanner
            // broadcast below uses a plain file URI.
            OutputStream stream = mContext.getContentResolver().openOutputStream(Constant.getUriForPath(mContext, file));
            stream.write(decodedString);
            stream.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            mContext.sendBroadcast(intent);
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | IndexOutOfBoundsException e) {
            // IndexOutOfBounds: a data URL with no data after its comma
            e.printStackTrace();
        }
        // Reached after any caught failure, including a write that failed partway.
        return false;
    }
}

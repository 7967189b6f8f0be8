// Stand-in for the H5 image-capture kit (outside the tree): picks a picture from the gallery, scales it into
// width x height, compresses it as JPEG at the quality asked and hands it on as base64.
package com.garvilix.delta.workbench.webview.functions.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageHelper {
    private static final int REQUEST_CHOOSE = 0x1a0;

    public interface IImg2StrListener {
        void onResult(String result);
    }

    private final Activity mActivity;
    private int mWidth;
    private int mHeight;
    private int mQuality;
    private IImg2StrListener mListener;

    public ImageHelper(Activity activity) {
        mActivity = activity;
    }

    public void handleImageChoose(int width, int height, int quality, IImg2StrListener listener) {
        mWidth = width;
        mHeight = height;
        mQuality = quality <= 0 || quality > 100 ? 80 : quality;
        mListener = listener;
        mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CHOOSE);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE || mListener == null) {
            return;
        }
        String result = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = mActivity.getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    if (mWidth > 0 && mHeight > 0) {
                        float scale = Math.min(1f, Math.min((float) mWidth / bitmap.getWidth(),
                                (float) mHeight / bitmap.getHeight()));
                        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, out);
                    result = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                }
            } catch (Exception ignored) {
                // unreadable picture: the page gets no image
            }
        }
        mListener.onResult(result);
    }
}

/*
 * Opens a native picture viewer for a page. showImageBrowser reads the image list and start index
 * from the request and starts PicturePreviewActivity with them, using a fade transition.
 */
package com.garvilix.delta.workbench.webview.module;

import android.app.Activity;
import android.content.Intent;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.view.picture.PicturePreviewActivity;

import org.json.JSONObject;

public class ImageBrowserModule extends BaseHybridModule {
    private Activity mActivity;

    public ImageBrowserModule(HybridableContainer container) {
        super(container);
        mActivity = container.getActivity();
    }

    @JsInterface({"showImageBrowser"})
    public void showImageBrowser(JSONObject data, CallbackFunction function) {
        try {
            // imageURLs is passed on as one string without being parsed. A missing list gives ""
            // and a missing index gives 0.
            String images = data.optString("imageURLs");
            int position = data.optInt("index");
            goToPicturePreview(mActivity, images, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void goToPicturePreview(Activity activity, String urls, int position){
        activity.startActivity(new Intent(activity, PicturePreviewActivity.class)
                .putExtra("mCurrentPosition", position)
                .putExtra("mPictures", urls)
        );

        // overridePendingTransition must follow startActivity to apply to that transition.
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}

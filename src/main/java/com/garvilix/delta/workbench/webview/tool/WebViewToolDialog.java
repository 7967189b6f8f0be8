/*
 * Lists a page's share entries in a dialog and sends the picked one to the system chooser as plain
 * text. The page callback gets onComplete once the chooser starts, onError if no activity can take
 * the intent, and onCancel when the list is cancelled.
 */
package com.garvilix.delta.workbench.webview.tool;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.didi.onekeyshare.callback.ICallback;

import java.util.List;

import cn.sharesdk.onekeyshare.OneKeyShareModel;

/**
 * The share picker of a page: lists the entries and sends the chosen one through the system share
 * sheet.
 */
public class WebViewToolDialog {

    public void showShareFragment(FragmentActivity activity, List<WebViewToolModel> models,
                                  ICallback.IH5ShareCallback callback) {
        // Item positions match list positions, so the click handler can look the model up by the
        // index it receives.
        CharSequence[] names = new CharSequence[models.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = models.get(i).name;
        }
        // Back or an outside tap cancels the list and reports onCancel with no platform. Picking
        // an item only dismisses it, which does not fire the cancel listener.
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> share(activity, models.get(which), callback))
                .setOnCancelListener(dialog -> callback.onCancel(null))
                .show();
    }

    private void share(FragmentActivity activity, WebViewToolModel model, ICallback.IH5ShareCallback callback) {
        OneKeyShareModel share = model.onkKeyShareModel;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, share.title);
        // With no content, the text is the url alone. Otherwise content and url are joined by one
        // space, so content "Read this" and url "X" give "Read this X".
        intent.putExtra(Intent.EXTRA_TEXT, share.content == null ? share.url : share.content + " " + share.url);
        try {
            activity.startActivity(Intent.createChooser(intent, model.name));
            // This means the chooser opened, not that the user finished sharing.
            callback.onComplete(share.platform);
        } catch (ActivityNotFoundException e) {
            callback.onError(share.platform);
        }
    }
}

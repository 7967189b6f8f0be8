// Stand-in for the maker's base-SDK login dialog helper: a shared loading dialog on the platform ProgressDialog.
package com.didi.sdk.login.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogHelper {
    private static ProgressDialog sLoading;

    public static void loadingDialog(Activity activity, String message, boolean cancelable,
                                     DialogInterface.OnCancelListener listener) {
        removeLoadingDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sLoading = new ProgressDialog(activity);
        sLoading.setMessage(message);
        sLoading.setCancelable(cancelable);
        sLoading.setOnCancelListener(listener);
        sLoading.show();
    }

    public static void removeLoadingDialog() {
        if (sLoading != null) {
            if (sLoading.isShowing()) {
                sLoading.dismiss();
            }
            sLoading = null;
        }
    }

    /** Buttons of a helper dialog; subclasses override what they handle. */
    public static class DialogHelperListener {
        public void cancel() {
        }

        public void submit() {
        }

        public void submitOnly() {
        }
    }
}

// Stand-in for the maker's base-SDK login dialog helper: a shared loading dialog on the platform ProgressDialog, and
// title/content/one-or-two-button dialogs on the platform AlertDialog.
package com.didi.sdk.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogHelper {
    private static ProgressDialog sLoading;

    private final Activity mActivity;
    private String mTitle;
    private String mContent;
    private CommonDialog.ButtonType mButtonType = CommonDialog.ButtonType.TWO;
    private String mSubmitText;
    private DialogHelperListener mListener;
    private AlertDialog mDialog;

    public DialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void setIconType(CommonDialog.IconType iconType) {
    }

    public void setTitleContent(String title, String... content) {
        mTitle = title;
        mContent = content == null ? null : String.join("\n", content);
    }

    public void setButtonType(CommonDialog.ButtonType buttonType) {
        mButtonType = buttonType;
    }

    public void setSubmitBtnText(int resId) {
        mSubmitText = mActivity.getString(resId);
    }

    public void setSubmitBtnText(String text) {
        mSubmitText = text;
    }

    public void setListener(DialogHelperListener listener) {
        mListener = listener;
    }

    public void show() {
        final DialogHelperListener listener = mListener != null ? mListener : new DialogHelperListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(mTitle).setMessage(mContent);
        if (mButtonType == CommonDialog.ButtonType.ONE) {
            builder.setPositiveButton(mSubmitText != null ? mSubmitText : "OK", (d, w) -> listener.submitOnly());
        } else {
            builder.setPositiveButton(mSubmitText != null ? mSubmitText : "OK", (d, w) -> listener.submit());
            builder.setNegativeButton(android.R.string.cancel, (d, w) -> listener.cancel());
        }
        mDialog = builder.show();
    }

    public void cancel() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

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

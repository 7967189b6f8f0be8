/*
 * Wraps one progress dialog fragment per activity, creates it lazily and ignores show requests
 * while it is already added. Removing it drops the fragment, so the next show builds a new one.
 */
package com.garvilix.delta.workbench.widget;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.didi.sdk.view.dialog.ProgressDialogFragment;
import com.garvilix.delta.workbench.R;

/**
 * 进度条dialog
 */
public class LoadingDialog {

    private FragmentActivity mContext;
    private ProgressDialogFragment sProgressDialogFragment;

    public LoadingDialog(FragmentActivity context) {
        mContext = context;
    }

    public void showLoadingDialog(boolean canceledOnTouchOutside, String msg) {
        // Nothing is shown for a missing or finishing activity.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        if (sProgressDialogFragment == null) {
            sProgressDialogFragment = new ProgressDialogFragment();
        }

        //已经show了，不再次新建和show
        if (sProgressDialogFragment.isAdded()) {
            return;
        }
        try {
            // A null or empty message falls back to the default loading text. Exceptions from
            // showing, such as those thrown after the activity has saved its state, are only
            // logged.
            sProgressDialogFragment.setContent(TextUtils.isEmpty(msg) ? mContext.getString(R.string.default_loading_txt) : msg, canceledOnTouchOutside);
            sProgressDialogFragment.show(mContext.getSupportFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示loading dialog
     */
    public void showLoadingDialog(boolean canceledOnTouchOutside) {
        showLoadingDialog(canceledOnTouchOutside, null);
    }

    /**
     * 移除loading dialog
     */
    public void removeLoadingDialog() {
        try {
            if (sProgressDialogFragment != null) {
                // Allowing state loss avoids the exception that a normal dismiss throws after the
                // activity has saved its state.
                sProgressDialogFragment.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sProgressDialogFragment = null;
    }


}

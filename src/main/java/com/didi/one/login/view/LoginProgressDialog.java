/*
 * One shared ProgressDialogFragment is shown and dismissed through static calls, so a second
 * showDialog while it is added does nothing and keeps the first message. Dismissal happens only
 * while the fragment is both added and resumed.
 */
package com.didi.one.login.view;

import androidx.fragment.app.FragmentActivity;

public class LoginProgressDialog {
    private static ProgressDialogFragment sProgressDialogFragment = new ProgressDialogFragment();
    public static void showDialog(FragmentActivity fragmentActivity, String message, boolean cancelable) {
        if (fragmentActivity == null) {
            return;
        }
        if (!sProgressDialogFragment.isAdded()) {
            sProgressDialogFragment.setContent(message, cancelable);
            sProgressDialogFragment.show(fragmentActivity.getSupportFragmentManager(), null);
        }
    }

    public static void dismissProgressDialogFragmentSafely() {
        if (sProgressDialogFragment.isAdded() && sProgressDialogFragment.isResumed()) {
            sProgressDialogFragment.dismiss();
        }
    }
}

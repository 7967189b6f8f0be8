package com.didi.sdk.view.dialog;

/**
 * The base SDK's progress dialog: the same dialog as the login module's.
 */
public class ProgressDialogFragment extends com.didi.one.login.view.ProgressDialogFragment {

    /**
     * Hiding a dialog that was never shown does nothing (BaseActivity hides it on every destroy).
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}

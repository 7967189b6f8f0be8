package com.didi.sdk.view.dialog;

/**
 * The base SDK's progress dialog: the same dialog as the login module's.
 */
public class ProgressDialogFragment extends com.didi.one.login.view.ProgressDialogFragment {
}

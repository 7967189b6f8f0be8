/*
 * Wraps each screen's layout in a shared frame. The overridden setContentView(int) inflates the
 * base layout, puts the activity title in the toolbar and inflates the screen's layout into
 * layout_base_content. mToolbar stays null until that has run, so setToolbarVisibility needs it
 * first. The activity holds one progress dialog reference at a time, and showing a new dialog
 * dismisses the old one.
 */
package com.didi.sdk.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.didi.sdk.view.dialog.ProgressDialogFragment;

/**
 * Base of the picker screens: a toolbar with the screen's title above the content, error toasts and a progress
 * dialog.
 */
public abstract class AddressBaseActivity extends FragmentActivity {

    private TextView mToolbar = null;
    private ProgressDialogFragment mProgressDialog = null;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.one_address_activity_base);
        mToolbar = findViewById(R.id.text_toolbar_title);
        mToolbar.setText(getTitle());
        // Inflates into the container with attachToRoot true; only the int overload is wrapped, so
        // setContentView(View) bypasses the frame.
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.layout_base_content), true);
    }

    public void setToolbarVisibility(int visibility) {
        mToolbar.setVisibility(visibility);
    }

    /**
     * Fills the screen; savedInstanceState is null on a fresh start.
     */
    public abstract void loadContentView(Bundle savedInstanceState);

    public void showToastError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(boolean cancelable) {
        showProgressDialog(getString(R.string.one_address_waiting), cancelable);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // Dismisses any earlier dialog first, so two are never stacked and the field never drops a
        // dialog still on screen.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialogFragment();
        mProgressDialog.setContent(message, cancelable);
        mProgressDialog.show(getSupportFragmentManager(), "address_progress");
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            // Allowing state loss lets the dismissal run even after the activity's state has been
            // saved.
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }
}

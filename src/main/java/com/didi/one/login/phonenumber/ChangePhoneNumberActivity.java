/*
 * Hosts the phone-number change flow. On start it shows a notice dialog, and only after the user
 * confirms does it load ChangePhoneNumberFragment into the container and make the parent layout
 * visible. Fragments in the flow call back into it through the public helpers to show the voice,
 * change-confirm and success dialogs and to swap fragments. The success dialog ends the flow by
 * returning CHANGE_RESULT_CODE with the new number. canBackPress is shared state: the captcha
 * fragment clears it on attach and sets it again after a successful verification, so the back key
 * is ignored while the captcha step is showing.
 */
package com.didi.one.login.phonenumber;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.didi.one.login.location.Locator;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.address.R;
import com.didi.sdk.view.dialog.AlertController;
import com.didi.sdk.view.dialog.AlertDialogFragment;

public class ChangePhoneNumberActivity extends FragmentActivity {
    /**
     * Every dialog button and cancel handler sets this to VISIBLE, and each use is null-checked.
     */
    private ViewGroup mParentLayout;
    /**
     * Read from the launching intent in onCreate and read by the captcha fragment for the
     * coordinates it sends. It stays null when there is no intent or no such extra.
     */
    public Locator locator;
    /**
     * When false, onBackPressed does nothing. The captcha fragment sets it false on attach and
     * true again after a successful verification.
     */
    boolean canBackPress = true;
    /**
     * setResultBack passes this result code to setResult, so a caller must check for this value,
     * not RESULT_OK, to detect a change.
     */
    public static int CHANGE_RESULT_CODE = 1001;
    /**
     * onCreate reads the locator key from the intent, while setResultBack writes the phone-number
     * key and the changed flag into the result data.
     */
    public static String KEY_PHONE_NUMBER = "keyPhoneNumber";
    public static String KEY_LOCATOR = "keyLocator";
    public static String KEY_IS_CHANGED = "keyIsChanged";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_login_layout_a_change_phonenumber);
        Intent intent = getIntent();

        if (intent != null) {
            // getSerializableExtra returns null when the extra is missing, which leaves locator
            // null. The cast throws if the extra is some other Serializable type.
            locator = (Locator) intent.getSerializableExtra(KEY_LOCATOR);
        }

        mParentLayout = (ViewGroup) findViewById(R.id.layout_parent);
        // The dialog is shown before any fragment is added, so the first fragment only appears
        // after the user presses OK.
        showAlertDialog();
    }

    @Override
    public void onBackPressed() {
        if (canBackPress) {
            super.onBackPressed();
        }
    }

    /**
     * Cancelling this notice finishes the activity, so the user leaves without starting the
     * change. Pressing OK replaces the container content with ChangePhoneNumberFragment, reveals
     * the parent layout and dismisses the dialog.
     */
    public void showAlertDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setIcon(AlertController.IconType.INFO);
        builder.setMessage(formatPhoneWaringContent());
        builder.setCancelable(true);
        builder.setOnCancelListener(new AlertDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(AlertDialogFragment dialog) {
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.one_login_ok), new AlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(AlertDialogFragment dialog, View which) {
                replaceFragment(new ChangePhoneNumberFragment());
                if (mParentLayout != null) {
                    mParentLayout.setVisibility(View.VISIBLE);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Each call builds a new dialog and shows it with no tag, so repeated calls show separate
        // instances.
        builder.create().show(getSupportFragmentManager(), null);
    }

    /**
     * 展现提示信息
     */
    private SpannableStringBuilder formatPhoneWaringContent() {
        // Builds three lines, each prefixed with ". ". The first two end with a newline and the
        // last does not. The spans below color each leading dot with the prompt-dot color and the
        // text after it gray.
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append(". ").append(getString(R.string.one_login_alert_dialog_content1)).append("\n");
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(". ").append(getString(R.string.one_login_alert_dialog_content2)).append("\n");

        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append(". ").append(getString(R.string.one_login_alert_dialog_content3));

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(stringBuilder1).append(stringBuilder2).append(stringBuilder3);
        SpannableStringBuilder builder = new SpannableStringBuilder(stringBuilder.toString());

        // Offsets come from the builder lengths. For example, if content1 were "abc",
        // stringBuilder1 is ". abc" plus a newline (6 chars). The dot then takes [0,1), gray
        // covers [1,6), and the second dot starts at offset 6.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.one_login_color_update_phone_prompt_dot)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.one_login_color_gray)), 1, stringBuilder1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.one_login_color_update_phone_prompt_dot)), stringBuilder1.length(), stringBuilder1.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.one_login_color_gray)), stringBuilder1.length() + 1, stringBuilder1.length() + stringBuilder2.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The third dot sits at offset L1 + L2, and its gray run extends to the total length L1 +
        // L2 + L3.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.one_login_color_update_phone_prompt_dot)), stringBuilder1.length() + stringBuilder2.length(), stringBuilder1.length() + stringBuilder2.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.one_login_color_gray)), stringBuilder1.length() + stringBuilder2.length() + 1, stringBuilder1.length() + stringBuilder2.length() + stringBuilder3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    /**
     * Unlike showAlertDialog, cancelling this dialog only reveals the parent layout and keeps the
     * activity open. OK reveals the layout, dismisses the dialog, then calls submitClick with a
     * null View, so the listener must not use its argument.
     */
    public void showVoiceDialog(String msg, final View.OnClickListener submitClick) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setIcon(AlertController.IconType.INFO);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setOnCancelListener(new AlertDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(AlertDialogFragment dialog) {
                if (mParentLayout != null) {
                    mParentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        builder.setPositiveButton(getString(R.string.one_login_ok), new AlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(AlertDialogFragment dialog, View which) {
                if (mParentLayout != null) {
                    mParentLayout.setVisibility(View.VISIBLE);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }

                if (submitClick != null) {
                    submitClick.onClick(null);
                }
            }
        });
        builder.create().show(getSupportFragmentManager(), null);
    }

    /**
     * Cancel dismisses the dialog and finishes the activity. The continue button dismisses it and
     * calls changeClick with a null View. Dismissing by back or an outside touch only reveals the
     * parent layout and does not finish.
     */
    public void showChangeAlertDialog(String title, final View.OnClickListener changeClick) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setIcon(AlertController.IconType.INFO);
        builder.setMessage(title);
        builder.setCancelable(true);
        builder.setOnCancelListener(new AlertDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(AlertDialogFragment dialog) {
                if (mParentLayout != null) {
                    mParentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.one_login_str_cancel), new AlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(AlertDialogFragment dialog, View which) {
                if (mParentLayout != null) {
                    mParentLayout.setVisibility(View.VISIBLE);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.one_login_goon), new AlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(AlertDialogFragment dialog, View which) {
                if (mParentLayout != null) {
                    mParentLayout.setVisibility(View.VISIBLE);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }

                if (changeClick != null) {
                    changeClick.onClick(null);
                }
            }
        });

        builder.create().show(getSupportFragmentManager(), null);

    }

    /**
     * Both confirming and cancelling end in setResultBack, so the change result is returned
     * however the user leaves this dialog.
     */
    public void showSuccessDialog(String phoneNumber) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setIcon(AlertController.IconType.RIGHT);
        builder.setTitle(getString(R.string.one_login_change_phonenumber_successed));
        // The number fills the format argument of the string resource.
        builder.setMessage(getString(R.string.one_login_bind_phonenumber_is, phoneNumber));
        builder.setCancelable(true);
        builder.setOnCancelListener(new AlertDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(AlertDialogFragment dialog) {
                if (mParentLayout != null) {
                    mParentLayout.setVisibility(View.VISIBLE);
                }

                setResultBack();
            }
        });
        builder.setPositiveButton(getString(R.string.one_login_str_confirm), new AlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(AlertDialogFragment dialog, View which) {
                if (mParentLayout != null) {
                    mParentLayout.setVisibility(View.VISIBLE);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                setResultBack();
            }
        });

        builder.create().show(getSupportFragmentManager(), null);

    }

    /**
     * The result carries the changed flag and the number from PhoneUtils.getChangePhoneNumber, not
     * the phoneNumber shown in the success dialog; the activity then finishes.
     */
    private void setResultBack() {
        Intent data = new Intent();
        data.putExtra(KEY_IS_CHANGED, true);
        data.putExtra(KEY_PHONE_NUMBER, PhoneUtils.getChangePhoneNumber());
        setResult(CHANGE_RESULT_CODE, data);
        finish();
    }

    /**
     * All three fragment helpers silently skip when the activity is finishing or the manager is
     * destroyed. They commit with commitAllowingStateLoss, so a call made after state is saved
     * does not throw, but the change may be lost if the activity is recreated.
     */
    public void replaceFragment(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        if (getSupportFragmentManager() == null || getSupportFragmentManager().isDestroyed()) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.didi.lib.R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Adds on top of the current content and records the transaction on the back stack, so a back
     * press, when allowed, pops this fragment.
     */
    public void addFragment(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        if (getSupportFragmentManager() == null || getSupportFragmentManager().isDestroyed()) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(com.didi.lib.R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Removes the given instance without touching the back stack.
     */
    public void removeFragment(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        if (getSupportFragmentManager() == null || getSupportFragmentManager().isDestroyed()) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
    }
}

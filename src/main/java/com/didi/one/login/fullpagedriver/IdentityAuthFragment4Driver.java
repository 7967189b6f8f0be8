/*
 * Runs the full-page identity check for drivers, where the user enters a phone number and an ID
 * card number. auth() reads both fields, validates them with checkInvalid, stores them through
 * PhoneUtils and IDCard, then calls identityAuth4Driver. authResult handles the response: errno
 * -428 fetches a verification code and routes to the next screen through the hosting
 * FragmentSwitcher, and any other errno shows an error. One shared focus listener recolours the
 * underline view below whichever field is focused.
 */
package com.didi.one.login.fullpagedriver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.didi.one.login.CoreController;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.base.CodeBaseFragment;
import com.didi.one.login.base.IdentityAuthBaseFragment;
import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.util.IDCard;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;

public class IdentityAuthFragment4Driver extends IdentityAuthBaseFragment {

    /**
     * Underline below the phone field, recoloured by TextFocusChangeListener; mLine2 plays the
     * same role for the ID card field.
     */
    private View mLine1;
    private View mLine2;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.one_login_layout_f_verify_id_full_page_driver,container,false);
        initBaseView(root, R.id.actv_phone_number,R.id.tv_id_card,R.id.tv_verify);
        mLine1 = root.findViewById(com.didi.mi.R.id.line1);
        mLine2 = root.findViewById(R.id.line2);

        // One listener instance serves both fields and tells them apart by view id in
        // onFocusChange.
        TextFocusChangeListener textFocusChangeListener = new TextFocusChangeListener();
        mPhoneEditText.setOnFocusChangeListener(textFocusChangeListener);
        mIdCardEditText.setOnFocusChangeListener(textFocusChangeListener);

        ImageView back = (ImageView) root.findViewById(R.id.image_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when getActivity() would
                // not be usable, so back is only forwarded while the fragment is added.
                if(isAdded()){
                    getActivity().onBackPressed();
                }
            }
        });
        return root;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An optional "key_special_phone" argument pre-fills the phone field, and an empty or
        // missing value leaves the field blank.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String phone = bundle.getString("key_special_phone");
            if (!TextUtils.isEmpty(phone)) {
                mPhoneEditText.setText(phone);
            }
        }
        // Posting defers the cursor move until the view has processed the text set above, so the
        // cursor lands after the last character.
        mPhoneEditText.post(new Runnable() {
            @Override
            public void run() {
                //光标置于最后
                mPhoneEditText.setSelection(mPhoneEditText.length());
            }
        });
        // A pre-filled phone sends focus and the keyboard to the ID card field, so the user types
        // into the first empty field.
        if(mPhoneEditText.length()>0){//光标默认值
            mIdCardEditText.requestFocus();
            LoginHelper.showInputMethod(mContext, mIdCardEditText);
        }else{
            mPhoneEditText.requestFocus();
            LoginHelper.showInputMethod(mContext, mPhoneEditText);
        }
    }

    @Override
    protected void auth() {
        // Spaces anywhere are removed, not just at the ends, so "138 0013 8000" becomes an
        // 11-digit string before validation.
        String phone = mPhoneEditText.getText().toString().trim().replaceAll(" ","");
        String idCard = mIdCardEditText.getText().toString().trim().replace(" ", "");
        if (!checkInvalid(phone, idCard)) {// 输入结果非法
            return;
        }
        // Both values are stored before the request, so later screens can read the number and card
        // being verified.
        PhoneUtils.setNormalPhone(phone);
        IDCard.setTmpIdCard(idCard);
        identityAuth4Driver(phone, idCard);
    }

    @Override
    protected void authResult(ResponseInfo responseInfo) {
        // A null errno, or any errno other than -428, ends the flow here by closing the progress
        // dialog and showing the server's error text.
        if (responseInfo.getErrno() == null || Integer.valueOf(responseInfo.getErrno()) != -428) {
            LoginProgressDialog.dismissProgressDialogFragmentSafely();
            ToastHelper.showShortError(mContext, responseInfo.getError());
        }else{//直接取码
            CoreController.doFetchCode(mContext,
                    PhoneUtils.getECountryCode().getCountryCode(), GlobalizationController.getInstance().getLocCountry(), false, new CoreController.FetCodeCallback() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            // The dialog is closed before the isAdded check, so it is also closed
                            // when the fragment has already left its activity.
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            // A missing errno maps to -101, which no case matches, so it follows
                            // the default branch: go to the code screen and show any error text.
                            int errno = responseInfo.getErrno() == null ? -101 : Integer.valueOf(responseInfo.getErrno());
                            // The callback may run after the fragment is detached or inside an
                            // activity that cannot switch fragments, and then no navigation
                            // happens.
                            if (isAdded() && getActivity() instanceof FragmentSwitcher) {
                                FragmentSwitcher fragmentSwitcher = (FragmentSwitcher) getActivity();
                                switch (errno) {
                                    case -321:
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("key_code_verification_type",
                                                CodeBaseFragment.VerificationType.VERITY_IDENTITY_FOR_DRIVER);
                                        // Errno -321 opens the same screen as success but shows
                                        // the server message instead of the "sent" toast.
                                        fragmentSwitcher.transform(6, 1, bundle);
                                        if (!TextUtils.isEmpty(responseInfo.getError())) {
                                            ToastHelper.showShortInfo(mContext, responseInfo.getError());
                                        }
                                        break;
                                    case 0:
                                        ToastHelper.showShortCompleted(mContext, R.string.one_login_str_send_already);
                                        Bundle bundleSnapshot = new Bundle();
                                        bundleSnapshot.putSerializable("key_code_verification_type",
                                                CodeBaseFragment.VerificationType.VERITY_IDENTITY_FOR_DRIVER);
                                        fragmentSwitcher.transform(6, 1, bundleSnapshot);
                                        break;
                                    // If the server sends no text for 1002, a local voice-check
                                    // string is used so the next screen always receives a tip.
                                    case 1002://切换到语音验证
                                        if (TextUtils.isEmpty(responseInfo.getError())) {
                                            responseInfo.setError(getString(R.string.one_login_str_didi_voice_check));
                                        }
                                        Bundle bundleVoice = new Bundle();
                                        bundleVoice.putBoolean("key_show_voice", true);
                                        bundleVoice.putString("key_voice_tip", responseInfo.getError());
                                        bundleVoice.putSerializable("key_code_verification_type", CodeBaseFragment.VerificationType.VERITY_IDENTITY_FOR_DRIVER);
                                        fragmentSwitcher.transform(6, 1, bundleVoice);
                                        break;
                                    // Errno 1003 is the only case that goes to a different target
                                    // (5) and passes "key_next_state" = 1.
                                    case 1003:
                                        Bundle bundleInv = new Bundle();
                                        bundleInv.putInt("key_next_state", 1);
                                        bundleInv.putSerializable("key_code_verification_type", CodeBaseFragment.VerificationType.VERITY_IDENTITY_FOR_DRIVER);
                                        fragmentSwitcher.transform(6, 5, bundleInv);
                                        break;
                                    default:
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putSerializable("key_code_verification_type", CodeBaseFragment.VerificationType.VERITY_IDENTITY_FOR_DRIVER);
                                        fragmentSwitcher.transform(6, 1, bundle2);
                                        if (!TextUtils.isEmpty(responseInfo.getError())) {
                                            ToastHelper.showShortInfo(mContext, responseInfo.getError());
                                        }
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFail() {
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        }
                    });
        }
    }

    /**
     * Returns true only when the input may be sent. The checks run in order (empty phone, empty ID
     * card, phone format), so only the first problem is reported as a toast.
     */
    private boolean checkInvalid(String phone, String idCard) {
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_phone_empty);
            return false;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_identity_empty);
            return false;
        }
        // The phone must pass LoginHelper's format check and also be exactly 11 characters, so a
        // 10-digit number is rejected even if the format check accepts it.
        if (!LoginHelper.isRightPhoneNumber(phone)||phone.length()!=11) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_phone_idcard_error);
            return false;
        }
        return true;
    }

    private class TextFocusChangeListener implements View.OnFocusChangeListener {


        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A focused field's line takes the cursor colour and an unfocused one turns light
            // gray, and views with other ids are ignored.
            if(v.getId() == R.id.actv_phone_number){
                if(hasFocus){
                    mLine1.setBackgroundResource(R.color.one_login_color_text_cursor);
                }else{
                    mLine1.setBackgroundResource(R.color.one_login_color_light_s_gray);
                }
            }else if(v.getId() == R.id.tv_id_card){
                if(hasFocus){
                    mLine2.setBackgroundResource(R.color.one_login_color_text_cursor);
                }else{
                    mLine2.setBackgroundResource(R.color.one_login_color_light_s_gray);
                }
            }
        }
    }

}

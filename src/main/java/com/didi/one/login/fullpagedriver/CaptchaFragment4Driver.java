/*
 * Full-page driver screen for a picture captcha. It inflates its own layout and gives the image,
 * input and refresh view ids to the base fragment. It adds a back arrow that goes through the
 * activity's back handling and logs an event, and errors from the base fragment are also shown as
 * a short toast.
 */
package com.didi.one.login.fullpagedriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.didi.one.login.base.CaptchaBaseFragment;
import com.didi.one.login.utils.OmegaUtil;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;

public class CaptchaFragment4Driver extends CaptchaBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.one_login_layout_f_captcha_full_page_driver, container, false);
        initBaseView(v, R.id.captcha_image, R.id.captcha_input, R.id.tv_captcha_refresh);
        final ImageView mImageBack = v.findViewById(R.id.image_back);
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdded guards getActivity(), which returns null once the fragment is detached,
                // and keeps a late click from logging an event.
                if (isAdded()) {
                    getActivity().onBackPressed();
                    OmegaUtil.sendEvent("tone_d_x_fullcode_back_ck");
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCodeInputView.setFocus(1);
    }

    @Override
    protected void showError(String error) {
        super.showError(error);
        // The toast is shown in addition to whatever the base fragment does with the error, and it
        // uses the application context.
        ToastHelper.showShortError(getActivity().getApplicationContext(), error);
    }

    @Override
    protected void hideError() {
        super.hideError();
    }
}

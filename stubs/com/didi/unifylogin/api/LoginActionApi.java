// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.phonenumber.ChangePhoneNumberActivity;
import com.didi.unifylogin.listener.LoginListeners;

public class LoginActionApi implements ILoginActionApi {
    /**
     * Opens the module's card login screen, handing it the host's location; the guide's settings (no way back from
     * the login home, a jump offered) open the module's full-page login instead.
     */
    @Override
    public void go2Login(Context context) {
        Bundle args = null;
        LoginInitParam param = OneLoginFacade.sParam;
        if (param != null && param.locationListener != null) {
            args = new Bundle();
            args.putString("key_lat", String.valueOf(param.locationListener.getLat()));
            args.putString("key_lng", String.valueOf(param.locationListener.getLng()));
        }
        LoginConfigApi config = (LoginConfigApi) OneLoginFacade.getConfigApi();
        if (!config.homeCanBack && config.supportJump) {
            LoginFacade.go2LoginActivityForGuide(context, context.getPackageName(), args);
            return;
        }
        LoginFacade.go2LoginActivity(context, context.getPackageName(), args);
    }

    /** The module has no separate modify-password screen: the card login's set-password step serves it. */
    @Override
    public void go2ModifyPassword(Context context, LoginListeners.ModifyPasswordListener listener) {
        go2Login(context);
    }

    /**
     * Opens the module's change-phone screen (after its check) from a headless fragment of the caller, which hands
     * the screen's result, the new number, to the listener.
     */
    @Override
    public void go2ChangePhone(Context context, LoginListeners.SetCellListener listener) {
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            SetCellResult result = (SetCellResult) fm.findFragmentByTag(SetCellResult.TAG);
            if (result == null) {
                result = new SetCellResult();
                fm.beginTransaction().add(result, SetCellResult.TAG).commitNow();
            }
            result.listener = listener;
            LoginFacade.go2PhoneNumberActivity(result, 0, null);
        }
    }

    /** Receives the change-phone screen's result: code 1001, the new number under its phone key. */
    public static class SetCellResult extends Fragment {
        static final String TAG = "unifylogin.SetCellResult";
        LoginListeners.SetCellListener listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == ChangePhoneNumberActivity.CHANGE_RESULT_CODE && data != null && listener != null
                    && data.getBooleanExtra(ChangePhoneNumberActivity.KEY_IS_CHANGED, false)) {
                listener.onSuccess(data.getStringExtra(ChangePhoneNumberActivity.KEY_PHONE_NUMBER));
            }
        }
    }

    @Override
    public void loginOut(Context context) {
        LoginFacade.loginOut();
    }
}

// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.listener;

import android.app.Activity;

import com.didi.unifylogin.base.net.LoginEnvironment;

public class LoginListeners {
    public interface LoginListener {
        void onSuccess(Activity activity, String token);

        void onCancel();
    }

    public interface LocationListener {
        String getMapType();

        double getLat();

        double getLng();

        int getCityId();

        int getUtcOffset();
    }

    public interface NetModeListener {
        LoginEnvironment get();
    }

    public interface WebViewModel {
        Activity getActivity();

        String getUrl();
    }

    public interface WebViewListener {
        void callWebView(WebViewModel model);
    }

    public interface LogListener {
        void onLog(String message);
    }

    public interface ModifyPasswordListener {
        void onSuccess();
    }

    public interface SetCellListener {
        void onSuccess(String cell);
    }
}

// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.api;

import android.content.Context;

import com.didi.unifylogin.listener.LoginListeners;

public interface ILoginActionApi {
    void go2Login(Context context);

    void go2ModifyPassword(Context context, LoginListeners.ModifyPasswordListener listener);

    void go2ChangePhone(Context context, LoginListeners.SetCellListener listener);

    void loginOut(Context context);
}

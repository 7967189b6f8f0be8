// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.api;

import com.didi.one.login.LoginFacade;

/** Reads the module's LoginStore. */
public class LoginStoreApi implements ILoginStoreApi {
    @Override
    public boolean isLoginNow() {
        return LoginFacade.isLoginNow();
    }

    @Override
    public String getPhone() {
        return LoginFacade.getPhone();
    }

    @Override
    public String getToken() {
        return LoginFacade.getToken();
    }

    @Override
    public String getTemporaryToken() {
        return LoginFacade.getTmpToken();
    }

    @Override
    public String getUid() {
        return LoginFacade.getUid();
    }

    @Override
    public String getCountryCode() {
        return LoginFacade.getPhoneCountryCode();
    }
}

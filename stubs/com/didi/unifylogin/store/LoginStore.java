// Stand-in for the maker's unified-login SDK: its login store, handing on to the login module's LoginStore (one login state for the app).
package com.didi.unifylogin.store;

public class LoginStore {
    private static final LoginStore INSTANCE = new LoginStore();

    public static LoginStore getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return com.didi.one.login.store.LoginStore.getToken();
    }
}

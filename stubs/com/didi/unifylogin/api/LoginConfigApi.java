// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.api;

/** Holds the host's settings; the card login screens keep their own look and always let the user close them. */
public class LoginConfigApi implements ILoginConfigApi {
    int theme;
    boolean homeCanBack = true;
    boolean supportJump;

    @Override
    public void setTheme(int theme) {
        this.theme = theme;
    }

    @Override
    public void setHomeCanBack(boolean canBack) {
        homeCanBack = canBack;
    }

    @Override
    public void setSupportJump(boolean supportJump) {
        this.supportJump = supportJump;
    }
}

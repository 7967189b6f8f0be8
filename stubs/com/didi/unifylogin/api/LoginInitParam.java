// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.api;

import com.didi.unifylogin.listener.LoginListeners;

public class LoginInitParam {
    public final int appId;
    public LoginListeners.NetModeListener netModeListener;
    public LoginListeners.WebViewListener webViewListener;
    public int defCountryId;
    public LoginListeners.LocationListener locationListener;
    public LoginListeners.LogListener logListener;

    public LoginInitParam(int appId) {
        this.appId = appId;
    }
}

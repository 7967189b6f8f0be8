// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.api;

import android.app.Application;

public interface ILoginFacade {
    void init(Application application, LoginInitParam param);
}

// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.api;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.store.LoginListeners;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's login listeners become the module's own listeners. */
public class LoginFunctionApi implements ILoginFunctionApi {
    private final Map<com.didi.unifylogin.listener.LoginListeners.LoginListener, LoginListeners.LoginListener> mListeners =
            new ConcurrentHashMap<>();

    @Override
    public void addLoginListener(final com.didi.unifylogin.listener.LoginListeners.LoginListener listener) {
        if (listener == null || mListeners.containsKey(listener)) {
            return;
        }
        LoginListeners.LoginListener bridge = new LoginListeners.LoginListener() {
            @Override
            public void onFail() {
                listener.onCancel();
            }

            @Override
            public void onSucc() {
                listener.onSuccess(null, LoginFacade.getToken());
            }
        };
        mListeners.put(listener, bridge);
        LoginFacade.addLoginListener(bridge);
    }

    /** Tells the host's listeners that the login was closed without signing in. */
    void onCancel() {
        for (com.didi.unifylogin.listener.LoginListeners.LoginListener listener : mListeners.keySet()) {
            listener.onCancel();
        }
    }

    @Override
    public void removeLoginListener(com.didi.unifylogin.listener.LoginListeners.LoginListener listener) {
        LoginListeners.LoginListener bridge = listener == null ? null : mListeners.remove(listener);
        if (bridge != null) {
            LoginFacade.removeLoginListener(bridge);
        }
    }
}

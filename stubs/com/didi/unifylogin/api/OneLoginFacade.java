// Stand-in for the maker's unified-login SDK: hands on to the login module in com.didi.one.login (its card login
// screens, LoginStore and listeners), so that one login state serves the whole app.
package com.didi.unifylogin.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.card.view.activity.CardLoginActivity;
import com.didi.one.login.fullpage.FullPageLoginActivity;
import com.didi.one.login.net.DevModeListener;
import com.didi.one.login.webview.WebViewListenerHolder;
import com.didi.unifylogin.base.net.LoginEnvironment;
import com.didi.unifylogin.listener.LoginListeners;

public class OneLoginFacade {
    private static final LoginActionApi ACTION = new LoginActionApi();
    private static final LoginConfigApi CONFIG = new LoginConfigApi();
    private static final LoginFunctionApi FUNCTION = new LoginFunctionApi();
    private static final LoginStoreApi STORE = new LoginStoreApi();

    static LoginInitParam sParam;
    private static Application sWatched;

    public static void init(Application application, final LoginInitParam param) {
        sParam = param;
        LoginFacade.init(application);
        if (sWatched != application) {
            sWatched = application;
            application.registerActivityLifecycleCallbacks(new CardLoginWatcher());
        }
        if (param.netModeListener != null) {
            LoginFacade.setDevModeListener(() -> {
                LoginEnvironment env = param.netModeListener.get();
                return env == LoginEnvironment.DEBUG ? DevModeListener.LoginEnvironment.Debug
                        : env == LoginEnvironment.PRE_RELEASE ? DevModeListener.LoginEnvironment.PreRelease
                        : DevModeListener.LoginEnvironment.Release;
            });
        }
        if (param.webViewListener != null) {
            WebViewListenerHolder.setListener(model -> param.webViewListener.callWebView(
                    new LoginListeners.WebViewModel() {
                        @Override
                        public android.app.Activity getActivity() {
                            return model.getActivity();
                        }

                        @Override
                        public String getUrl() {
                            return model.getUrl();
                        }
                    }));
        }
    }

    public static ILoginActionApi getAction() {
        return ACTION;
    }

    public static ILoginConfigApi getConfigApi() {
        return CONFIG;
    }

    public static ILoginFunctionApi getFunction() {
        return FUNCTION;
    }

    public static ILoginStoreApi getStore() {
        return STORE;
    }

    /** A card or full-page login closed without a login is a cancel for the host's listeners. */
    private static class CardLoginWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityDestroyed(Activity activity) {
            if ((activity instanceof CardLoginActivity || activity instanceof FullPageLoginActivity) && activity.isFinishing() && !LoginFacade.isLoginNow()) {
                FUNCTION.onCancel();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}

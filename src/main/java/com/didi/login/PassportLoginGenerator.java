/*
 * Connects the app's LoginFacadeGenerator contract to the OneLoginFacade login SDK, and is exposed
 * as a service provider. init hands the SDK an environment chosen from the server mode, a router
 * for its web pages, a default country, live location data and a log sink, then sets the login
 * theme. It must run before the other methods use the facade's config, action, store and function
 * APIs. The only state kept here is mLoginListener, shared by login and removeLoginListener.
 * Account queries such as token, uid and phone read straight from the SDK store.
 */
package com.didi.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

import com.didi.drouter.api.DRouter;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.api.LoginCountryEnum;
import com.didi.unifylogin.api.LoginInitParam;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.base.net.LoginEnvironment;
import com.didi.unifylogin.listener.LoginListeners;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.EnvSet;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.ServiceConfig;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.login.LoginCallback;
import com.garvilix.delta.workbench.login.LoginFacadeGenerator;
import com.garvilix.delta.workbench.storage.LocationStore;

/**
 * LoginGenerator
 */
@ServiceProvider(LoginFacadeGenerator.class)
public class PassportLoginGenerator implements LoginFacadeGenerator {
    public static final int PASSPORT_APP_ID = 40028;

    /**
     * Static, so every instance shares it. It receives the SDK's log messages forwarded from init.
     */
    private static Logger mLogger = LoggerFactory.getLogger("LoginHelper");

    /**
     * Null until the first login, and set back to null by removeLoginListener().
     */
    private LoginListener mLoginListener = null;

    @Override
    public void init(Application applicationContext) {
        LoginInitParam loginInitParam = new LoginInitParam(PASSPORT_APP_ID);
        // Called by the SDK to choose its backend. For example, server mode 2 gives PRE_RELEASE, 3
        // or 4 give DEBUG, and any other value, such as 1 or 0, gives RELEASE.
        loginInitParam.netModeListener = () -> {
            switch (EnvSet.getInstance().getServerMode()) {
                case 2:
                    return LoginEnvironment.PRE_RELEASE;
                case 3:
                case 4:
                    return LoginEnvironment.DEBUG;
                default:
                    return LoginEnvironment.RELEASE;
            }
        };
        // Routes SDK-requested web pages through DRouter. If the model carries no activity,
        // nothing is opened.
        loginInitParam.webViewListener = (webViewModel) -> {
            Activity activity = webViewModel.getActivity();
            if (activity != null) {
                DRouter.build(webViewModel.getUrl()).start(activity);
            }
        };
        loginInitParam.defCountryId = LoginCountryEnum.CHAIN.getCountryId();
        loginInitParam.locationListener = new LoginListeners.LocationListener() {
            @Override
            public String getMapType() {
                return ServiceConfig.getMapVendor().toString();
            }

            @Override
            public double getLat() {
                return LocationController.getInstance().getLat();
            }

            @Override
            public double getLng() {
                return LocationController.getInstance().getLng();
            }

            @Override
            public int getCityId() {
                return LocationStore.getCityId();
            }

            @Override
            public int getUtcOffset() {
                // A fixed value is returned here, with no offset worked out from the device.
                return -1;
            }
        };
        loginInitParam.logListener = (message) -> mLogger.infoEvent(message);

        OneLoginFacade.init(applicationContext, loginInitParam);

        // Runs after OneLoginFacade.init, so the theme lands on the facade set up above.
        OneLoginFacade.getConfigApi().setTheme(R.style.DIYLoginStyle);
    }

    /**
     * Both flags are written on every call because the config API keeps whatever the last caller
     * set. Leaving one out would inherit the guide flow's values.
     */
    public void startLogin(Context context) {
        OneLoginFacade.getConfigApi().setHomeCanBack(true);
        OneLoginFacade.getConfigApi().setSupportJump(false);
        OneLoginFacade.getAction().go2Login(context);
    }

    /**
     * Guide variant with the opposite flags: no back navigation from the home page, but jumping is
     * allowed.
     */
    public void startLoginForGuide(Context context) {
        OneLoginFacade.getConfigApi().setHomeCanBack(false);
        OneLoginFacade.getConfigApi().setSupportJump(true);
        OneLoginFacade.getAction().go2Login(context);
    }

    public void passwordSetting(@NonNull Context context, LoginListeners.ModifyPasswordListener listener) {
        OneLoginFacade.getAction().go2ModifyPassword(context, listener);
    }

    public void go2ChangePhone(Context context, LoginListeners.SetCellListener setCellListener) {
        OneLoginFacade.getAction().go2ChangePhone(context, setCellListener);
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        // The listener is built once. Until removeLoginListener() clears it, later calls
        // re-register that same instance, which then reports to the new callback.
        if (null == mLoginListener) {
            mLoginListener = new LoginListener(callback);
        } else {
            mLoginListener.callback = callback;
        }
        // The listener is registered on every call because it unregisters itself after each
        // success or cancel.
        addLoginListener(mLoginListener);
        OneLoginFacade.getAction().go2Login(activity);
    }

    @Override
    public void onTerminal() {
    }

    @Override
    public void removeLoginListener() {
        removeLoginListener(mLoginListener);
        // Clearing the field makes the next login() build a fresh listener rather than reuse the
        // removed one.
        mLoginListener = null;
    }

    public void addLoginListener(LoginListeners.LoginListener loginListener) {
        OneLoginFacade.getFunction().addLoginListener(loginListener);
    }

    public void removeLoginListener(LoginListeners.LoginListener loginListener) {
        OneLoginFacade.getFunction().removeLoginListener(loginListener);
    }

    @Override
    public boolean isLoginNow() {
        return OneLoginFacade.getStore().isLoginNow();
    }

    public void logout(Context context) {
        OneLoginFacade.getAction().loginOut(context);
    }

    @Override
    public void logout(boolean isLocalLogout) {
        // The currently tracked activity is preferred. If none is tracked, the application context
        // is used instead.
        ContextWrapper cb = ActivityLifecycleManager.getInstance().getCurrentActivity();
        logout((cb == null) ? BaseApplication.getAppContext() : cb);
    }

    @Override
    public String getPhone() {
        return OneLoginFacade.getStore().getPhone();
    }

    @Override
    public String getToken() {
        // If the stored token is empty, the temporary token is returned instead, so a caller may
        // receive either kind.
        String token = OneLoginFacade.getStore().getToken();
        if (TextUtil.isEmpty(token)) {
            token = OneLoginFacade.getStore().getTemporaryToken();
        }
        return token;
    }

    @Override
    public String getUid() {
        return OneLoginFacade.getStore().getUid();
    }

    @Override
    public String getCountryCode() {
        return OneLoginFacade.getStore().getCountryCode();
    }

    @Override
    public String getSSOToken() {
        return "";
    }

    /**
     * Inner class that bridges one login attempt to the caller's LoginCallback. The callback field
     * is reassigned by login() when the instance is reused.
     */
    class LoginListener implements LoginListeners.LoginListener {
        LoginCallback callback;

        LoginListener(LoginCallback callback1) {
            callback = callback1;
        }

        @Override
        public void onSuccess(Activity activity, String param) {
            // A null callback is skipped, but the listener still unregisters itself. Each
            // registration therefore reports at most one outcome.
            if (null != callback) callback.onLoginSuccess();
            OneLoginFacade.getFunction().removeLoginListener(this);
        }

        @Override
        public void onCancel() {
            // Cancellation is reported to the caller as a failed login.
            if (null != callback) callback.onLoginFailed();
            OneLoginFacade.getFunction().removeLoginListener(this);
        }
    }
}

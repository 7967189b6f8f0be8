/*
 * Static front for login that forwards each call to a LoginFacadeGenerator implementation found
 * through ServiceLoader and held by a single shared instance. Token, uid, phone and login-state
 * queries pass straight through. login keeps the caller's callback in that shared instance and
 * wraps it, so a success is broadcast locally before the caller hears of it. logout runs a fixed
 * teardown sequence and then restarts the app at the splash screen. removeListeners detaches the
 * stored callback so a pending login result is dropped.
 */
package com.garvilix.delta.workbench.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.sdk.util.SingletonHolder;
import com.didichuxing.foundation.spi.ServiceLoader;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.app.SplashActivity;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.push.PushHelper;
import com.garvilix.delta.workbench.service.ForegroundLauncher;
import com.garvilix.delta.workbench.storage.GlobalPreferences;
import com.garvilix.delta.workbench.thanos.ThanosFacade;

public class LoginFacade {
    /**
     * Implementation chosen by ServiceLoader when the singleton is built; every static method here
     * depends on it.
     */
    private LoginFacadeGenerator facade;
    /**
     * Holds at most one caller callback; each call to login replaces it and removeListeners clears
     * it.
     */
    private LoginCallback loginCallback;

    /**
     * SingletonHolder creates the instance even though the constructor is private, so there is one
     * facade for the whole process.
     */
    private static LoginFacade sInstance =
            SingletonHolder.getInstance(LoginFacade.class);

    private LoginFacade() {
        facade = ServiceLoader.load(LoginFacadeGenerator.class).get();
    }

    /**
     * Call this once with the Application before any other method, so the implementation is set up
     * before it is used.
     */
    public static void init(Application application) {
        sInstance.facade.init(application);
    }

    public static String getToken() {
        return sInstance.facade.getToken();
    }

    public static String getSSOToken() {
        return sInstance.facade.getSSOToken();
    }

    public static String getPhone() {
        return sInstance.facade.getPhone();
    }

    public static String getUid() {
        return sInstance.facade.getUid();
    }

    public static boolean isLoginNow() {
        return sInstance.facade.isLoginNow();
    }

    public static String getCountryCode() {
        return sInstance.facade.getCountryCode();
    }

    /**
     * The order is: end the session in the implementation, clear GlobalPreferences, notify
     * ThanosFacade, then stop background work. Only after that is the UI reset and the broadcast
     * sent, so listeners never see stale stored state.
     */
    public static void logout(boolean kickoff) {
        Context appContext = BaseApplication.getAppContext();
        sInstance.facade.logout(kickoff);
        GlobalPreferences.getInstance().clear();
        ThanosFacade.onLogout(appContext);
        onTerminal();
        // The start comes from the application context rather than an Activity, so NEW_TASK is
        // required; CLEAR_TASK wipes the existing back stack and the splash screen becomes the
        // only screen.
        Intent intent = new Intent(appContext,SplashActivity.class);
        intent.putExtra("p_splash", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
        //发送重新登录广播
        Intent loginIntent = new Intent(kickoff ? "ACTION_ACCOUNT_KICK_OFF" : "ACTION_ACCOUNT_LOGOUT");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(loginIntent);
    }

    /**
     * Stops location, push and the foreground service. It is public so it can be called on its
     * own, and logout calls it too.
     */
    public static void onTerminal() {
        LocationController.getInstance().stopLocate();
        PushHelper.stop();
        ForegroundLauncher.stopForeground(BaseApplication.getAppContext());
    }

    public static void login(Activity activity, LoginCallback loginCallback) {
        if (sInstance.loginCallback != null) {
            sInstance.loginCallback = null;
        }
        sInstance.loginCallback = loginCallback;
        // The wrapper reads sInstance.loginCallback when the result arrives, not when login is
        // called. A later login or removeListeners therefore changes who gets the result, or drops
        // it.
        sInstance.facade.login(activity, new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                //发送登录广播
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
                        .sendBroadcast(new Intent("ACTION_ACCOUNT_LOGIN"));
                // The login broadcast goes out even when no callback is stored; failures send no
                // broadcast.
                LoginCallback callback = sInstance.loginCallback;
                if (callback != null) {
                    callback.onLoginSuccess();
                }
            }

            @Override
            public void onLoginFailed() {
                LoginCallback callback = sInstance.loginCallback;
                if (callback != null) {
                    callback.onLoginFailed();
                }
            }
        });
    }

    public static void exchangeTicket(String lanJingTicket, boolean showErrorToast, OnExchangeTicketListener listener) {
        // A null or empty ticket returns at once, and the listener is never called in that case.
        if (TextUtils.isEmpty(lanJingTicket)) {
            return;
        }
        sInstance.facade.exchangeTicket(lanJingTicket, showErrorToast, listener);
    }

    /**
     * Clears both the facade's stored callback and any listener held by the implementation.
     */
    public static void removeListeners() {
        sInstance.loginCallback = null;
        sInstance.facade.removeLoginListener();
    }

    public interface OnExchangeTicketListener {
        void onSuccess();

        void onFailed();
    }

}

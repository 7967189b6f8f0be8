/*
 * Presenter for the login screen: it holds the screen's state flags (status, previous status,
 * voice-dial and auto-login-by-password choices) and hooks an inner lifecycle delegate into the
 * view. When the activity is created, the delegate loads the saved phone and country code, starts
 * the sound engine, and copies location and extras from the launching intent into LoginStore and
 * CoreController. On destroy it stops the sound engine and unregisters itself. User type, GW and
 * skip values are read straight from LoginStore rather than cached.
 */
package com.didi.one.login.card.presenters;

import android.app.Activity;
import android.content.Intent;

import com.didi.one.login.AvailableState;
import com.didi.one.login.CoreController;
import com.didi.one.login.card.app.IActivityLifeCycle;
import com.didi.one.login.card.model.LoginModel;
import com.didi.one.login.card.model.ability.ILoginModel;
import com.didi.one.login.card.presenters.ability.ILoginPresenter;
import com.didi.one.login.card.view.ILoginView;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.LoginSoundEngine;
import com.didi.one.login.util.PhoneUtils;

public class LoginPresenter implements ILoginPresenter{

    public static final String TAG = "LoginActivity";
    public static final int FETCH_TOKEN_R = 2015;
    public static final String KEY_VOICE_DIAL_CONTENT = "key_voice_dial_content";
    public static final String KEY_AUTO_LOGIN_BY_PW = "key_auto_login_by_pw";
    public static final String KEY_SHOW_VOICE_DIAL = "key_show_voice_dial";

    protected ILoginModel mLoginModel;
    protected ILoginView mLoginView;
    protected IActivityLifeCycle mActivityDelegate;

    /**
     * Starts at 2 until setStatus changes it; this class only stores the value and returns it.
     */
    private int mStat = 2;

    private boolean mShowVoiceDial = false;

    private boolean mAutoLoginByPW = false;

    private int mPreMainStat;

    private String mVoiceDialContent;

    public static String TAXI_SERVICE_TERM_WEB_URL = "http://static.diditaxi.com.cn/webapp/pages/didi-service-items.html";

    public static final int LOGIN = 2006;
    public static final int TAKE_CODE = 2014;
    public static final int AUTO_LOGIN = 2010;
    public static final int AUTO_LOGIN_RESULT = 2011;
    public static final int AUTO_LOGIN_TIP = 2012;

    public static final String KEY_BUNDLE = "key_bundle";
    public static final String KEY_lAT = "key_lat";
    public static final String KEY_LNG = "key_lng";
    public static final String KEY_PRE_MAINSTAT = "key_pre_mainstat";
    public static final String KEY_PRE_SCDSTAT = "key_pre_scdstat";
    public static final String GW_ENABLE = "2";
    public static final String SKIP_ENABLE = "1";

    public static final int SMS_TYPE_0 = 0;
    public static final int SMS_TYPE_1 = 1;

    /**
     * The model and delegate are created before init, so the delegate handed to the view is never
     * null; the view must accept registration while the presenter is still being constructed.
     */
    public LoginPresenter(ILoginView view) {
        mLoginView = view;
        mLoginModel = new LoginModel();
        mActivityDelegate = new LoginActivityDelegate();
        init();
    }

    private void init() {
        mLoginView.registerActivityLifeCycle(mActivityDelegate);
    }

    @Override
    public int getStatus() {
        return mStat;
    }

    @Override
    public void setStatus(int stat) {
        this.mStat = stat;
    }

    @Override
    public int getPreMainStatus() {
        return mPreMainStat;
    }

    @Override
    public void setPreMainStatus(int preMainStat) {
        mPreMainStat = preMainStat;
    }

    @Override
    public String getUserType() {
        return LoginStore.getUserType();
    }

    @Override
    public String getGW() {
        return LoginStore.getGW();
    }

    @Override
    public String getSkip() {
        return LoginStore.getSkip();
    }

    @Override
    public void setShowVoiceDial(boolean showVoiceDial, String content) {
        mShowVoiceDial = showVoiceDial;
        mVoiceDialContent = content;
    }

    @Override
    public boolean getShowVoiceDial() {
        return mShowVoiceDial;
    }

    @Override
    public String getShowVoiceContent() {
        return mVoiceDialContent;
    }

    @Override
    public void setAutoLoginByPW(boolean isAuto) {
        mAutoLoginByPW = isAuto;
    }

    @Override
    public boolean getAutoLoginByPW() {
        return mAutoLoginByPW;
    }

    /**
     * Filled from the launching intent in handleLoginIntent; null until the activity is created,
     * or when the intent lacks these extras.
     */
    private String mLat;
    private String mLng;

    public String getLat() {
        return mLat;
    }

    public String getLng() {
        return mLng;
    }

    class LoginActivityDelegate implements IActivityLifeCycle {

        @Override
        public void onCreate(Activity activity) {
            activate(activity);
        }

        /**
         * Order matters: the phone and country code are loaded first and China is forced when
         * American accounts are unavailable. Only then is the first phone matching the resulting
         * country code normalized and set.
         */
        private void activate(Activity activity) {
            PhoneUtils.updatePhoneFromSPF(activity);
            PhoneUtils.updateCountryCodeFromStore();
            if (!AvailableState.isAmericanAccountAvailable()) {
                PhoneUtils.forceSwitchToChina();
            }
            PhoneUtils.setNormalPhone(PhoneUtils.toNormalPhone(PhoneUtils.getMatchedFirstPhone(PhoneUtils.getECountryCode())));

            // Started with the application context rather than the activity, and stopped again in
            // onDestroy.
            LoginSoundEngine.getInstance().onStart(activity.getApplicationContext());
            handleLoginIntent(activity);
        }

        /**
         * Location is kept in fields and also persisted under lat and lng, and the whole extras
         * Bundle is handed to CoreController.
         */
        private void handleLoginIntent(Activity activity) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                mLat = intent.getStringExtra(KEY_lAT);
                mLng = intent.getStringExtra(KEY_LNG);
                LoginStore.getInstance().putAndSave(activity, "lat", mLat);
                LoginStore.getInstance().putAndSave(activity, "lng", mLng);
                CoreController.setBundle(intent.getExtras());
            }
        }

        @Override
        public void onStart(Activity activity) {

        }

        @Override
        public void onResume(Activity activity) {

        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onStop(Activity activity) {

        }

        /**
         * Releases the sound engine started in activate and asks the view to detach this delegate.
         */
        @Override
        public void onDestroy(Activity activity) {
            LoginSoundEngine.getInstance().onDestroy();
            mLoginView.unregisterActivityLifeCycle(mActivityDelegate);
        }
    }

}

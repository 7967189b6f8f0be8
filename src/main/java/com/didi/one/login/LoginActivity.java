/*
 * Hosts the login dialog. onCreate settles the phone and country code, saves the intent's
 * coordinates and extras to LoginStore and CoreController, then picks the first screen. transform
 * swaps the single fragment container between the password, code and captcha fragments, updating
 * the title, the back and cancel buttons and OmegaSDK events. Fragments pass state back through
 * setPreStat, setShowVoiceDial and setAutoLoginByPW, which the next fragment built by transform
 * reads. The title listener maps cancel and back taps to closing the screen or stepping back to
 * STATE_PASSWORD_ONE.
 */
package com.didi.one.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.LoginSoundEngine;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.address.R;
import com.didichuxing.omega.sdk.init.OmegaSDK;

public class LoginActivity extends FragmentActivity implements FragmentSwitcher {
	public static final String TAG = "LoginActivity";
	public static final int LOGIN = 2006;
	public static final int TAKE_CODE = 2014;
	public static final int AUTO_LOGIN = 2010;
	public static final int AUTO_LOGIN_RESULT = 2011;
	public static final int AUTO_LOGIN_TIP = 2012;
	public static final int FETCH_TOKEN_R = 2015;

	public static final String KEY_LNG = "key_lng";
	public static final String KEY_PRE_MAINSTAT = "key_pre_mainstat";
	public static final String KEY_PRE_SCDSTAT = "key_pre_scdstat";
	public static final String KEY_BUNDLE = "key_bundle";
	public static final String KEY_lAT = "key_lat";

	public static final int SMS_TYPE_0 = 0;
	public static final int SMS_TYPE_1 = 1;

	/**
	 * Flag values compared against LoginStore. GW "2" opens the password-two screen with main
	 * state STATE_CODE. Skip "1" keeps cancel visible on the set-password screen, and a pop of "1"
	 * sends CoreController's success there.
	 */
	public static final String GW_ENABLE = "2";
	public static final String SKIP_ENABLE = "1";

	public static final String KEY_SHOW_VOICE_DIAL = "key_show_voice_dial";
	public static final String KEY_VOICE_DIAL_CONTENT = "key_voice_dial_content";
    public static final String KEY_AUTO_LOGIN_BY_PW = "key_auto_login_by_pw";

	public static String TAXI_SERVICE_TERM_WEB_URL = "http://static.example/webapp/pages/service-items.html";

	private LoginFragment mLoginFragment;

    private CodeFragment mCodeFragment;

	/**
	 * Current screen state: each transform call writes it, and the title listener and onKeyDown
	 * read it.
	 */
	private int mStat = STATE_PASSWORD_ONE;

	private TextView mTitleBar;

	private ImageView mTitleCancelBtn;

	private ImageView mBackBtn;

	private TextView mPopErr;

	/**
	 * The screen the captcha was opened from, passed to CaptchaFragment as KEY_PRE_MAINSTAT and
	 * KEY_PRE_SCDSTAT. setPreStat must run before transform(STATE_CAPTCHA, ...).
	 */
	private int mPreMainStat;
	private int mPreScdStat;

	/**
	 * One-shot option for the next code screen: getCodeFragment reads it, then clears it.
	 */
	private boolean mShowVoiceDial = false;
	private String mVoiceDialContent;
    private boolean mAutoLoginByPW = false;



	/**
	 * Handles both title buttons. Cancel always finishes the activity, then logs a close event
	 * chosen by the current state and user type. Back acts only on the code and password-two
	 * screens.
	 */
	class TitleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (R.id.login_cancel_btn == v.getId()) {
				finish();
				switch (mStat) {
				case STATE_CODE:

                    // User type "0" and every other value log separate event names.
                    if ("0".equals(LoginStore.getUserType())) {
                        OmegaSDK.trackEvent("tone_p_x_code_close_ck");
                    } else {
                        OmegaSDK.trackEvent("tone_p_x_reliefcode_close_ck");
                    }

					break;
				case STATE_PASSWORD_ONE:

                    OmegaSDK.trackEvent("tone_p_x_login_close_ck");

					break;
				case STATE_PASSWORD_TWO:

                    OmegaSDK.trackEvent("tone_p_x_pswd_close_ck");

					break;
				case STATE_PASSWORD_THREE:

                    if ("0".equals(LoginStore.getUserType())) {
                        OmegaSDK.trackEvent("tone_p_x_psptset_close_ck");
					} else {
                        OmegaSDK.trackEvent("tone_p_x_reliefpsptset_close_ck");
                    }

					break;

				default:
					break;
				}
			} else if (R.id.login_title_back == v.getId()) {
				// From the code screen or password-two, back leads to password-one with main state
				// 0; in other states it does nothing.
				switch (mStat) {
				case STATE_CODE:
					transform(STATE_PASSWORD_ONE, 0);

                    if ("0".equals(LoginStore.getUserType())) {

                        OmegaSDK.trackEvent("tone_p_x_code_back_ck");

					} else {
                        OmegaSDK.trackEvent("tone_p_x_reliefcode_back_ck");
                    }

					break;
				case STATE_PASSWORD_ONE:
					break;
				case STATE_PASSWORD_TWO:
					transform(STATE_PASSWORD_ONE, 0);

					break;
				case STATE_PASSWORD_THREE:

					break;

				default:
					break;
				}
			}
		}

	};


    private boolean isAmericanAccountAvailable = false;
    private boolean isInAmerican = false;

	/**
	 * Order matters here. The stored country code is loaded before the China switch and before the
	 * first matching phone is normalized. initData must run before initView, because
	 * transformWithGW builds the first fragment from the saved coordinates and extras.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        isAmericanAccountAvailable = AvailableState.isAmericanAccountAvailable();
        Log.i(TAG, "[American Account state]" + String.valueOf(isAmericanAccountAvailable));
        isInAmerican = AvailableState.isInAmerican();
        Log.i(TAG, "[Is In American state]" + String.valueOf(isInAmerican));

        PhoneUtils.updatePhoneFromSPF(this);
        PhoneUtils.updateCountryCodeFromStore();
        // Without the American account, the country code is forced to China whatever was stored.
        if (!isAmericanAccountAvailable) {
            PhoneUtils.forceSwitchToChina();
        }

        PhoneUtils.setNormalPhone(PhoneUtils.toNormalPhone(PhoneUtils.getMatchedFirstPhone(PhoneUtils.getECountryCode())));

		LoginSoundEngine.getInstance().onStart(getApplicationContext());
        setContentView(R.layout.one_login_layout_a_login_dialog);

		initData();
		initView();

        OmegaSDK.trackEvent("tone_p_x_account_login_sw");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Build.VERSION.SDK is the API level as a string. Above 5, the back key is consumed on the
		// set-password screen, so that screen cannot be left with back.
		if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && mStat == STATE_PASSWORD_THREE) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void transform(int stat, int mainStat) {
		// Skips the change once the activity is finishing. commitAllowingStateLoss below lets a
		// commit go through even after state has been saved.
		if (isFinishing()) {
			return;
		}
		try {
			mStat = stat;
			// Cancel is shown by default; only the set-password case may hide it again.
			mTitleCancelBtn.setVisibility(View.VISIBLE);
			switch (stat) {
			case STATE_CODE:

				mBackBtn.setVisibility(View.VISIBLE);
				mTitleBar.setText(getString(R.string.one_login_str_input_code));
				getSupportFragmentManager().beginTransaction()
                        .replace(R.id.login_fragment_container, getCodeFragment()).commitAllowingStateLoss();
				break;
			case STATE_PASSWORD_ONE:
			case STATE_PASSWORD_TWO:
			case STATE_PASSWORD_THREE:
				// All three password states share a freshly built LoginFragment, which receives
				// mainStat as "main_stat"; only the title and events differ per state.
				getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, getLoginFragment(mainStat)).commitAllowingStateLoss();
				switch (stat) {
				case STATE_PASSWORD_ONE:

					mTitleBar.setText(getString(R.string.one_login_str_login));
					mBackBtn.setVisibility(View.INVISIBLE);
					break;
				case STATE_PASSWORD_TWO:

					mTitleBar.setText(getString(R.string.one_login_str_input_password));
					mBackBtn.setVisibility(View.INVISIBLE);

                    OmegaSDK.trackEvent("tone_p_x_account_pswd_sw");

					break;
				case STATE_PASSWORD_THREE:
					mTitleBar.setText(getString(R.string.one_login_str_set_password));
					mBackBtn.setVisibility(View.INVISIBLE);
					
					if (SKIP_ENABLE.equals(LoginStore.getSkip())) {
						mTitleCancelBtn.setVisibility(View.VISIBLE);
					} else {
						mTitleCancelBtn.setVisibility(View.INVISIBLE);
					}

                    if ("0".equals(LoginStore.getUserType())) {

                        OmegaSDK.trackEvent("tone_p_x_code_psptset_sw");

					} else {

                        OmegaSDK.trackEvent("tone_p_x_reliefcode_psptset_sw");

                    }
					break;
				default:
					break;
				}

				break;

			// Hides any shown error pop and opens the captcha with the states saved by setPreStat.
			case STATE_CAPTCHA:
				mBackBtn.setVisibility(View.INVISIBLE);
				mTitleBar.setText(getString(R.string.one_login_str_input_photo_code));
				mBackBtn.setVisibility(View.INVISIBLE);
				hidePopErr();
				getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container,
						getCaptchaFragment(mPreMainStat, mPreScdStat)).commitAllowingStateLoss();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}

	}

    @Override
    public void transform(int stat, int mainStat, Bundle bundle) {

    }

    public void setPreStat(int preMainStat, int preScdStat) {
		mPreMainStat = preMainStat;
		mPreScdStat = preScdStat;
	}

    public void setShowVoiceDial(boolean showVoiceDial, String content){
        mShowVoiceDial = showVoiceDial;
        mVoiceDialContent = content;
    }

    public void setAutoLoginByPW(boolean isAutoLoginByPW) {
        mAutoLoginByPW = isAutoLoginByPW;
    }

	/**
	 * Builds a new LoginFragment each time, carrying the intent's coordinates and extras, the
	 * auto-login flag and the main state.
	 */
	private Fragment getLoginFragment(int mainStat) {
		mLoginFragment = new LoginFragment();
		Bundle data = new Bundle();
		data.putString(KEY_lAT, mLat);
		data.putString(KEY_LNG, mLng);
		data.putBundle(KEY_BUNDLE, mBundle);
        data.putBoolean(KEY_AUTO_LOGIN_BY_PW, mAutoLoginByPW);
		data.putInt("main_stat", mainStat);
		mLoginFragment.setArguments(data);
		return mLoginFragment;
	}

	private Fragment getCaptchaFragment(int mainStat, int scdStat) {
		Fragment fragment = new CaptchaFragment();
		Bundle data = new Bundle();
		data.putInt(KEY_PRE_MAINSTAT, mainStat);
		data.putInt(KEY_PRE_SCDSTAT, scdStat);
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * Arguments are set only when the voice dial was requested. The flag is reset either way, so a
	 * later code screen shows no voice dial unless setShowVoiceDial is called again.
	 */
	private Fragment getCodeFragment() {
		mCodeFragment = new CodeFragment();
		if (mShowVoiceDial) {
			Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_SHOW_VOICE_DIAL, mShowVoiceDial);
            bundle.putString(KEY_VOICE_DIAL_CONTENT, mVoiceDialContent);
			mCodeFragment.setArguments(bundle);
		}
		mShowVoiceDial = false;
		return mCodeFragment;
	}

	/**
	 * Reads the coordinates and extras from the launch intent, saves the coordinates under "lat"
	 * and "lng" in LoginStore, and shares the extras with CoreController. With no intent, all
	 * three stay null.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mBundle = intent.getExtras();
			mLat = intent.getStringExtra(KEY_lAT);
			mLng = intent.getStringExtra(KEY_LNG);

			LoginStore.getInstance().putAndSave(this, "lat", mLat);
			LoginStore.getInstance().putAndSave(this, "lng", mLng);
			
			CoreController.setBundle(mBundle);
		}
	}

	private Bundle mBundle;

	private String mLat, mLng;

	/**
	 * Both title buttons get the same listener class. The first screen is shown only after the
	 * views are bound, because transform uses them.
	 */
	private void initView() {
		mTitleBar = (TextView) findViewById(R.id.login_title);
		mTitleCancelBtn = (ImageView) findViewById(R.id.login_cancel_btn);
		mTitleCancelBtn.setOnClickListener(new TitleListener());
		mBackBtn = (ImageView) findViewById(R.id.login_title_back);
		mBackBtn.setOnClickListener(new TitleListener());
		mBackBtn.setVisibility(View.INVISIBLE);
		mPopErr = (TextView) findViewById(R.id.login_err_pop);

		transformWithGW();
	}

	/**
	 * Example: with the American account available, this opens password-one whatever the GW value.
	 * Otherwise GW "2" opens password-two with main state STATE_CODE, and any other value opens
	 * password-one with main state 0.
	 */
	private void transformWithGW() {
        if (isAmericanAccountAvailable) {
            transform(STATE_PASSWORD_ONE, 0);
        } else if (GW_ENABLE.equals(LoginStore.getGW())) {
            transform(STATE_PASSWORD_TWO, STATE_CODE);
        } else {
            transform(STATE_PASSWORD_ONE, 0);
        }
    }

	/**
	 * Error text shown above the screen; opening the captcha hides it again.
	 */
	void showPopErr(String text) {
		mPopErr.setText(text);
		mPopErr.setVisibility(View.VISIBLE);
	}

	void hidePopErr() {
		mPopErr.setVisibility(View.INVISIBLE);
	}

	void setTitle(String title) {
		mTitleBar.setText(title);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
		// Pairs with the onStart call in onCreate to release the sound engine.
		LoginSoundEngine.getInstance().onDestroy();
    }

    public boolean isAmericanAccountAvailable() {
        return isAmericanAccountAvailable;
    }

    public boolean isInAmerican() {
        return isInAmerican;
    }
}

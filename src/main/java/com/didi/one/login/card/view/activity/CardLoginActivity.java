/*
 * Runs a dialog-style login flow that swaps one of five screens, numbered by status (1 code, 2
 * phone, 3 password, 4 password set, 5 captcha), into a single fragment container. The status
 * lives in the LoginPresenter: transform stores it, replaces the fragment and calls
 * refreshTitleBarStatus to match the title, back and close controls. The close and back listeners
 * and onKeyDown branch on that stored status. Each activity lifecycle callback is forwarded to an
 * ActivityDelegateManager, so objects registered through registerActivityLifeCycle receive them.
 * onCreate must build the delegate, the presenter and the views before the first transform,
 * because transform reads all three.
 */
package com.didi.one.login.card.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.didi.one.login.AvailableState;
import com.didi.one.login.CoreController;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.card.app.ActivityDelegateManager;
import com.didi.one.login.card.app.IActivityLifeCycle;
import com.didi.one.login.card.presenters.LoginPresenter;
import com.didi.one.login.card.presenters.ability.ILoginPresenter;
import com.didi.one.login.card.view.ILoginView;
import com.didi.one.login.card.view.fragment.CardCaptchaFragment;
import com.didi.one.login.card.view.fragment.CardCodeFragment;
import com.didi.one.login.card.view.fragment.CardPasswordLoginFragment;
import com.didi.one.login.card.view.fragment.CardPasswordSetFragment;
import com.didi.one.login.card.view.fragment.CardPhoneFragment;
import com.didi.one.login.util.DensityUtil;
import com.didi.sdk.address.R;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.List;

public class CardLoginActivity extends FragmentActivity implements
	ILoginView, FinishOrJumpListener {

	/**
	 * Holds the current status, previous main status, user type, skip flag and one-shot flags. It
	 * is created in onCreate before any listener or transform can read it.
	 */
	private LoginPresenter mLoginPresenter;

	private TextView mTitleBar;

	private ImageView mTitleCancelBtn;

	private TextView mPopErr;

	/**
	 * refreshTitleBarStatus sets this container's top padding for each status.
	 */
	private View mFragmentContainer;

	private View mCloseContainer;

	private ImageView mBackBtn;

	private View mBackContainer;

	/**
	 * Created in onCreate before notifyOnCreateMethod. The start, resume, pause, stop and destroy
	 * callbacks all assume it is non-null.
	 */
	private ActivityDelegateManager mActivityDelegate;

	// Status values: 1 code, 2 phone, 3 password, 4 password set, 5 captcha
	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		// The cancel icon and its container share this listener. It logs a close event chosen by
		// status and user type, then finishes for every status, including 5 and unknown values.
		@Override
		public void onClick(View view) {
			switch (mLoginPresenter.getStatus()) {
			case 1:
				// The literal is the receiver, so a null user type falls to the else branch
				// instead of throwing.
				if ("0".equals(mLoginPresenter.getUserType())) {
					OmegaSDK.trackEvent("tone_p_x_code_close_ck");
				} else {
					OmegaSDK.trackEvent("tone_p_x_reliefcode_close_ck");
				}

				break;

			case 3:
				OmegaSDK.trackEvent("tone_p_x_pswd_close_ck");
				break;

			case 5:

				break;

			case 4:
				if ("0".equals(mLoginPresenter.getUserType())) {
					OmegaSDK.trackEvent("tone_p_x_psptset_close_ck");
				} else {
					OmegaSDK.trackEvent("tone_p_x_reliefpsptset_close_ck");
				}
				break;
			case 2:
				OmegaSDK.trackEvent("tone_p_x_login_close_ck");
				break;
			default:
				break;
			}
			finish();
		}
	};

	/**
	 * Only statuses 1 and 3 navigate, both back to the phone screen (2). Every other status
	 * ignores the tap, and refreshTitleBarStatus shows the back container only for status 1.
	 */
	private View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			switch (mLoginPresenter.getStatus()) {
			case 5:

				break;
			case 1:
				// A null bundle reaches transform here, and the phone screen does not use it.
				transform(1, 2, null);
				if ("0".equals(mLoginPresenter.getUserType())) {
					OmegaSDK.trackEvent("tone_p_x_code_back_ck");
				} else {
					OmegaSDK.trackEvent("tone_p_x_reliefcode_back_ck");
				}
				break;

			case 3:
				transform(3, 2, null);
				break;
			case 4:
				break;
			case 2:
				break;

			default:
				break;
			}
		}
	};

	@Override
	@Deprecated
	public void transform(int preMainStat, int status) {

	}

	/**
	 * The new status is stored before the fragment is built and committed, so the listeners and
	 * onKeyDown see it as soon as the swap is queued.
	 */
	@Override
	public void transform(int preMainStat, int status, Bundle bundle) {
		// Once the activity is finishing, neither the status nor the screen changes.
		if (isFinishing()) {
			return;
		}
		mLoginPresenter.setStatus(status);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		switch (status) {

		case 5:
			// The captcha fragment is built fresh each time. Its previous-status argument comes
			// from the presenter value that setPreStat writes.
			ft.replace(R.id.login_fragment_container,
					getCaptchaFragment(mLoginPresenter.getPreMainStatus()),
					"CardCaptchaFragment");
			break;

		case 1:
			ft.replace(R.id.login_fragment_container, getCodeFragment(fm, bundle), "CardCodeFragment");
			break;

		case 3:
			ft.replace(R.id.login_fragment_container, getPasswordLoginFragment(fm),
					"CardPasswordLoginFragment");
			OmegaSDK.trackEvent("tone_p_x_account_pswd_sw");
			break;
		case 4:
			ft.replace(R.id.login_fragment_container, getPasswordSetFragment(), "CardPasswordSetFragment");
			if ("0".equals(mLoginPresenter.getUserType())) {
				OmegaSDK.trackEvent("tone_p_x_code_psptset_sw");
			} else {
				OmegaSDK.trackEvent("tone_p_x_reliefcode_psptset_sw");
			}

			break;
		case 2:
			ft.replace(R.id.login_fragment_container, getPhoneFragment(fm),
					"CardPhoneFragment");
			break;

		default:
			break;
		}

		// Allows the swap even after instance state was saved, for example when a callback arrives
		// while stopping. Such a change is not kept in saved state.
		ft.commitAllowingStateLoss();
		refreshTitleBarStatus(status);
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * The close container is shown first and only status 4 may hide it again. Statuses 5 and 1 get
	 * 30dp of top padding, and the others get 14dp. Unknown statuses leave the title and padding
	 * unchanged.
	 */
	private void refreshTitleBarStatus(int status) {
		mCloseContainer.setVisibility(View.VISIBLE);
		switch (status) {
		case 5:
			hidePopErr();
			mBackContainer.setVisibility(View.INVISIBLE);
			mTitleBar.setText(getString(R.string.one_login_str_input_photo_code));
			mBackContainer.setVisibility(View.INVISIBLE);
			mFragmentContainer.setPadding(0, DensityUtil.dip2px(this, 30), 0, 0);
			break;
		case 1:
			mBackContainer.setVisibility(View.VISIBLE);
			mTitleBar.setText(getString(R.string.one_login_str_input_code));
			mFragmentContainer.setPadding(0, DensityUtil.dip2px(this, 30), 0, 0);
			break;

		case 3:
			mTitleBar.setText(getString(R.string.one_login_str_input_password));
			mBackContainer.setVisibility(View.INVISIBLE);
			mFragmentContainer.setPadding(0, DensityUtil.dip2px(this, 14), 0, 0);
			break;
		case 4:
			mTitleBar.setText(getString(R.string.one_login_str_set_password));
			mBackContainer.setVisibility(View.INVISIBLE);
			// A skip value of "1" keeps close visible. Any other value, null included, hides it,
			// and onKeyDown also consumes the back key in this status.
			if ("1".equals(mLoginPresenter.getSkip())) {
				mCloseContainer.setVisibility(View.VISIBLE);
			} else {
				mCloseContainer.setVisibility(View.INVISIBLE);
			}
			mFragmentContainer.setPadding(0, DensityUtil.dip2px(this, 14), 0, 0);
			break;

		case 2:
			mTitleBar.setText(getString(R.string.one_login_str_login));
			mBackContainer.setVisibility(View.INVISIBLE);
			mFragmentContainer.setPadding(0, DensityUtil.dip2px(this, 14), 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Does not call super, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Each lifecycle method runs the framework work first and then notifies the delegate, so
	 * registered objects see the activity already started, resumed, and so on.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mActivityDelegate.notifyOnStartMethod();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityDelegate.notifyOnResumeMethod();

	}

	protected void onPause() {
		super.onPause();
		mActivityDelegate.notifyOnPauseMethod();
	}

	protected void onStop() {
		super.onStop();
		mActivityDelegate.notifyOnStopMethod();
	}

	protected void onDestroy() {
		super.onDestroy();
		mActivityDelegate.notifyOnDestroyMethod();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Window padding and attributes are applied before super.onCreate and setContentView.
		initWindow();
		super.onCreate(savedInstanceState);
		mActivityDelegate = new ActivityDelegateManager(this);
		mLoginPresenter = new LoginPresenter(this);
		// Fragments are committed only later, in transformWithGW. Any fragment that registers
		// itself therefore misses this create notification and receives only later callbacks.
		mActivityDelegate.notifyOnCreateMethod();
		setContentView(R.layout.one_login_layout_a_card_login_dialog);
		// Must run before transformWithGW, because refreshTitleBarStatus dereferences the title,
		// close, back and container views it assigns.
		initView();
		transformWithGW();

		OmegaSDK.trackEvent("tone_p_x_account_login_sw");
	}

	/**
	 * Insets the window by 54dp on each side, stretches it to full width and dims the content
	 * behind it to 0.4.
	 */
	private void initWindow() {
		Window window = getWindow();

		window.getDecorView().setPadding(DensityUtil.dip2px(this, 54), 0, DensityUtil.dip2px(this, 54), 0);

		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.dimAmount = 0.4f;
		window.setAttributes(params);
	}

	private void initView() {
		mTitleBar = (TextView) findViewById(R.id.login_title);
		mTitleCancelBtn = (ImageView) findViewById(R.id.login_cancel_btn);
		mTitleCancelBtn.setOnClickListener(mCloseListener);
		mCloseContainer = findViewById(R.id.login_titlebar_close_container);
		mCloseContainer.setOnClickListener(mCloseListener);

		mBackBtn = (ImageView) findViewById(R.id.login_title_back);
		mBackBtn.setOnClickListener(mBackListener);
		mBackContainer = findViewById(R.id.login_titlebar_back_container);
		mBackContainer.setOnClickListener(mBackListener);
		// Hidden until a status that shows back (only 1) is entered.
		mBackContainer.setVisibility(View.INVISIBLE);
		mPopErr = (TextView) findViewById(R.id.login_err_pop);
		mFragmentContainer = findViewById(R.id.login_fragment_container);

	}

	/**
	 * Picks the first screen. If the American account is available, the phone screen is chosen
	 * whatever GW is. Otherwise a GW of "2" opens password login and any other value, null
	 * included, opens the phone screen. Both paths pass -1 as preMainStat.
	 */
	private void transformWithGW() {
		if (AvailableState.isAmericanAccountAvailable()) {
			transform(-1, 2, null);
			return;
		}
		if ("2".equals(mLoginPresenter.getGW())) {
			transform(-1, 3, null);
		} else {
			transform(-1, 2, null);
		}
	}

	/**
	 * Reuses a fragment already in the manager with this tag and type, otherwise creates one. When
	 * arguments already exist, the new keys are merged into them with putAll. Unrelated keys
	 * survive, and key_lat, key_lng and key_bundle are overwritten with current values.
	 */
	protected Fragment getPhoneFragment(FragmentManager fragmentManager) {
		Fragment fragment = null;
		List<Fragment> fragmentList = fragmentManager.getFragments();
		if (fragmentList != null) {
			for (Fragment f : fragmentList) {
				if (f != null && "CardPhoneFragment".equals(f.getTag()) && f instanceof CardPhoneFragment) {
					fragment = f;
					break;
				}
			}
		}
		if (fragment == null) {
			fragment = new CardPhoneFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("key_lat", mLoginPresenter.getLat());
		bundle.putString("key_lng", mLoginPresenter.getLng());
		bundle.putBundle("key_bundle", CoreController.getBundle());
		Bundle oldBundle = fragment.getArguments();
		if (oldBundle == null) {
			fragment.setArguments(bundle);
		} else {
			oldBundle.putAll(bundle);
		}
		return fragment;
	}

	/**
	 * Same reuse and merge as the phone screen, plus the presenter's auto-login flag, so each
	 * switch to status 3 refreshes all four keys on the reused instance.
	 */
	protected Fragment getPasswordLoginFragment(FragmentManager fragmentManager) {
		Fragment fragment = null;
		List<Fragment> fragmentList = fragmentManager.getFragments();
		if (fragmentList != null) {
			for (Fragment f : fragmentList) {
				if (f != null && "CardPasswordLoginFragment".equals(f.getTag()) && f instanceof CardPasswordLoginFragment) {
					fragment = f;
					break;
				}
			}
		}
		if (fragment == null) {
			fragment = new CardPasswordLoginFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("key_lat", mLoginPresenter.getLat());
		bundle.putString("key_lng", mLoginPresenter.getLng());
		bundle.putBundle("key_bundle", CoreController.getBundle());
		bundle.putBoolean("key_auto_login_by_pw", mLoginPresenter.getAutoLoginByPW());
		Bundle oldBundle = fragment.getArguments();
		if (oldBundle == null) {
			fragment.setArguments(bundle);
		} else {
			oldBundle.putAll(bundle);
		}
		return fragment;
	}

	/**
	 * Always a new instance, so nothing from an earlier visit to this screen carries over.
	 */
	public Fragment getPasswordSetFragment() {
		CardPasswordSetFragment passwordSetFragment = new CardPasswordSetFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key_lat", mLoginPresenter.getLat());
		bundle.putString("key_lng", mLoginPresenter.getLng());
		bundle.putBundle("key_bundle", CoreController.getBundle());
		bundle.putBoolean("key_auto_login_by_pw", mLoginPresenter.getAutoLoginByPW());
		passwordSetFragment.setArguments(bundle);
		return passwordSetFragment;
	}

	public Fragment getCaptchaFragment(int preStat) {
		CardCaptchaFragment captchaFragment = new CardCaptchaFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key_pre_mainstat", preStat);
		captchaFragment.setArguments(bundle);
		return captchaFragment;
	}

	/**
	 * Looks up and reuses the code fragment the same way as the phone screen. Its voice-dial data
	 * is copied into the bundle only while the presenter flag is true.
	 */
	private Fragment getCodeFragment(FragmentManager fragmentManager, Bundle voiceDialBundle) {
		Fragment fragment = null;
		List<Fragment> fragmentList = fragmentManager.getFragments();
		if (fragmentList != null) {
			for (Fragment f : fragmentList) {
				if (f != null && "CardCodeFragment".equals(f.getTag()) && f instanceof CardCodeFragment) {
					fragment = f;
					break;
				}
			}
		}
		if (fragment == null) {
			fragment = new CardCodeFragment();
		}
		Bundle bundle = new Bundle();
		if (mLoginPresenter.getShowVoiceDial()) {
			bundle.putBoolean("key_show_voice_dial", mLoginPresenter.getShowVoiceDial());
			bundle.putString("key_voice_dial_content", mLoginPresenter.getShowVoiceContent());
			fragment.setArguments(bundle);
		}
		// Clears the flag after every read, so voice-dial data reaches at most one code-screen
		// switch. For example, setShowVoiceDial(true, "c") followed by two switches to status 1
		// copies "c" only the first time.
		mLoginPresenter.setShowVoiceDial(false, "");
		Bundle oldBundle = fragment.getArguments();
		if (oldBundle == null) {
			fragment.setArguments(bundle);
		} else {
			oldBundle.putAll(bundle);
		}
		return fragment;
	}

	/**
	 * Stays visible until hidePopErr is called. In this class, only the switch to captcha hides
	 * it.
	 */
	@Override
	public void showPopErr(String errMsg) {
		mPopErr.setText(errMsg);
		mPopErr.setVisibility(View.VISIBLE);
	}

	@Override
	public void hidePopErr() {
		mPopErr.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setTitle(String title) {
		mTitleBar.setText(title);
	}

	/**
	 * Only stored here. The next getCodeFragment reads it and then resets it.
	 */
	@Override
	public void setShowVoiceDial(boolean showVoiceDial, String content) {
		mLoginPresenter.setShowVoiceDial(showVoiceDial, content);
	}

	@Override
	public void setAutoLoginByPW(boolean autoLoginByPW) {
		mLoginPresenter.setAutoLoginByPW(autoLoginByPW);
	}

	/**
	 * Consumed by getCaptchaFragment on the next switch to status 5.
	 */
	@Override
	public void setPreStat(int preStat) {
		mLoginPresenter.setPreMainStatus(preStat);
	}

	@Override
	public ILoginPresenter getLoginPresenter() {
		return mLoginPresenter;
	}

	/**
	 * The delegate notifies the object on later lifecycle callbacks until it is unregistered.
	 */
	@Override
	public void registerActivityLifeCycle(IActivityLifeCycle activityLifeCycle) {
		mActivityDelegate.addActivityDelegate(activityLifeCycle);
	}

	@Override
	public void unregisterActivityLifeCycle(IActivityLifeCycle activityLifeCycle) {
		mActivityDelegate.removeActivityDelegate(activityLifeCycle);
	}

	/**
	 * Applies only on API levels above 5. In status 4 the back key is consumed and the dialog
	 * stays open. Every other status and key gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Integer.parseInt(Build.VERSION.SDK) > 5
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// 对返回键进行一些处理

			switch (mLoginPresenter.getStatus()) {
			case 4:
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets RESULT_OK before finishing. The close listener finishes without setting a result, so
	 * the caller can tell a completed login from a dismissal.
	 */
	@Override
	public void onFinishOrJump() {
		setResult(Activity.RESULT_OK);
		finish();
	}

}

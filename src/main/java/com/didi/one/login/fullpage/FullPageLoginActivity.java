/*
 * Hosts the full-page login flow in one fragment container and swaps the phone, code and captcha
 * fragments when they call transform. onCreate resolves the region flags from AvailableState and
 * loads the stored phone and country code, forcing China when the other-region account is
 * unavailable. It then copies location and extras from the intent into LoginStore and
 * CoreController and shows the phone fragment. Each fragment factory starts from the activity's
 * region flags and lets the caller's bundle override them. onFinishOrJump ends the flow with a
 * slide-out for user type "1" and with the loading dialog for other types.
 */
package com.didi.one.login.fullpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.didi.one.login.AvailableState;
import com.didi.one.login.CoreController;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.store.LoginFinishListener;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.LoginSoundEngine;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.address.R;

/**
 * 1键登录的全流程，采用全页面Fragment的方式
 */
public class FullPageLoginActivity extends FragmentActivity implements FragmentSwitcher, FinishOrJumpListener {

    private static final String TAG = "FullPageLoginActivity";
    public static final String KEY_AMERICAN_AVAILABLE = "key_american_available";
    public static final String KEY_IN_AMERICAN = "key_in_american";

    public static final String KEY_LNG = "key_lng";
    public static final String KEY_lAT = "key_lat";
    public static final String KEY_LOGIN_WAY = "key_login_way";

    private boolean mIsAmericanAccountAvailable = false;
    private boolean mIsInAmerican = false;
    /**
     * Set from the intent's KEY_LOGIN_WAY in initData, with LOGIN_MULTI as the default.
     */
    private int mLoginWay = 2;

    public static final int LOGIN_CODE = 0; // 初始时登录手段：验证码
    public static final int LOGIN_PASSWORD = 1;// 初始时登录手段：密码
    public static final int LOGIN_MULTI = 2; //输入手机号后，多种登录方式，验证码、密码登陆


    private RelativeLayout mRlMain; //RootView
    private ImageView mImageBack;
    private String mLat;
    private String mLng;

    /**
     * The intent's whole extras bundle, which is also handed to CoreController.
     */
    private Bundle mBundle;
    /**
     * Created by initDialog at the end of onCreate. It is shown only on the non-animated finish
     * path and is dismissed in onStop.
     */
    private ProgressDialog dialog;
    /**
     * The view that slides out in onFinishOrJump for user type "1".
     */
    private View mAnimationGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginSoundEngine.getInstance().onStart(getApplicationContext());
        setContentView(R.layout.one_login_layout_a_login_full_page);

        // Once the saved fragment state is removed, the transform call below adds a fresh phone
        // fragment instead of stacking it on restored ones.
        if (savedInstanceState != null) {
            //解决app被系统清理后，Fragment重叠的问题
            savedInstanceState.remove("android:support:fragments");
        }

        mIsAmericanAccountAvailable = AvailableState.isAmericanAccountAvailable();
        Log.i(TAG, "[American Account state]" + mIsAmericanAccountAvailable);

        mIsInAmerican = AvailableState.isInAmerican();
        Log.i(TAG, "[Is In American state]" + mIsInAmerican);

        PhoneUtils.updatePhoneFromSPF(this);
        PhoneUtils.updateCountryCodeFromStore();
        // Without other-region account support, the country is pinned to China before the phone
        // number is matched.
        if (!mIsAmericanAccountAvailable) {
            PhoneUtils.forceSwitchToChina();
        }

        // Picks the first stored phone that matches the current country code and saves its
        // normalized form, which the fragments read through PhoneUtils.
        String tmpPhone  = PhoneUtils.getMatchedFirstPhone(PhoneUtils.getECountryCode());
        String normalPhone = PhoneUtils.toNormalPhone(tmpPhone);
        PhoneUtils.setNormalPhone(normalPhone);

        initData();
        initView();
        // A previous state of -1 marks the initial screen. initDialog runs after this, so dialog
        // stays null until the end of onCreate.
        transform(-1, LOGIN_MULTI, null);
        //加载框
        initDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Exceptions from dismissing the dialog are printed and swallowed so that onStop still
        // completes.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            Log.d(TAG, "test");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mBundle = intent.getExtras();
            mLat = intent.getStringExtra(KEY_lAT);
            mLng = intent.getStringExtra(KEY_LNG);
            mLoginWay = intent.getIntExtra(KEY_LOGIN_WAY, LOGIN_MULTI);
            // The intent's coordinates are stored in LoginStore and are also kept in fields for
            // the phone fragment's arguments.
            LoginStore.getInstance().putAndSave(this, "lat", mLat);
            LoginStore.getInstance().putAndSave(this, "lng", mLng);
            CoreController.setBundle(mBundle);
        }
    }

    private void initView() {
        mImageBack = findViewById(R.id.image_back);
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullPageLoginActivity.this.onBackPressed();
            }
        });
        mRlMain = findViewById(R.id.rl_main);
        mAnimationGroup = findViewById(R.id.rl_animation_group);
    }

    @Override
    public void transform(int prevState, int curState, Bundle bundle) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // An enter animation of 0 means the incoming fragment gets none and may run its own, as
        // the captcha fragment does with its staggered sections. The other three set the exit,
        // pop-enter and pop-exit slides.
        ft.setCustomAnimations(0, R.anim.one_login_anim_left_side_out, R.anim.one_login_anim_slide_back_in, R.anim.one_login_anim_slide_back_out);
        // State 2 is the root phone screen and is not added to the back stack, so back from it
        // leaves the activity. States 1 and 5 are added, so back returns to the previous screen.
        // Any other state commits an empty transaction.
        switch (curState) {
            case 2:
                ft.replace(R.id.fl_fragment, getPhoneFragment(bundle), "PhoneFragment4FP");
                break;
            case 1:
                ft.replace(R.id.fl_fragment, getCodeFragment(bundle), "CodeFragment4FP");
                ft.addToBackStack(null);
                break;
            case 5:
                ft.replace(R.id.fl_fragment, getCaptchaFragment(bundle), CaptchaFragment4FP.TAG);
                ft.addToBackStack(null);
                break;
        }
        // commitAllowingStateLoss still commits a transform that arrives from an async callback
        // after onSaveInstanceState. The change is lost if the activity is then recreated.
        ft.commitAllowingStateLoss();
    }

    private PhoneFragment4FP getPhoneFragment(Bundle bundle) {
        Bundle newBundle = new Bundle();
        newBundle.putString(KEY_lAT, mLat);
        newBundle.putString(KEY_LNG, mLng);
        newBundle.putBoolean(KEY_AMERICAN_AVAILABLE, mIsAmericanAccountAvailable);
        newBundle.putBoolean(KEY_IN_AMERICAN, mIsInAmerican);
        newBundle.putInt("key_login_way", LOGIN_CODE);

        if (bundle != null) {
            // putAll runs last, so a caller's key, such as key_login_way, replaces the defaults
            // set above.
            newBundle.putAll(bundle);
        }
        return PhoneFragment4FP.newInstance(newBundle);
    }

    private CodeFragment4FP getCodeFragment(Bundle bundle) {
        Bundle newBundle = new Bundle();
        newBundle.putBoolean(KEY_AMERICAN_AVAILABLE, mIsAmericanAccountAvailable);
        newBundle.putBoolean(KEY_IN_AMERICAN, mIsInAmerican);
        if (bundle != null) {
            newBundle.putAll(bundle);
        }
        return CodeFragment4FP.newInstance(newBundle);
    }

    private CaptchaFragment4FP getCaptchaFragment(Bundle bundle) {
        Bundle newBundle = new Bundle();
        newBundle.putBoolean(KEY_AMERICAN_AVAILABLE, mIsAmericanAccountAvailable);
        newBundle.putBoolean(KEY_IN_AMERICAN, mIsInAmerican);
        if (bundle != null) {
            newBundle.putAll(bundle);
        }
        return CaptchaFragment4FP.newInstance(newBundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void transform(int curState, int nextState) {

    }

    @Override
    public void onFinishOrJump() {
        final LoginFinishListener finishListener = LoginStore.getInstance().getLoginFinishListener();
        // User type "1" gets an animated exit; every other type shows the loading dialog and
        // finishes at once.
        if (LoginStore.getUserType().equals("1")) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.one_login_anim_left_side_out);
            // setFillAfter keeps the group at its end position, so it does not snap back before
            // finish.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // In both branches the listener is notified, then RESULT_OK is set, then the
                    // activity finishes.
                    if (finishListener != null) {
                        finishListener.onFinish(FullPageLoginActivity.this);
                    }
                    FullPageLoginActivity.this.setResult(Activity.RESULT_OK);
                    FullPageLoginActivity.this.finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mAnimationGroup.startAnimation(animation);
        } else {
            // Relies on initDialog having run at the end of onCreate.
            dialog.show();
            if (finishListener != null) {
                finishListener.onFinish(FullPageLoginActivity.this);
            }
            FullPageLoginActivity.this.setResult(Activity.RESULT_OK);
            FullPageLoginActivity.this.finish();
        }
    }

    private void initDialog() {
        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.one_login_str_loading));
    }

    public void setBackBtnVisible(boolean visible) {
        // The null check lets this be called before initView without effect.
        if (mImageBack != null) {
            if (visible) {
                mImageBack.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the button from the layout entirely rather than leaving an empty
                // space.
                mImageBack.setVisibility(View.GONE);
            }

        }
    }

}

/*
 * Hosts the full-page driver login flow in one container and swaps page fragments through
 * transform, which the fragments reach through the FragmentSwitcher interface. onCreate logs the
 * page view, starts the sound engine, stores the caller's latitude and longitude, sets the global
 * phone, and opens the password page as the root. Password and code fragments are reused when one
 * with their tag is already in the fragment manager, while the other pages are built new with a
 * type flag plus the caller's bundle. onFinishOrJump ends the flow by notifying the LoginStore
 * finish listener and returning RESULT_OK.
 */
package com.didi.one.login.fullpagedriver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.base.CaptchaBaseFragment;
import com.didi.one.login.base.IdentityAuthBaseFragment;
import com.didi.one.login.base.PasswordLoginBaseFragment;
import com.didi.one.login.base.SetPasswordBaseFragment;
import com.didi.one.login.param.DriverLoginParam;
import com.didi.one.login.store.LoginFinishListener;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.LoginSoundEngine;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.utils.OmegaUtil;
import com.didi.sdk.address.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullPage4DriverLoginActivity extends FragmentActivity implements FragmentSwitcher, FinishOrJumpListener {

    /**
     * getPasswordLoginFragment, getCodeFragment and hasCodeFragment find existing pages by these
     * tag values, so each tag must stay unique.
     */
    private static String TAG = "FullPage4DriverLoginActivity";
    private static String TAG_PASSWORD_LOGIN_FRAGMENT = "PasswordLoginFragment4Driver";
    private static String TAG_CODE_FRAGMENT = "CodeFragment4Driver";
    private static String TAG_CAPTCHA_FRAGMENT = "CaptchaFragment4Driver";
    private static String TAG_IDENTITY_FRAGMENT = "IdentityAuthFragment4Driver";
    private static String TAG_SET_PASSWORD_FRAGMENT = "SetPasswordFragment4Driver";

    /**
     * The caller's driver login parameters. When the intent lacks them this stays null, so
     * fragments get no param and no location is saved.
     */
    private DriverLoginParam mParam;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmegaUtil.sendEvent("tone_d_x_pspt_fulllogin_sw");
        // The sound engine is started with the application context, not the activity.
        LoginSoundEngine.getInstance().onStart(getApplicationContext());

        setContentView(R.layout.one_login_layout_a_login_full_page_driver);

        // initData runs before the first transform, so mParam is already set when the password
        // fragment's arguments are built.
        initData();
        initGlobalization();
        // 初始页面：密码登录
        transform(-1, 3, null);
    }

    private void initGlobalization() {
        // 本地的手机号
        PhoneUtils.updatePhoneFromSPF(this);
        // 全局的手机号
        final String phone = LoginStore.getPhone();
        // The phone shared across pages comes from LoginStore, and CodeFragment4Driver reads it
        // back to show on its page.
        PhoneUtils.setNormalPhone(phone);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mParam = (DriverLoginParam) intent.getSerializableExtra("key_driver_login_param");
            if (mParam != null) {
                Log.d(TAG, "param not null");
                // Coordinates are saved as strings; for example, a latitude of 39.9 becomes
                // "39.9".
                LoginStore.getInstance().putAndSave(getApplicationContext(), "lat", String.valueOf(mParam.getLat()));
                LoginStore.getInstance().putAndSave(getApplicationContext(), "lng", String.valueOf(mParam.getLng()));
            }
        }
    }

    /**
     * This two-argument form does nothing; page changes happen only through the three-argument
     * form below.
     */
    @Override
    public void transform(int fromType, int fragmentType) {

    }

    // 页面类型：1 短信验证码，3 密码登录，4 设置密码，5 图形验证码，6 身份验证；fromType 为来源页面，-1 表示初始页面
    @Override
    public void transform(int fromType, int fragmentType, Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Sets the enter, exit, pop-enter and pop-exit animations for every page change; the
        // initial page below overrides them.
        fragmentTransaction.setCustomAnimations(
                R.anim.one_login_anim_right_slide_in,
                R.anim.one_login_anim_left_side_out,
                R.anim.one_login_anim_slide_back_in,
                R.anim.one_login_anim_slide_back_out);

        switch (fragmentType) {
            case 3:
                if (fromType == -1) {
                    // The first page gets no enter animation. Because it is added rather than
                    // replaced and not put on the back stack, it becomes the root, and Back on it
                    // falls to the activity, which then closes.
                    fragmentTransaction.setCustomAnimations(0,
                            R.anim.one_login_anim_left_side_out,
                            R.anim.one_login_anim_slide_back_in,
                            R.anim.one_login_anim_slide_back_out);
                    fragmentTransaction.add(R.id.fl_fragment, getPasswordLoginFragment(fragmentManager, bundle), TAG_PASSWORD_LOGIN_FRAGMENT);
                } else if (fromType == 5) {
                    // 验证码验证后转移到PasswordLoginFragment4Driver
                    Fragment fragment = getPasswordLoginFragment(fragmentManager, bundle);
                    // On return from the captcha, the password fragment's arguments get
                    // key_auto_login_by_pw and the captcha is popped; nothing is added to the
                    // transaction itself. If that fragment has no arguments, the flag is dropped.
                    Bundle b = new Bundle();
                    b.putBoolean("key_auto_login_by_pw", true);
                    Bundle fBundle = fragment.getArguments();
                    if (fBundle != null) {
                        fBundle.putAll(b);
                    }
                    fragmentManager.popBackStack();
                }
                break;

            case 1:
                // Reuses a code fragment already in the manager, keeping its arguments and state.
                // Otherwise a new one is made with count-down on.
                CodeFragment4Driver codeFragment = getCodeFragment(fragmentManager, bundle);
                if (fromType == 5) {
                    // back from captcha fragment
                    fragmentManager.popBackStack();
                    // If the code page is still present, only key_code_start_count_down is set on
                    // its arguments after the pop. If not, the code page is pushed just as from
                    // any other page.
                    if (hasCodeFragment(fragmentManager)) {
                        // start count down again
                        Bundle b = new Bundle();
                        b.putBoolean("key_code_start_count_down", true);
                        Bundle fragmentBundle = codeFragment.getArguments();
                        if (fragmentBundle != null) {
                            fragmentBundle.putAll(b);
                        } else {
                            // A fragment with no arguments gets the caller's bundle instead, which
                            // may be null and does not carry the count-down flag.
                            codeFragment.setArguments(bundle);
                        }
                    } else {
                        // view: code
                        fragmentTransaction.replace(R.id.fl_fragment, codeFragment, TAG_CODE_FRAGMENT);
                        fragmentTransaction.addToBackStack(null);
                    }
                } else {
                    fragmentTransaction.replace(R.id.fl_fragment, codeFragment, TAG_CODE_FRAGMENT);
                    fragmentTransaction.addToBackStack(null);
                }

                // Code page views are logged only when coming from the password page (from 1) or
                // the identity page (from 2).
                if (fromType == 3 || fromType == 6) {
                    int from = -1;
                    if (fromType == 3) {
                        from = 1;
                    } else if (fromType == 6) {
                        from = 2;
                    }
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("from", from);
                    OmegaUtil.sendEvent("tone_d_x_fullcode_text_sw", paramMap);
                }
                break;
            case 5:
                fragmentTransaction.replace(R.id.fl_fragment, getCaptchaFragment(fragmentManager, bundle), TAG_CAPTCHA_FRAGMENT);
                fragmentTransaction.addToBackStack(null);

                // For example, fromType 3 logs from 1, and any other source, including 6 or 1,
                // logs from 2.
                int from = 2;
                if (fromType == 3) {
                    from = 1;
                }
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("from", from);
                OmegaUtil.sendEvent("tone_d_x_fulllogin_code_sw", paramMap);
                break;
            case 6:
                fragmentTransaction.replace(R.id.fl_fragment, getIdVerifyFragment(fragmentManager, bundle), TAG_IDENTITY_FRAGMENT);
                fragmentTransaction.addToBackStack(null);
                break;
            case 4:
                fragmentTransaction.replace(R.id.fl_fragment, getSetPasswordFragment(fragmentManager, bundle), TAG_SET_PASSWORD_FRAGMENT);
                fragmentTransaction.addToBackStack(null);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets a page change go through even after state has been saved,
        // at the cost of that change being lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * An existing instance is returned as it is, and the bundle is ignored in that case. A new one
     * gets the full-page type, then mParam, then the bundle, whose keys win on any clash.
     */
    private PasswordLoginFragment4Driver getPasswordLoginFragment(FragmentManager fragmentManager, Bundle bundle) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && TAG_PASSWORD_LOGIN_FRAGMENT.equals(fragment.getTag())) {
                    return (PasswordLoginFragment4Driver) fragment;
                }
            }
        }
        PasswordLoginFragment4Driver passwordLoginFragment = new PasswordLoginFragment4Driver();
        Bundle b = new Bundle();
        b.putSerializable("key_password_login_type", PasswordLoginBaseFragment.PasswordLoginType.FULL_PAGE_DRIVER);
        if (mParam != null) {
            b.putSerializable("key_driver_login_param", mParam);
        }
        if (bundle != null) {
            b.putAll(bundle);
        }
        passwordLoginFragment.setArguments(b);
        return passwordLoginFragment;
    }

    private CodeFragment4Driver getCodeFragment(FragmentManager fragmentManager, Bundle bundle) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && TAG_CODE_FRAGMENT.equals(fragment.getTag())) {
                    return (CodeFragment4Driver) fragment;
                }
            }
        }

        CodeFragment4Driver codeFragment = new CodeFragment4Driver();
        Bundle b = new Bundle();
        // Count-down defaults to true, but a caller bundle with key_code_start_count_down set to
        // false overrides it, because putAll runs after this line.
        b.putBoolean("key_code_start_count_down", true);
        if (mParam != null) {
            b.putSerializable("key_driver_login_param", mParam);
        }
        if (bundle != null) {
            b.putAll(bundle);
        }
        codeFragment.setArguments(b);
        return codeFragment;
    }

    /**
     * Captcha pages are always built new rather than looked up by tag.
     */
    private CaptchaFragment4Driver getCaptchaFragment(FragmentManager fragmentManager, Bundle bundle) {
        CaptchaFragment4Driver captchaFragment = new CaptchaFragment4Driver();
        Bundle b = new Bundle();
        b.putSerializable("key_captcha_type", CaptchaBaseFragment.CaptchaType.FULL_PAGE_DRIVER);
        if (bundle != null) {
            b.putAll(bundle);
        }
        captchaFragment.setArguments(b);
        return captchaFragment;
    }

    private IdentityAuthFragment4Driver getIdVerifyFragment(FragmentManager fragmentManager, Bundle bundle) {
        IdentityAuthFragment4Driver idVerifyFragment = new IdentityAuthFragment4Driver();
        Bundle b = new Bundle();
        b.putSerializable("key_identity_auth_type", IdentityAuthBaseFragment.IdentityAuthType.DRIVER);
        if (bundle != null) {
            b.putAll(bundle);
        }
        idVerifyFragment.setArguments(b);
        return idVerifyFragment;
    }

    private SetPasswordFragment4Driver getSetPasswordFragment(FragmentManager fragmentManager, Bundle bundle) {
        SetPasswordFragment4Driver setPasswordFragment = new SetPasswordFragment4Driver();
        Bundle b = new Bundle();
        b.putSerializable("key_set_password_type", SetPasswordBaseFragment.SetPasswordType.FULL_PAGE_DRIVER);
        if (bundle != null) {
            b.putAll(bundle);
        }
        setPasswordFragment.setArguments(b);
        return setPasswordFragment;
    }

    /**
     * Uses the same tag search as getCodeFragment but returns only whether a match exists.
     */
    private boolean hasCodeFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && TAG_CODE_FRAGMENT.equals(fragment.getTag())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // On the set-password page, Back does not pop; it ends the flow just as a finished login
        // does.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        if (fragment != null && fragment instanceof SetPasswordFragment4Driver) {
            onFinishOrJump();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    @Override
    public void onFinishOrJump() {
        // The finish listener is optional, and the result is set to RESULT_OK in every case before
        // the activity finishes.
        LoginFinishListener listener = LoginStore.getInstance().getLoginFinishListener();
        if (listener != null) {
            listener.onFinish(this);
        }
        setResult(RESULT_OK);
        finish();
    }
}

/*
 * Runs a phone-and-password sign-in screen: it pre-fills the phone field from PhoneUtils, enables
 * or disables the submit view as the phone and password fields change, and on submit fetches a
 * public key, encrypts the password with Crytor and sends a password login through LoginStore.
 * Outcomes go back through three optional host-activity callbacks (FragmentSwitcher,
 * FinishOrJumpListener, ILoginView), which switch screens, finish, or show error popups. The
 * country switcher, the phone formatter and PhoneUtils share the current country code, so changing
 * it reformats the field and reloads the phone. A temporary password saved on one login outcome
 * lets onActivityCreated start an automatic login when the arguments request it. Every error path
 * in loginByPW calls hideProgress, while the success and 1003 paths leave the loading state
 * showing.
 */
package com.didi.one.login.card.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.AvailableState;
import com.didi.one.login.CoreController;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.card.view.ILoginView;
import com.didi.one.login.card.view.IPasswordLoginView;
import com.didi.one.login.card.view.component.CardCountrySwitcherView;
import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.Crytor;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.PasswordUtils;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.phoneformat.PhoneFormattingTextWatcher;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads the arguments key_lat, key_lng and key_bundle in onCreate, and key_auto_login_by_pw in
 * onActivityCreated; without arguments all of them stay null or false.
 */
public class CardPasswordLoginFragment extends Fragment implements IPasswordLoginView {
    public static final String TAG = "CardPasswordLoginFragment";

    protected Activity mActivity;
    private TextView mNextTextView;
    private EditText mPhoneEditTxt;
    private EditText mPassWordEditText;
    private ImageView mPasswordBtn;
    /**
     * True while the password is shown as plain text; it starts false and only PasswordListener
     * flips it.
     */
    private boolean isShow;
    private TextView mForget;

    private MyArrayAdapter mHistoryPhoneAdapter;
    private AnimationDrawable mLoadingAnimation;
    private View mLoadingContainer;
    private View mLoadingView;
    private CardCountrySwitcherView mCountrySwitcherView;
    private View mLine1;
    private View mLine2;

    /**
     * A single formatter is registered on the phone field and only has its country switched (in
     * onCreate and on country change), so the registered watcher never has to be replaced.
     */
    private PhoneFormattingTextWatcher mPhoneFormatter = new PhoneFormattingTextWatcher();

    protected FragmentSwitcher mFragmentSwitcher;
    protected FinishOrJumpListener mFinishOrJumpListener;
    protected ILoginView mLoginView;

    /**
     * Location and extra data from the arguments, passed into the login requests; they are null
     * when no arguments were supplied.
     */
    String mLat;
    String mLng;
    Bundle mData;
    protected Context mApplicationContext;

    private PhoneWatcher mPhoneWatcher = new PhoneWatcher();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mApplicationContext = mActivity.getApplicationContext();
        if (mActivity instanceof FragmentSwitcher) {
            mFragmentSwitcher = (FragmentSwitcher) mActivity;
        }

        if (mActivity instanceof FinishOrJumpListener) {
            mFinishOrJumpListener = (FinishOrJumpListener) mActivity;
        }

        if (mActivity instanceof ILoginView) {
            mLoginView = (ILoginView) mActivity;
        }

        Bundle args = getArguments();
        if (args != null) {
            mLat = args.getString("key_lat");
            mLng = args.getString("key_lng");
            mData = args.getBundle("key_bundle");
        }
        // Only CHINA and UAS update the formatter; any other country code leaves the formatter's
        // own default in place.
        if (PhoneUtils.getECountryCode() == ECountryCode.CHINA) {
            mPhoneFormatter.updateCountry(ECountryCode.CHINA);
        } else if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
            mPhoneFormatter.updateCountry(ECountryCode.UAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "LoginFragment onCreateView");
        View view = inflater.inflate(R.layout.one_login_layout_f_card_password_login, container, false);
        mLine1 = view.findViewById(R.id.login_line1);
        mLine2 = view.findViewById(R.id.login_line2);
        mNextTextView = (TextView) view.findViewById(R.id.submit);

        mPhoneEditTxt = (EditText) view.findViewById(R.id.login_phone_number);
        mPassWordEditText = (EditText) view.findViewById(R.id.login_phone_password);
        // This watcher and PhoneWatcher both set the submit view's enabled state, so whichever
        // field changed last decides it.
        mPassWordEditText.addTextChangedListener(new PasswordTextChangedListener());
        // Both fields get a callback that refuses to create the text-selection action mode, which
        // blocks the copy and paste menu on them.
        mPassWordEditText.setCustomSelectionActionModeCallback(new MyActionCallcback());
        mPassWordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mPassWordEditText focus: " + hasFocus);
            }
        });
        // The submit view starts disabled and is enabled only by the text watchers.
        mNextTextView.setEnabled(false);
        mNextTextView.setOnClickListener(new NextStepListener());

        // The formatter is added before mPhoneWatcher, so PhoneWatcher sees text that already has
        // the formatter's spaces; getNormalPhone strips them again.
        mPhoneEditTxt.addTextChangedListener(mPhoneFormatter);
        mPhoneEditTxt.addTextChangedListener(mPhoneWatcher);

        // The stored plain number is turned into its display form, then set after the watchers are
        // attached, so both watchers react to the pre-filled value.
        String phone = PhoneUtils.getNormalPhone();
        phone = PhoneUtils.toSpecialPhone(phone);

        mPhoneEditTxt.setText(phone);
        mPhoneEditTxt.setCustomSelectionActionModeCallback(new MyActionCallcback());
        mPhoneEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mPhoneEditTxt focus: " + hasFocus);
                // Any gain of focus on the phone field hands control to the switcher, including
                // the requestFocus below when no phone is stored.
                if (hasFocus && mFragmentSwitcher != null) {
                    mFragmentSwitcher.transform(3, 2, null);
                }
            }
        });

        mPasswordBtn = (ImageView) view.findViewById(R.id.login_showPassWord_btn);
        mPasswordBtn.setOnClickListener(new PasswordListener());

        mLoadingContainer = view.findViewById(R.id.one_login_dot_loading_container);
        mLoadingView = view.findViewById(R.id.dot_loading);
        // The loading view's background must be an AnimationDrawable, or this cast fails when the
        // view is created.
        mLoadingAnimation = (AnimationDrawable) mLoadingView.getBackground();

        mForget = (TextView) view.findViewById(R.id.login_forgot);
        mForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OmegaSDK.trackEvent("tone_p_x_pswd_forget_ck");

                // The second code is 1 when AvailableState.isInAmerican() is true and 86
                // otherwise; the same rule is repeated before each login request.
                int countryCode = AvailableState.isInAmerican() ? 1 : 86;
                CoreController.doFetchCode(mApplicationContext, PhoneUtils.getECountryCode().getCountryCode(), countryCode, true, new CoreController.FetCodeCallback() {
                    @Override
                    public void onSuccess(ResponseInfo result) {

                        // A missing errno becomes -101, which matches no branch below, so it falls
                        // into the final else and shows a toast.
                        int errno = result.getErrno() == null ? -101 : Integer.valueOf(result.getErrno());

                        if (errno == 0) {
                            if (mFragmentSwitcher != null) {
                                mFragmentSwitcher.transform(3, 1, null);
                            }
                        } else if (errno == 1002) {
                            if (TextUtils.isEmpty(result.getError())) {
                                result.setError(getString(R.string.one_login_str_didi_voice_check));
                            }
                            if (mLoginView != null) {
                                mLoginView.setShowVoiceDial(true, result.getError());
                            }
                            if (mFragmentSwitcher != null) {
                                mFragmentSwitcher.transform(3, 1, null);
                            }
                        } else if (errno == 1003) {
                            if (mLoginView != null) {
                                mLoginView.setPreStat(1);
                            }
                            if (mFragmentSwitcher != null) {
                                mFragmentSwitcher.transform(3, 5, null);
                            }
                        } else {
                            if (!TextUtils.isEmpty(result.getError())) {
                                ToastHelper.showShortInfo(mApplicationContext, result.getError());
                            } else {
                                ToastHelper.showShortInfo(mApplicationContext, R.string.one_login_str_setvice_wander_tip);
                            }
                            if (mFragmentSwitcher != null) {
                                mFragmentSwitcher.transform(3, 1, null);
                            }
                        }
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });

        // Focus goes to the phone field only when no stored number was available; this also
        // triggers the focus listener above.
        if (TextUtils.isEmpty(phone)) {
            mPhoneEditTxt.requestFocus();
        }

        mCountrySwitcherView = (CardCountrySwitcherView) view.findViewById(R.id.country_switcher_view);
        // The switcher is shown only when an American account is available, but the change
        // listener is attached in every case.
        if (AvailableState.isAmericanAccountAvailable()) {
            mCountrySwitcherView.setItem(PhoneUtils.getECountryCode());
            mCountrySwitcherView.setVisibility(View.VISIBLE);
        }
        mCountrySwitcherView.setCountryChangeListener(new CardCountrySwitcherView.CountryChangeListener() {
            @Override
            public void onCountryChange(ECountryCode item) {
                // The new country is stored globally first, because getMatchedFirstPhone and
                // toSpecialPhone below read it.
                PhoneUtils.setECountryCode(item);
                if (item == ECountryCode.UAS) {
                    mPhoneFormatter.updateCountry(ECountryCode.UAS);
                } else if (item == ECountryCode.CHINA) {
                    mPhoneFormatter.updateCountry(ECountryCode.CHINA);
                }
                // The saved phone is replaced with the first history number that matches the new
                // country, so the field shows a number fitting that country.
                PhoneUtils.setNormalPhone(PhoneUtils.toNormalPhone(PhoneUtils.getMatchedFirstPhone(PhoneUtils.getECountryCode())));
                String phone = PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone());
                mPhoneEditTxt.setText(phone);
                if (!TextUtils.isEmpty(phone)) {
                    // Moving the caret is posted to the view's queue so it runs after setText and
                    // its watchers finish, placing it at the final formatted length.
                    mPhoneEditTxt.post(new Runnable() {
                        @Override
                        public void run() {
                            mPhoneEditTxt.setSelection(mPhoneEditTxt.getText().length());
                        }
                    });
                }
                // Clearing the password triggers PasswordTextChangedListener, which disables
                // submit and hides the show-password button.
                mPassWordEditText.setText("");
            }
        });
        // Sets the initial visibility of the show-password button, since the text watcher only
        // runs on later edits.
        mPasswordBtn.setVisibility(TextUtils.isEmpty(mPassWordEditText.getText()) ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "LoginFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        boolean autoLoginByPW = getArguments() != null && getArguments().getBoolean("key_auto_login_by_pw");
        String tmpPassword = PasswordUtils.getTempPassword();
        boolean canLoginByPW = autoLoginByPW && !TextUtils.isEmpty(tmpPassword);

        trans(canLoginByPW);
        if (canLoginByPW) {
            if (mLoginView != null) {
                mLoginView.setAutoLoginByPW(false);
            }
            autoLoginByPW(tmpPassword);
        }
    }

    /**
     * With auto login the stored temporary password is placed in the field. Otherwise the field is
     * emptied and given a hint. Focus goes to the password field in both cases.
     */
    private void trans(boolean isAutoLogin) {
        if (isAutoLogin) {
            mPassWordEditText.setText(PasswordUtils.getTempPassword());
            mPassWordEditText.requestFocus();
        } else {
            mPassWordEditText.setHint(mApplicationContext.getString(R.string.one_login_str_please_pw));
            mPassWordEditText.setText("");
            mPassWordEditText.requestFocus();
        }
    }

    /**
     * Follows the same steps as NextStepListener but skips the PasswordUtils.isValid check,
     * sending the stored password as it is.
     */
    private void autoLoginByPW(String password) {
        showProgress();
        if (mLoginView != null) {
            mLoginView.hidePopErr();
        }
        loginByPW(mApplicationContext,
                mLat,
                mLng,
                mData,
                password);
    }

    @Deprecated
    class MyArrayAdapter extends ArrayAdapter<String> implements Filterable {
        private LinkedList<Integer> mIdxs = new LinkedList<Integer>();
        private boolean isChecking;

        public MyArrayAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.d("MyArrayAdapter", "getView");
            Log.d("MyArrayAdapter", "position：" + position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.one_login_layout_v_autov, null);
                holder = new ViewHolder();
                holder.mTextVew = (TextView) convertView.findViewById(R.id.phone_history);
                if (holder.mTextVew != null) {
                    ViewGroup.LayoutParams lp = holder.mTextVew.getLayoutParams();
                    if (lp != null) {
                        //可以动态修改高度和宽度
                        Log.d(TAG, "before, height: " + lp.height + "width: " + lp.width);
                        lp.height = mPhoneEditTxt.getLayoutParams().height;
                        lp.width = mPhoneEditTxt.getLayoutParams().width;
                        Log.d(TAG, "after, height: " + lp.height + "width: " + lp.width);
                    }
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String s = String.valueOf(getItem(position));
            Log.d("MyArrayAdapter", s);

            // The differing character is wrapped in a red font tag. For example, with s "138 1234
            // 5679" and idx 12, the output is "138 1234 567" plus a red "9".
            if (isChecking && position < mIdxs.size()) {
                int idx = mIdxs.get(position);
                String tmp = s.substring(0, idx) + "<font color='red'>" + s.charAt(idx) + "</font>" + s.substring(idx + 1,
                        s.length());
                holder.mTextVew.setText(Html.fromHtml(tmp));
            } else {
                holder.mTextVew.setText(getItem(position));
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            Filter arrayFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Log.d("MyArrayAdapter", "performFiltering");

                    // 用户输入的字符，之后可根据该字符进行过滤
                    String filterString = String.valueOf(constraint);
                    Log.d("MyArrayAdapter", filterString);

                    LinkedList<String> nArrayList = new LinkedList<>();
                    int len;
                    // The threshold is 12 characters for UAS and 13 otherwise, compared against
                    // the raw constraint text.
                    if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
                        len = 12;
                    } else {
                        len = 13;
                    }
                    // Below the threshold, every history number that starts with the typed text is
                    // collected, and highlighting is turned off.
                    if (filterString.length() < len) {
                        isChecking = false;
                        // 从历史号码中按前缀匹配
                        for (String str : PhoneUtils.getPhoneQueue()) {
                            if (str.startsWith(filterString)) {
                                nArrayList.add(str);
                            }
                        }
                    } else {
                        // At or above the threshold, mIdxs is cleared, then filled again alongside
                        // the matches, so match k and mIdxs.get(k) refer to the same number.
                        isChecking = true;
                        mIdxs.clear();
                        // 找出与输入只差一位的历史号码，并记录不同的位置
                        for (String str : PhoneUtils.getPhoneQueue()) {
                            char[] a = filterString.toCharArray();
                            char[] b = str.toCharArray();
                            int idx = -1;
                            int num = 0;
                            int i;
                            // Counts character differences over the first len positions and stops
                            // once a second difference is found. For example, "138 1234 5678"
                            // against "138 1234 5679" ends with num 1 and idx 12.
                            for (i = 0; i < len; i++) {
                                if (a[i] != b[i]) {
                                    num++;
                                    idx = i;
                                }

                                if (num > 1) {
                                    break;
                                }
                            }

                            // i == len means the loop ran to the end without breaking, so only
                            // numbers with exactly one differing position are kept; identical
                            // numbers (num 0) are dropped.
                            if (i == len && num == 1) {
                                nArrayList.add(str);
                                mIdxs.add(idx);
                            }
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = nArrayList;
                    filterResults.count = nArrayList.size();
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    Log.d("MyArrayAdapter", "publishResults");
                    if (results != null && results.count > 0) {
                        // 一次只过滤出一个结果。
                        clear();
                        addAll(new String[]{((LinkedList<String>) results.values).getFirst()});
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return arrayFilter;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class PasswordTextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit is enabled purely from PasswordUtils.isValid on the password text, whatever
            // the phone field holds.
            boolean isPassword = PasswordUtils.isValid(s.toString());
            if (isPassword) {
                mNextTextView.setEnabled(true);
            } else {
                mNextTextView.setEnabled(false);
            }
            mPasswordBtn.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    static class ViewHolder {
        TextView mTextVew;
    }

    /**
     * Returning false from onCreateActionMode stops the action mode from starting, so the other
     * methods never take effect.
     */
    class MyActionCallcback implements ActionMode.Callback {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Uses setClickable rather than setEnabled, so the enabled state kept by the text watchers is
     * left as it is while a request is running.
     */
    private void showProgress() {
        mNextTextView.setClickable(false);
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadingAnimation.start();
    }

    private void hideProgress() {
        mNextTextView.setClickable(true);
        mLoadingAnimation.stop();
        mLoadingContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes two requests in order: first a public key, then the login with the password encrypted
     * under that key. The phone sent is PhoneUtils.getNormalPhone(), not the field text, and
     * location comes from mLat and mLng.
     */
    private void loginByPW(final Context context, String lat, String lng, final Bundle bundle, final String password) {
        // The zone id is fixed at 0 and sent with both requests.
        final int mZoneId = 0;
        int countryCode = AvailableState.isInAmerican() ? 1 : 86;
        LoginStore.getInstance().fetchPublicKey(context, PhoneUtils.getNormalPhone(), mLat, mLng, mZoneId, PhoneUtils.getECountryCode().getCountryCode(), countryCode, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo info) {
                // As elsewhere, a null errno becomes -101; any non-zero value stops here with the
                // server's error text and ends the progress state.
                int errCode = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
                if (errCode != 0) {
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    ToastHelper.showShortError(mApplicationContext, info.getError());
                    hideProgress();
                } else {
                    final String pubKey = info.getPubkey();
                    final String rsaKey = info.getRsakey();
                    // Both keys are saved before encryption; rsakey is sent along with the
                    // encrypted password in the second request.
                    LoginStore.getInstance().putAndSave(context, "pubkey", pubKey);
                    LoginStore.getInstance().putAndSave(context, "rsakey", rsaKey);
                    final String crytedPwd;
                    // If encryption throws, a send-failed toast is shown and the method returns
                    // without sending any login request.
                    try {
                        crytedPwd = Crytor.encodePassword(pubKey, password);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage(), e);
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_send_faild);
                        hideProgress();
                        return;
                    }
                    // The Handler uses the calling thread's looper, and the login request is
                    // posted to run after 10 milliseconds.
                    Handler handleSend = new Handler();
                    handleSend.postDelayed(new Runnable() {
                        public void run() {
                            int countryCode = AvailableState.isInAmerican() ? 1 : 86;
                            LoginStore.getInstance().passwordLogin(context, PhoneUtils.getNormalPhone(), crytedPwd, rsaKey,
                                    mLat,
                                    mLng,
                                    mZoneId,
                                    PhoneUtils.getECountryCode().getCountryCode(),
                                    countryCode,
                                    new ResponseListener<ResponseInfo>() {
                                        @Override
                                        public void onSuccess(ResponseInfo info) {
                                            // Same null-to--101 mapping as above, so a missing
                                            // errno reaches the default branch.
                                            int errCode = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
                                            switch (errCode) {
                                                case 0:
                                                    ToastHelper.showShortCompleted(context, R.string.one_login_str_login_success);
                                                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                    // The pop flag is compared with the string "1". When
                                                    // it matches, the switcher gets a transform;
                                                    // otherwise the host finishes or jumps. User info
                                                    // and the phone are saved in both cases.
                                                    boolean isPop = "1".equals(LoginStore.getPop());
                                                    if (isPop) {// show pop ui
                                                        if (mFragmentSwitcher != null) {
                                                            mFragmentSwitcher.transform(3, 4, null);
                                                        }
                                                    } else if (mFinishOrJumpListener != null) { // normal
                                                        mFinishOrJumpListener.onFinishOrJump();
                                                    }
                                                    CoreController.getInfo(context, bundle);
                                                    PhoneUtils.savePhone(PhoneUtils.getNormalPhone());
                                                    if (mLoginView != null) {
                                                        mLoginView.hidePopErr();
                                                    }
                                                    break;
                                                // Shows the server message in the host popup and
                                                // clears the password, which also disables submit
                                                // through PasswordTextChangedListener.
                                                case -414:
                                                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                    if (mLoginView != null) {
                                                        mLoginView.showPopErr(info.getError());
                                                    }
                                                    mPassWordEditText.setText("");
                                                    hideProgress();
                                                    break;
                                                // Switches screens first, then shows the server's
                                                // error text and ends the progress state.
                                                case -418:
                                                    if (mFragmentSwitcher != null) {
                                                        mFragmentSwitcher.transform(3, 1, null);
                                                    }
                                                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                    ToastHelper.showShortError(mApplicationContext, info.getError());
                                                    hideProgress();
                                                    break;
                                                // The password is stored as the temporary password,
                                                // which onActivityCreated can read later for an
                                                // automatic login. This branch neither dismisses the
                                                // dialog nor hides progress.
                                                case 1003:
                                                    if (mLoginView != null) {
                                                        mLoginView.setPreStat(3);
                                                    }
                                                    PasswordUtils.setTempPassword(password);
                                                    if (mFragmentSwitcher != null) {
                                                        mFragmentSwitcher.transform(3, 5, null);
                                                    }
                                                    break;
                                                default:
                                                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                                    ToastHelper.showShortError(mApplicationContext, info.getError());
                                                    hideProgress();
                                                    break;
                                            }
                                        }

                                        @Override
                                        public void onFail(Throwable throwable) {
                                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                            ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_send_faild);
                                            hideProgress();
                                        }
                                    });
                        }
                    }, 10);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_send_faild);
                hideProgress();
            }
        });

    }

    /**
     * Strips the formatter's spaces, so "138 1234 5678" becomes "13812345678"; used only to
     * validate input, never sent.
     */
    private String getNormalPhone() {
        return mPhoneEditTxt.getText().toString().replaceAll(" ", "");
    }

    class PhoneWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = getNormalPhone();
            if (mLoginView != null) {
                mLoginView.hidePopErr();
            }
            if (TextUtils.isEmpty(phone)) {
                mNextTextView.setEnabled(false);
            } else if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
                if (phone.length() == 10) {
                    mNextTextView.setEnabled(true);
                } else {
                    mNextTextView.setEnabled(false);
                }
            } else {
                if (LoginHelper.isRightPhoneNumber(phone)) {
                    if (phone.length() == 11) {
                        mNextTextView.setEnabled(true);
                    } else {
                        mNextTextView.setEnabled(false);
                    }
                } else {
                    mNextTextView.setEnabled(false);
                    // 以1开头且尚未输满11位时不提示
                    if ((!phone.startsWith("1") || phone.length() == 11) && mLoginView != null) {
                        mLoginView.showPopErr(getString(R.string.one_login_str_phone_number_count_error));
                    }
                }
            }
        }
    }

    class PasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The caret position is read before the transformation method changes and set again
            // afterwards, so the cursor stays where it was when masking is toggled.
            if (isShow) {
                int index = mPassWordEditText.getSelectionEnd();
                mPassWordEditText.setTransformationMethod(new PasswordTransformationMethod());
                mPassWordEditText.setSelection(index);
                mPasswordBtn.setImageResource(R.drawable.one_login_img_card_icon_login_password_hide_3x);
                isShow = false;
            } else {
                int index = mPassWordEditText.getSelectionEnd();
                mPassWordEditText.setTransformationMethod(null);
                mPassWordEditText.setSelection(index);
                mPasswordBtn.setImageResource(R.drawable.one_login_img_card_icon_login_password_display_3x);
                // Only switching to plain text is tracked; masking again sends no event.
                OmegaSDK.trackEvent("tone_p_x_pswd_clear_ck");
                isShow = true;
            }
        }
    }

    class NextStepListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The password is checked again on click because PhoneWatcher may have enabled submit
            // while the password was still invalid. On failure the popup gets an empty message and
            // no request is sent.
            OmegaSDK.trackEvent("tone_p_x_login_next_ck");
            String mPassword = mPassWordEditText.getText().toString();
            if (!PasswordUtils.isValid(mPassword)) {
                if (mLoginView != null) {
                    mLoginView.showPopErr("");
                }
                return;
            }
            showProgress();
            if (mLoginView != null) {
                mLoginView.hidePopErr();
            }
            loginByPW(mApplicationContext,
                    mLat,
                    mLng,
                    mData,
                    mPassword);
        }
    }
}

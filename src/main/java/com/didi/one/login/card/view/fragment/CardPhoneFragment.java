/*
 * Collects a phone number on a login card screen, enables the submit control only when the digits
 * fit the selected country's length rule, and on submit asks the login store how this number
 * should sign in. onCreate takes the host callbacks from the activity, reads location from the
 * arguments and sets the formatter's country. onCreateView attaches the formatter, the
 * PhoneWatcher validator and the country switcher to the edit text, then prefills it with the
 * number last stored in PhoneUtils. NextStepListener stores the number, shows the dot animation
 * and calls fetchLoginWay. Its callbacks either hide the progress with a toast or hand control to
 * the FragmentSwitcher, sometimes after requesting a code through CoreController.
 */
package com.didi.one.login.card.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.one.login.AvailableState;
import com.didi.one.login.CoreController;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.card.view.ILoginView;
import com.didi.one.login.card.view.IPhoneView;
import com.didi.one.login.card.view.component.CardCountrySwitcherView;
import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.LoginHelper;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.phoneformat.PhoneFormattingTextWatcher;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.LinkedList;
import java.util.List;

public class CardPhoneFragment extends Fragment implements IPhoneView {

    public static final String TAG = "CardPhoneFragment";
    /**
     * Application context taken in onCreate; used for the network check, toasts, and the store and
     * code requests.
     */
    protected Context mApplicationContext;
    /**
     * Host activity captured in onCreate; fetchLoginWay hides the progress and returns early when
     * this is null.
     */
    protected Activity mActivity;
    /**
     * Submit control with two separate flags: PhoneWatcher drives enabled, while showProgress and
     * hideProgress drive clickable.
     */
    private TextView mNextTextView;
    /**
     * This and the two listeners below are set in onCreate only when the activity implements the
     * interface, otherwise they stay null, so each use is null-checked.
     */
    protected FragmentSwitcher mFragmentSwitcher;
    protected ILoginView mLoginView;

    protected FinishOrJumpListener mFinishOrJumpListener;

    private EditText mPhoneEditTxt;

    private View mLoadingContainer;
    private View mLoadingView;
    private AnimationDrawable mLoadingAnimation;

    /**
     * Its country is kept in step with PhoneUtils' country code, both in onCreate and whenever the
     * switcher changes country.
     */
    private PhoneFormattingTextWatcher mPhoneFormatter = new PhoneFormattingTextWatcher();
    private PhoneWatcher mPhoneWatcher = new PhoneWatcher();

    private MyArrayAdapter mHistoryPhoneAdapter;

    /**
     * Latitude and longitude read from the "key_lat" and "key_lng" arguments and passed to
     * fetchWay; they stay null when no arguments were given.
     */
    private String mLat;
    private String mLng;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.one_login_layout_f_card_phone, container, false);
        mNextTextView = (TextView) view.findViewById(R.id.submit);
        mPhoneEditTxt = (EditText) view.findViewById(R.id.login_phone_number);

        mLoadingContainer = view.findViewById(R.id.one_login_dot_loading_container);
        mLoadingView = view.findViewById(R.id.dot_loading);
        // The loading view's background must be an AnimationDrawable or this cast throws;
        // showProgress and hideProgress start and stop it.
        mLoadingAnimation = (AnimationDrawable) mLoadingView.getBackground();

        //设置初始状态下不可用
        mNextTextView.setEnabled(false);
        // The button stays disabled until PhoneWatcher accepts the typed number.
        mNextTextView.setOnClickListener(new NextStepListener());

        // TextView calls watchers in the order they were added, so on each edit the formatter runs
        // before PhoneWatcher, which strips spaces before checking.
        mPhoneEditTxt.addTextChangedListener(mPhoneFormatter);
        mPhoneEditTxt.addTextChangedListener(mPhoneWatcher);

        // Prefilled only after both watchers are registered, so this setText runs PhoneWatcher and
        // the button's enabled state matches the restored number.
        String phone = PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone());
        mPhoneEditTxt.setText(phone);
        //屏蔽SelectionActionMode
        mPhoneEditTxt.setCustomSelectionActionModeCallback(new MyActionCallback());
        mPhoneEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mPhoneEditTxt focus: " + hasFocus);
            }
        });
        mPhoneEditTxt.requestFocus();

        // 地区简码选择器相关逻辑
        mCountrySwitcherView = (CardCountrySwitcherView) view
                .findViewById(R.id.country_switcher_view);
        // The switcher is made visible only when an American account is available; the change
        // listener below is attached either way.
        if (AvailableState.isAmericanAccountAvailable()) {
            mCountrySwitcherView.setItem(PhoneUtils.getECountryCode());
            mCountrySwitcherView.setVisibility(View.VISIBLE);
        }
        // On a country change, the new code is stored in PhoneUtils and the formatter is switched
        // for UAS or CHINA, while other codes leave it unchanged. The first stored number for that
        // country is then loaded, saved as the current number and shown formatted.
        mCountrySwitcherView.setCountryChangeListener(new CardCountrySwitcherView.CountryChangeListener() {
            @Override
            public void onCountryChange(ECountryCode code) {
                PhoneUtils.setECountryCode(code);
                if (code == ECountryCode.UAS) {
                    mPhoneFormatter.updateCountry(ECountryCode.UAS);
                } else if (code == ECountryCode.CHINA) {
                    mPhoneFormatter.updateCountry(ECountryCode.CHINA);
                }
                final String normalPhone = PhoneUtils.toNormalPhone(PhoneUtils.getMatchedFirstPhone(PhoneUtils.getECountryCode()));
                PhoneUtils.setNormalPhone(normalPhone);
                final String specialPhone = PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone());
                mPhoneEditTxt.setText(specialPhone);
                if (!TextUtils.isEmpty(specialPhone)) {
                    // Posting moves the cursor to the end of the new text on a later pass of the
                    // UI thread's queue, and it is skipped when the text is empty.
                    mPhoneEditTxt.post(new Runnable() {
                        @Override
                        public void run() {
                            mPhoneEditTxt.setSelection(mPhoneEditTxt.getText().length());
                        }
                    });
                }
            }

        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is read in onCreate, so the fragment must already be attached or the next
        // line throws.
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

        // Without arguments, mLat, mLng and mData all stay null.
        Bundle args = getArguments();
        if (args != null) {
            mLat = args.getString("key_lat");
            mLng = args.getString("key_lng");
            mData = args.getBundle("key_bundle");
        }

        // Only CHINA and UAS set a formatter country; any other code leaves the formatter at its
        // default.
        if (PhoneUtils.getECountryCode() == ECountryCode.CHINA) {
            mPhoneFormatter.updateCountry(ECountryCode.CHINA);
        } else if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
            mPhoneFormatter.updateCountry(ECountryCode.UAS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only spaces are removed, so "138 0013 8000" becomes "13800138000"; other characters are
     * kept.
     */
    private String getNormalPhone() {
        String phone = mPhoneEditTxt.getText().toString().replaceAll(" ", "");
        return phone;
    }

    /**
     * Suggests stored numbers from PhoneUtils.getPhoneQueue. Input shorter than the full formatted
     * length is prefix-matched, and full-length input is matched when exactly one character
     * differs, with that position recorded for highlighting. isChecking and mIdxs are written by
     * the filter and read by getView.
     */
    @Deprecated
    class MyArrayAdapter extends ArrayAdapter<String> implements Filterable {
        /**
         * True after a one-difference match pass, false after a prefix pass; getView highlights
         * only when it is true.
         */
        private boolean isChecking;
        /**
         * Differing character index for each match, in the same order as the filter's result list.
         */
        private LinkedList<Integer> mIdxs = new LinkedList<>();

        public MyArrayAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("MyArrayAdapter", "getView");
            Log.d("MyArrayAdapter", "position：" + position);
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, then the row text is resized to the phone field's
                // layout width and height.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.one_login_layout_v_autov, null);
                holder = new ViewHolder();
                holder.mTextVew = (TextView) convertView.findViewById(R.id.phone_history);

                if (holder.mTextVew != null) {
                    ViewGroup.LayoutParams params = holder.mTextVew.getLayoutParams();
                    if (params != null) {
                        Log.d(TAG, "before, height: " + params.height + "width: " + params.width);
                        params.height = mPhoneEditTxt.getLayoutParams().height;
                        params.width = mPhoneEditTxt.getLayoutParams().width;
                        Log.d(TAG, "after, height: " + params.height + "width: " + params.width);
                    }
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String content = String.valueOf(getItem(position));
            Log.d("MyArrayAdapter", content);
            // Example: content "138 0013 8000" with idx 2 becomes "13<font color='red'>8</font>
            // 0013 8000", which Html.fromHtml renders with that character in red.
            if (isChecking && position < mIdxs.size()) {
                //将差异字符标红
                int idx = mIdxs.get(position);
                String targetChar = String.valueOf(content.charAt(idx));
                String subBegin = content.substring(0, idx);
                String subEnd = content.substring(idx + 1, content.length());
                content = subBegin + "<font color='red'>" + targetChar + "</font>" + subEnd;
                holder.mTextVew.setText(Html.fromHtml(content));
            } else {
                holder.mTextVew.setText(getItem(position));
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Log.d("MyArrayAdapter", "performFiltering");
                    String query = String.valueOf(constraint);
                    Log.d("MyArrayAdapter", query);
                    FilterResults results = new FilterResults();

                    LinkedList<String> resultList = new LinkedList<>();
                    // Full formatted length is 13 characters, or 12 when the country is UAS;
                    // shorter input cannot be compared position by position.
                    int maxCount = 13;//最大位数。
                    if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
                        maxCount = 12;
                    }

                    // Example: the query "138" keeps every queued entry that starts with "138", in
                    // queue order.
                    if (query.length() < maxCount) {//输入的数字不足以做模糊匹配，直接与保存的历史数字进行前方匹配。
                        isChecking = false;
                        for (String p : PhoneUtils.getPhoneQueue()) {
                            if (p.startsWith(query)) {
                                resultList.add(p);
                            }
                        }
                    } else { //模糊匹配
                        // Compares the first maxCount characters one by one and keeps entries that
                        // differ in exactly one position.
                        isChecking = true;
                        mIdxs.clear();
                        for (String p : PhoneUtils.getPhoneQueue()) {
                            int diffCount = 0;//字符差异值
                            int diffIdx = -1;//差异字符的位置
                            char[] queryArr = query.toCharArray();
                            char[] pArr = p.toCharArray();
                            int i = 0;
                            for (; i < maxCount; i++) {
                                if (queryArr[i] != pArr[i]) {
                                    diffCount += 1;
                                    diffIdx = i;
                                }

                                // A second difference ends the comparison early, leaving i below
                                // maxCount so the entry is rejected below.
                                if (diffCount > 1) {//存在2个不同字符，匹配失败，直接结束本次循环。
                                    break;
                                }
                            }

                            // i reaching maxCount means the loop ran to the end without breaking.
                            // Example: "138 0013 8000" against the stored "138 0013 8001" differs
                            // only at index 12, so the entry is kept with 12 recorded.
                            if (i == maxCount && diffCount == 1) {//有且只存在一个字符不同，匹配成功，添加到结果集中。同时保存不同字符的index。
                                resultList.add(p);
                                mIdxs.add(diffIdx);
                            }
                        }
                    }

                    results.values = resultList;
                    results.count = resultList.size();

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    Log.d("MyArrayAdapter", "publishResults");
                    if (results != null && results.count > 0) {

                        // The adapter's contents are replaced with the first match only, which
                        // pairs with the first recorded index in mIdxs.
                        MyArrayAdapter.this.clear();
                        MyArrayAdapter.this.addAll((String) (((LinkedList) results.values).getFirst()));
                        MyArrayAdapter.this.notifyDataSetChanged();
                    } else {
                        // With no matches the list is invalidated, and the current items are left
                        // in place.
                        MyArrayAdapter.this.notifyDataSetInvalidated();
                    }
                }
            };
        }
    }


    /**
     * Caches the row's text view on the recycled row through setTag.
     */
    static class ViewHolder {
        TextView mTextVew;
    }

    //屏蔽SelectActionMode
    class MyActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    /**
     * Uses setClickable rather than setEnabled, so taps are blocked while the button keeps its
     * enabled look.
     */
    private void showProgress() {
        mNextTextView.setClickable(false);
        mLoadingContainer.setVisibility(View.VISIBLE);
        mLoadingAnimation.start();
    }

    /**
     * Called on the early exits and on every failure path; the paths that switch fragments do not
     * call it.
     */
    private void hideProgress() {
        mNextTextView.setClickable(true);
        mLoadingAnimation.stop();
        mLoadingContainer.setVisibility(View.INVISIBLE);
    }

    private void fetchLoginWay(final String phone) {
        if (mActivity == null) {
            hideProgress();
            return;
        }
        if (!Utils.isNetworkConnected(mApplicationContext)) {
            hideProgress();
            ToastHelper.showShortInfo(mApplicationContext.getApplicationContext(), R.string.one_login_str_net_work_fail);
            return;
        }
        // The numeric code is 1 when AvailableState.isInAmerican() is true, otherwise 86. It is
        // sent alongside PhoneUtils' ECountryCode value.
        int countryCode;
        if (AvailableState.isInAmerican()) {
            countryCode = 1;
        } else {
            countryCode = 86;
        }

        LoginStore.getInstance().fetchWay(mApplicationContext, phone, mLat, mLng, 0, PhoneUtils.getECountryCode().getCountryCode(), countryCode,
                new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo response) {
                        Log.d(TAG, "fetchWay onSuccess: " + response);
                        // Integer.valueOf parses the errno string. Any missing or non-zero value
                        // shows the server's error text and restores the button.
                        if (response.getErrno() == null || Integer.valueOf(response.getErrno()) != 0) {
                            ToastHelper.showShortError(mApplicationContext.getApplicationContext(), response.getError());
                            hideProgress();
                        } else {
                            // A gkflag of "1" requests a verification code at once; any other
                            // value switches with transform(2, 3, null) without asking for one.
                            if (response.getGkflag().equals("1")) {
                                int countryCode;
                                if (AvailableState.isInAmerican()) {
                                    countryCode = 1;
                                } else {
                                    countryCode = 86;
                                }
                                //直接请求验证码
                                CoreController.doFetchCode(mApplicationContext,
                                        PhoneUtils.getECountryCode().getCountryCode(),
                                        countryCode, true, new CoreController.FetCodeCallback() {
                                            @Override
                                            public void onSuccess(ResponseInfo response) {

                                                // A missing errno becomes -101, which no case
                                                // matches, so it falls through to the default
                                                // branch.
                                                int errno = response.getErrno() == null ? -101 : Integer.valueOf(response.getErrno());
                                                switch (errno) {
                                                    // Success goes on with transform(2, 1, null).
                                                    case 0://正常返回，无错误，进行下一步
                                                        if (mFragmentSwitcher != null) {
                                                            mFragmentSwitcher.transform(2, 1, null);
                                                        }
                                                        break;
                                                    //特定错误码
                                                    case 1002://需要语音验证
                                                        if (TextUtils.isEmpty(response.getError())) {
                                                            response.setError(getString(R.string.one_login_str_didi_voice_check));
                                                        }

                                                        if (mLoginView != null) {
                                                            mLoginView.setShowVoiceDial(true, response.getError());
                                                        }
                                                        if (mFragmentSwitcher != null) {//进行下一步
                                                            mFragmentSwitcher.transform(2, 1, null);
                                                        }
                                                        break;
                                                    // Sets the login view's pre-state to 1 and switches
                                                    // with transform(2, 5, null) instead of the usual
                                                    // target.
                                                    case 1003:
                                                        if (mLoginView != null) {
                                                            mLoginView.setPreStat(1);
                                                        }
                                                        if (mFragmentSwitcher != null) {
                                                            mFragmentSwitcher.transform(2, 5, null);
                                                        }
                                                        break;
                                                    // Any other errno shows the server text, or a
                                                    // generic tip when it is empty, and then still
                                                    // proceeds with transform(2, 1, null).
                                                    default://其他错误码
                                                        if (!TextUtils.isEmpty(response.getError())) { //提示信息
                                                            ToastHelper.showShortInfo(mApplicationContext.getApplicationContext(), response.getError());
                                                        } else { //通用提示
                                                            ToastHelper.showShortInfo(mApplicationContext.getApplicationContext(), R.string.one_login_str_setvice_wander_tip);
                                                        }
                                                        if (mFragmentSwitcher != null) {//进行下一步
                                                            mFragmentSwitcher.transform(2, 1, null);
                                                        }
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onFail() {
                                                Log.d(TAG, "doFetchCode onFail: ");
                                                ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_net_work_fail);
                                                hideProgress();
                                            }
                                        }
                                );
                            } else {
                                if (mFragmentSwitcher != null) {
                                    mFragmentSwitcher.transform(2, 3, null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable result) {
                        Log.d(TAG, "fetchWay onFail: " + result);
                        ToastHelper.showShortError(mApplicationContext, R.string.one_login_str_net_work_fail);
                        hideProgress();
                    }
                }
        );
    }

    /**
     * Assigned in onCreateView from the layout; its listener drives country and number changes.
     */
    private CardCountrySwitcherView mCountrySwitcherView;
    /**
     * Bundle read from the "key_bundle" argument in onCreate; stays null without arguments.
     */
    private Bundle mData;

    //手机号输入监听类
    class PhoneWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any earlier inline error is cleared on every edit before the new text is checked.
            String phone = getNormalPhone();
            if (mLoginView != null) {
                mLoginView.hidePopErr();
            }
            if (TextUtils.isEmpty(phone)) {
                mNextTextView.setEnabled(false);
                return;
            }

            // For UAS only the length counts: exactly 10 digits enables the button, with no error
            // shown.
            if (PhoneUtils.getECountryCode() == ECountryCode.UAS) {
                if (phone.length() == 10) {
                    mNextTextView.setEnabled(true);
                } else {
                    mNextTextView.setEnabled(false);
                }
            } else {
                // For other countries, a number LoginHelper rejects disables the button. The error
                // appears only when the number does not start with "1" or has reached 11 digits,
                // so "2" warns at once while a rejected "1380013" stays silent.
                if (!LoginHelper.isRightPhoneNumber(phone)) {
                    mNextTextView.setEnabled(false);
                    //不以1开头或已满11位时提示错误
                    if (!phone.startsWith("1") || phone.length() == 11) {
                        if (mLoginView != null) {
                            mLoginView.showPopErr(getString(R.string.one_login_str_phone_number_count_error));
                        }
                    }
                    return;
                }

                //满足 11 位的情况
                if (phone.length() == 11) {
                    mNextTextView.setEnabled(true);
                } else {
                    mNextTextView.setEnabled(false);
                }
            }
        }
    }

    class NextStepListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Records a tap event through OmegaSDK before any checks run.
            OmegaSDK.trackEvent("tone_p_x_login_next_ck");

            // The number is stored in PhoneUtils before the request, so later steps read it from
            // there rather than from this field.
            final String phone = PhoneUtils.toNormalPhone(mPhoneEditTxt.getText().toString().trim());

            PhoneUtils.setNormalPhone(phone);
            // Progress is shown first, and fetchLoginWay hides it on its early returns and on each
            // failure.
            showProgress();
            fetchLoginWay(phone);
        }
    }
}

/*
 * A one-key login screen built from an inflated layout. Clicks go to mLoginViewListener, and
 * analytics go through LoginOmegaUtil, tagged with the AbsThirdPartyLoginBase given at
 * construction. The next button asks for a token only while the agreement checkbox is ticked. The
 * setters fill in the phone number, the operator sentence and the protocol link text, and
 * showError() posts its toast to the main thread.
 */
package com.didi.unifylogin.onekey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;
import com.didi.thirdpartylogin.base.onekey.OneKeyLoginViewBase;
import com.didi.unifylogin.utils.CertificationController;
import com.didi.unifylogin.utils.LoginOmegaUtil;
import com.didi.unifylogin.utils.customview.LoginTitleBar;

public class OneKeyLoginView extends OneKeyLoginViewBase {

    /**
     * Operator codes matched case-insensitively in setOperator; any other code falls through to
     * the default name there.
     */
    private static final String CHINA_MOBILE = "CMCC";
    private static final String CHINA_UNICOM = "CUCC";
    private static final String CHINA_TELECOM = "CTCC";
    private LoginTitleBar titleBar;
    private TextView phoneTv;
    private TextView opreatorTv;
    private Button nextBtn;
    private CheckBox lawCb;
    private LinearLayout lawLl;
    private TextView lawTv;
    private TextView otherWayTv;
    /**
     * Bound to the main looper so that showError() can show its toast even when called from
     * another thread.
     */
    private Handler mHandler;
    private AbsThirdPartyLoginBase mThirdPartyLoginBase;
    Context mContext;

    /**
     * Every constructor passes the login base on to initView, which all listeners need for their
     * tracking events.
     */
    public OneKeyLoginView(Context context, AbsThirdPartyLoginBase thirdPartyLoginBase) {
        super(context);
        initView(context, thirdPartyLoginBase);
    }

    public OneKeyLoginView(Context context, AttributeSet attrs, AbsThirdPartyLoginBase thirdPartyLoginBase) {
        super(context, attrs);
        initView(context, thirdPartyLoginBase);
    }

    public OneKeyLoginView(Context context, AttributeSet attrs, int defStyleAttr, AbsThirdPartyLoginBase thirdPartyLoginBase) {
        super(context, attrs, defStyleAttr);
        initView(context, thirdPartyLoginBase);
    }

    /**
     * Order matters: the layout is inflated into this view, then the child views are looked up,
     * and only then are listeners attached. Calling initListener earlier would fail on null views.
     */
    private void initView(Context context, AbsThirdPartyLoginBase absThirdPartyLoginBase) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mThirdPartyLoginBase = absThirdPartyLoginBase;
        View view = LayoutInflater.from(context).inflate(R.layout.login_unify_view_one_key_login, this);
        titleBar = view.findViewById(R.id.v_title_bar);
        phoneTv = view.findViewById(com.didi.sdk.address.R.id.tv_phone);
        opreatorTv = view.findViewById(R.id.tv_operator);
        nextBtn = view.findViewById(R.id.btn_next);
        lawCb = view.findViewById(com.didi.sdk.address.R.id.cb_law);
        lawLl = view.findViewById(R.id.ll_cb_law);
        lawTv = view.findViewById(com.didi.sdk.address.R.id.tv_law);
        otherWayTv = view.findViewById(R.id.tv_other_way);
        initListener();
    }

    private void initListener() {
        // Tapping anywhere on the agreement row toggles the checkbox, so the row works as a larger
        // touch target.
        lawLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lawCb.setChecked(!lawCb.isChecked());
            }
        });

        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a ticked agreement logs the authorize click and requests a token; otherwise
                // a toast asks the user to agree first.
                if (lawCb.isChecked()) {
                    new LoginOmegaUtil("tone_p_x_onekeylogin_authorize_ck", mThirdPartyLoginBase).send();
                    mLoginViewListener.onGetToken();
                } else {
                    showError(mContext.getString(R.string.login_unify_onekey_need_agree_law));
                }
            }
        });

        titleBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the other-way link both lead to onGoBack; only the link logs
                // a click event first.
                mLoginViewListener.onGoBack();
            }
        });

        lawTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity and mProtocolUrl are inherited fields; the protocol page opens with
                // whatever they hold when the link is tapped.
                CertificationController.loadLawStatus(mActivity, mProtocolUrl);
            }
        });
        otherWayTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginOmegaUtil("tone_p_x_login_otherway_ck", mThirdPartyLoginBase).send();
                mLoginViewListener.onGoBack();
            }
        });
    }

    /**
     * The toast is posted through mHandler, but the failure event (error_type "getphone") is sent
     * at once on the calling thread.
     */
    @Override
    public void showError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showShortError(mActivity, R.string.login_unify_cmcc_get_token_error);
            }
        });
        new LoginOmegaUtil("tone_p_x_onekeylogin_fail", mThirdPartyLoginBase).add("error_type", "getphone").send();

    }

    /**
     * Unlike showError(), this shows the toast directly without mHandler; it is only called here
     * from the next-button click, which runs on the main thread.
     */
    public void showError(String msg) {
        ToastHelper.showShortError(mActivity, msg);
    }

    @Override
    public void setPhone(String phone) {
        if (phoneTv != null) {
            phoneTv.setText(phone);
        }
    }

    @Override
    public void setOperator(String operatorCode) {
        // The first name is the default. Only "CMCC" or "CUCC", in any letter case, replace it, so
        // "cucc" picks the second branch, while null or an unknown code keeps the default.
        if (opreatorTv != null) {
            String operatorName = "中国电信";
            if (CHINA_MOBILE.equalsIgnoreCase(operatorCode)) {
                operatorName = "中国移动";
            } else if (CHINA_UNICOM.equalsIgnoreCase(operatorCode)) {
                operatorName = "中国联通";
            }
            String operatorStr = "认证服务由" + operatorName + "提供";
            opreatorTv.setText(operatorStr);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The exposure event is sent each time the view is attached to a window, so it can fire
        // more than once.
        super.onAttachedToWindow();
        new LoginOmegaUtil("tone_p_x_onekeylogin_authorize_sw", mThirdPartyLoginBase).send();
    }

    @Override
    public void setProtocolName(String protocolName) {
        if (lawTv != null) {
            lawTv.setText(protocolName);
        }
    }
}

/*
 * Base layout for a one-key login screen. The owner sets the listener, activity and protocol url
 * and name. Subclasses show the phone, operator and error state, and call the listener to get a
 * token or go back.
 */
package com.didi.thirdpartylogin.base.onekey;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class OneKeyLoginViewBase extends LinearLayout {
    /**
     * Stays null until setLoginViewListener is called, so a callback made before then would throw.
     */
    protected ILoginViewListener mLoginViewListener;
    protected Activity mActivity;
    protected String mProtocolUrl;
    protected String mProtocolName;

    /**
     * view 逻辑层与 ui 层之间的回调
     */
    public interface ILoginViewListener {
        void onGetToken();

        void onGoBack();
    }

    public OneKeyLoginViewBase(Context context) {
        super(context);
    }

    public OneKeyLoginViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneKeyLoginViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoginViewListener(ILoginViewListener loginViewListener) {
        this.mLoginViewListener = loginViewListener;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setProtocolUrl(String url) {
        this.mProtocolUrl = url;
    }

    public void setProtocolName(String name) {
        this.mProtocolName = name;
    }

    public abstract void setPhone(String phone);

    public abstract void setOperator(String operator);

    public abstract void showError();
}

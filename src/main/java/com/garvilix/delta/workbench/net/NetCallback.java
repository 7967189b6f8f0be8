/*
 * Base listener that decodes a reply as BaseResponse<T>, sends the payload to onSuccess(T), and
 * otherwise reports the error. The entry point is onSuccess(url, response, duration), which checks
 * the code and routes to the success or error path. A session-ending code also forces a kick-off
 * logout through LoginFacade. getType tells the network layer which generic type to decode into,
 * using the subclass's type argument.
 */
package com.garvilix.delta.workbench.net;

import androidx.annotation.CallSuper;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didichuxing.foundation.util.TypeResolver;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.model.BaseResponse;
import com.garvilix.delta.workbench.net.impl.IResponseListener;
import com.garvilix.delta.workbench.util.AlertUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class NetCallback<T> implements IResponseListener<BaseResponse<T>> {
    public static final int ERR_SHOW_TOAST = 1;
    public static final int ERR_SHOW_ALERT = 2;

    /**
     * Default behaviour is a toast, shown automatically; the constructors can change either
     * setting.
     */
    private int errShowType = ERR_SHOW_TOAST;
    private boolean showError = true;

    private Logger mLogger = LoggerFactory.getLogger("NetCallback");

    public NetCallback() {
    }

    public NetCallback(boolean showError, int errShowType) {
        this.showError = showError;
        this.errShowType = errShowType;
    }

    public NetCallback(boolean showError) {
        this(showError, ERR_SHOW_TOAST);
    }

    public abstract void onSuccess(T data);

    /**
     * Builds a runtime ParameterizedType with no owner, standing for a generic top-level class
     * such as BaseResponse<User>.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    @Override
    public Type getType() {
        // Reads T from the concrete subclass. For example, new NetCallback<User>() {...} resolves
        // User, and getType returns BaseResponse<User>. T has to be fixed in a subclass for this
        // to work.
        Type subType = TypeResolver.getSuperclassTypeParameter(getClass());
        mLogger.debugEvent("getType", "type", subType);
        return type(BaseResponse.class, subType);
    }

    /**
     * Subclasses that override this must call super, or onSuccess(T) is never reached.
     */
    @CallSuper
    public void onSuccess(T data, String url) {
        onSuccess(data);
    }

    @Override
    public void onError(String url, BaseResponse response) {
        if (showError) {
            showError(response);
        }
    }

    private void showError(final BaseResponse response) {
        // The text includes the bracketed code, as built by BaseResponse.getError.
        final String msg = response.getError();
        switch (errShowType) {
            case ERR_SHOW_ALERT:
                AlertUtil.toast(msg);
                break;
            case ERR_SHOW_TOAST:
            default:
                AlertUtil.toast(msg);
        }
    }

    protected void onShowErrorCancel() {

    }

    @Override
    @CallSuper
    public void onSuccess(String url, BaseResponse<T> response, String duration) {
        // A null response throws instead of being treated as an error.
        if (response == null) { //保护不为空
            throw new IllegalArgumentException("Response data can not be null");
        }

        if (response.isAvailable()) {
            onSuccess(response.mData, url);
        } else {
            // onError runs before the session check, so with showError on, the message is shown
            // there first.
            onError(url, response);
            if (response.isUidInvalid()) {
                // When showError is off, onError stayed silent, so the message is toasted here.
                // Unless onError is overridden, a session-ending error is therefore shown once
                // whichever way the flag is set.
                if (!showError) {
                    AlertUtil.toast(BaseApplication.getAppContext(), response.getError());
                }
                // Any of the isUidInvalid codes ends the session as a kick-off and resets the app
                // to the splash screen.
                LoginFacade.logout(true);
            }
        }
    }
}

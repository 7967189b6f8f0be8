/*
 * Shows short toasts through ToastHelper in three styles, plain info, completed and loading, each
 * taking either text or a string resource. The overloads without a Context use the application
 * context from BaseApplication and delegate to the Context versions, so they can be called where
 * no Activity is at hand.
 */
package com.garvilix.delta.workbench.util;

import android.content.Context;

import androidx.annotation.StringRes;

import com.didi.sdk.util.ToastHelper;
import com.garvilix.delta.workbench.BaseApplication;

public class AlertUtil {

    public static void toast(Context context, String msg) {
        ToastHelper.showShortInfo(context, msg);
    }

    public static void toast(Context context, @StringRes int resId) {
        ToastHelper.showShortInfo(context, resId);
    }

    public static void toast(String msg) {
        toast(BaseApplication.getAppContext(), msg);
    }

    public static void toast(@StringRes int resId) {
        toast(BaseApplication.getAppContext(), resId);
    }

    public static void toastCompleted(Context context, String msg) {
        ToastHelper.showShortCompleted(context, msg);
    }

    public static void toastCompleted(Context context, @StringRes int resId) {
        ToastHelper.showShortCompleted(context, resId);
    }

    public static void toastCompleted(String msg) {
        toastCompleted(BaseApplication.getAppContext(), msg);
    }

    public static void toastCompleted(@StringRes int resId) {
        toastCompleted(BaseApplication.getAppContext(), resId);
    }

    public static void toastWait(Context context, String msg) {
        ToastHelper.showShortLoading(context, msg);
    }

    public static void toastWait(Context context, @StringRes int resId) {
        // The loading style is always given text, so the resource is resolved here first.
        ToastHelper.showShortLoading(context, context.getString(resId));
    }

    public static void toastWait(String msg) {
        toastWait(BaseApplication.getAppContext(), msg);
    }

    public static void toastWait(@StringRes int resId) {
        // Resolves the resource against the application context through AppUtil.getString, then
        // uses the text overload.
        toastWait(BaseApplication.getAppContext(), AppUtil.getString(resId));
    }
}

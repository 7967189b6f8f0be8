/*
 * Shows short or long toasts through ShadowToast, doing nothing when the context is null or is the
 * Application object, so only other contexts, such as activities, ever produce a toast.
 */
package com.didichuxing.upgrade.util;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.didiglobal.booster.instrument.ShadowToast;

public class ToastUtil {

    public static void showShort(Context context, CharSequence msg) {
        if (context == null) {
            return;
        }

        if (context instanceof Application) {
            return;
        }

        // The toast is built with the standard API but displayed through ShadowToast.show instead
        // of Toast.show.
        ShadowToast.show(Toast.makeText(context, msg, Toast.LENGTH_SHORT));
    }

    public static void showLong(Context context, CharSequence msg) {
        if (context == null) {
            return;
        }

        if (context instanceof Application) {
            return;
        }

        ShadowToast.show(Toast.makeText(context, msg, Toast.LENGTH_LONG));
    }
}

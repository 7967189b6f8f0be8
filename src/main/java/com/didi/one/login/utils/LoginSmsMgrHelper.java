/*
 * Guards calls into the shared LoginSmsMgr: sendSms does nothing unless a context, a number and
 * content are all present, and the unregister calls pass through.
 */
package com.didi.one.login.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

public class LoginSmsMgrHelper {
    public static void sendSms(Context c, String phoneNumber, String content,
                               LoginSmsMgr.SmsObserver observer, LoginSmsMgr.SmsListener callback) {
        if (c == null) {
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        LoginSmsMgr.getInstance().sendSms(c, phoneNumber, content, observer, callback);
    }

    public static void unregisterSmsObserver(Context c, ContentObserver observer) {
        if (c == null) {
            return;
        }

        LoginSmsMgr.getInstance().unregisterSmsObserver(c, observer);
    }

    /**
     * This removes only the listener; the content observer has to be removed separately through
     * unregisterSmsObserver.
     */
    public static void unregisterSmsListeners(LoginSmsMgr.SmsListener callback) {
        LoginSmsMgr.getInstance().unregisterSmsListener(callback);
    }
}

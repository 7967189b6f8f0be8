/*
 * Loads the "security" native library when the class is first initialized and declares its native
 * getDeviceId, plus Java helpers that return the IMEI from SystemUtil and the current time in
 * milliseconds as text.
 */
package com.didi.one.login.utils;

import android.content.Context;

import androidx.annotation.Keep;

import com.didi.sdk.util.SystemUtil;

@Keep
public class SecurityLib {

    static {


        try {
            // If loading fails, the class still initializes, but a later call to getDeviceId
            // throws UnsatisfiedLinkError.
            System.loadLibrary("security");
        } catch (UnsatisfiedLinkError e) {
            // ignore
        }
    }
    
    @Keep
    public static String getImei(Context context) {
        return SystemUtil.getIMEI();
    }

    @Keep
    public static String currentTime() {
        return "" + System.currentTimeMillis();
    }
    
    @Keep
    public static native String getDeviceId(Context context);
}

/*
 * Holds the process-wide, mutable server addresses for the login flow, along with the constant
 * request paths. The static fields are read through getters and changed by setters or by the mode
 * methods. setDebugMode and setDevModeListener each overwrite sType, so the last one called
 * decides which branch isTestNow takes. runTest changes hosts only when a listener is registered
 * and reports Undefine. isTestNow asks the listener on every call and can itself rewrite the
 * passport address.
 */
package com.didi.one.login.net;

import android.content.Context;
import android.util.Log;

public class LoginAPI {

    private static Context sContext;
    private static String sPassportURL = "https://passport.service.example/passport";
    private static String sCommonURL = "http://common.service.example";
    private static String sXjURL = "http://smsgw.service.example";
    /**
     * Test gateway address. Both runTest and kdRunTest copy this value into sKdURL, and
     * setTestKDURL must run before either of them to take effect.
     */
    private static String sTestKDURL = "https://gateway.test.example:9002";

    private static String sBaseKDURL = "https://gateway.service.example";


    public static void init(Context context) {
        sContext = context;
    }

    private static DevModeListener sDevModeListener;
    /**
     * Defaults to 0, which matches neither constant, so isTestNow falls to its final branch until
     * one of the two setters has run.
     */
    private static int sType;
    private final static int TYPE_DEV_MODE = 1;
    private final static int TYPE_DEBUG = 2;

    //调试debug模式
    //Debug 模式可以使用debug地址
    public static void setDebugMode() {
        // isTestNow returns isTest in every branch outside dev mode, so after this call isTestNow
        // reports true.
        sType = TYPE_DEBUG;
        isTest = true;
    }

    //开发者模式监听器
    public static void setDevModeListener(DevModeListener listener) {
        sDevModeListener = listener;
        // A later setDebugMode call would switch sType away from dev mode again and stop isTestNow
        // from consulting this listener.
        sType = TYPE_DEV_MODE;
    }

    /**
     * Starts false and is set true only by setDebugMode or runTest. Nothing in this class sets it
     * back to false.
     */
    private static boolean isTest = false;

    /**
     * Does nothing without a listener, or when the listener reports any mode other than Undefine.
     * Otherwise it moves the passport, common, Xj and gateway hosts to their test values together
     * and marks isTest.
     */
    public static void runTest() {
        if (sDevModeListener != null) {
            if (sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.Undefine) {
                sPassportURL = "http://passport.test.example/passport";
                sCommonURL = "http://common.test.example/qa";
                sXjURL = "http://passport.test.example/";
                sKdURL = sTestKDURL;
                isTest = true;
            }
        }
    }

    public static void kdRunTest() {
        sKdURL = sTestKDURL;
    }

    /**
     * Reads sBaseKDURL at call time, so a value given to setBaseKDURL only reaches getKdURL after
     * this runs.
     */
    public static void kdRunStable() {
        sKdURL = sBaseKDURL;
    }

    /**
     * In dev mode the result is: Release gives false, Debug gives true, Undefine gives isTest, and
     * PreRelease gives false. Any other value, or a null listener, also gives isTest.
     */
    public static boolean isTestNow() {
        if (sType == TYPE_DEV_MODE) {
            if (sDevModeListener != null) {
                if (sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.Release) {
                    return false;
                } else if (sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.Debug) {
                    return true;
                } else if (sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.Undefine) {
                    return isTest;
                }else if(sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.PreRelease){
                    Log.d("LoginStore","====== change to pre release mode =====");
                    // Asking isTestNow in PreRelease mode replaces the passport host, and the new
                    // value stays even if the listener later reports another mode.
                    sPassportURL = "https://prepassport.service.example/passport";
                    Log.d("LoginStore","====== "+sPassportURL +" =====");
                    return false;
                }
            }
            return isTest;
        } else if (sType == TYPE_DEBUG) {
            return isTest;
        } else {
            return isTest;
        }
    }

    /**
     * Replaces the common host directly, so a later runTest call would overwrite it.
     */
    public static void setCommonURL(String commonURL) {
        LoginAPI.sCommonURL = commonURL;
    }

    public static void setCommonAPI(String commonURL) {
    }

    public static String getPassportURL() {
        return sPassportURL;
    }

    public static String getCommonURL() {
        return sCommonURL;
    }

    public static String getXjURL() {
        return sXjURL;
    }

    /**
     * Java runs static initializers in the order they are written, and sBaseKDURL is declared
     * above this field. That means sKdURL starts with the production gateway value. Calling
     * setBaseKDURL later does not change it.
     */
    private static String sKdURL = sBaseKDURL;

    public static String getKdURL() {
        return sKdURL;
    }

    public static String getTestKDURL() {
        return sTestKDURL;
    }

    public static String getBaseKDURL() {
        return sBaseKDURL;
    }

    public static void setBaseKDURL(String baseKDURL) {
        sBaseKDURL = baseKDURL;
    }

    public static void setTestKDURL(String testKDURL) {
        sTestKDURL = testKDURL;
    }

    /**
     * Starts equal to BASE_CAPTCHA_URL. The two constants below are never applied automatically;
     * the caller has to pass one of them to setCaptchaURL.
     */
    private static String sCaptchaURL = "https://captcha.service.example/risk-pic/verification-code/img/create-get.htm";
    public static final String TEST_CAPTCHA_URL = "http://203.0.113.10:7022/risk-pic/verification-code/img/create-get.htm";
    public static final String BASE_CAPTCHA_URL = "https://captcha.service.example/risk-pic/verification-code/img/create-get.htm";

    public static String getCaptchaURL() {
        return sCaptchaURL;
    }

    public static void setCaptchaURL(String captchaURL) {
        sCaptchaURL = captchaURL;
    }

    /**
     * These hold the same values as the initial fields and the runTest literals. runTest uses its
     * own literals, so editing a constant here does not change what runTest sets.
     */
    public static final String BASE_PASSPORT_URL = "https://passport.service.example/passport";
    public static final String TEST_PASSPORT_URL = "http://passport.test.example/passport";
    public static final String BASE_COMMON_URL = "http://common.service.example";
    public static final String TEST_COMMON_URL = "http://common.test.example/qa";
    public static final String BASE_XJ_URL = "http://smsgw.service.example";
    public static final String TEST_XJ_URL = "http://passport.test.example/";


    static final public String API_GET_CODE = "login/smsMt";
    static final public String TEST_API_GET_CODE = "user/smsMt";
    static final public String API_GET_TOKEN = "login/sms";
    static final public String API_GET_TMP_TOKEN = "login/getTTicket";
    static final public String API_GET_KD_TOKEN = "gateway";
    static final public String API_LOGIN = "passenger/login";
    static final public String API_SERVER_CODE = "getloginsms";
    static final public String API_GET_PROFILE = "passenger/getprofile";
    static final public String API_LOGIN_OUT = "login/logout";

}

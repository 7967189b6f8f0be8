/*
 * Reports analytics events through OmegaSDK.trackEvent and adds the user's role from LoginStore
 * and a fixed SDK version string to each event's attributes. The string constants are the
 * attribute keys and the event ids that callers pass in.
 */
package com.didi.one.login.utils;

import android.text.TextUtils;

import com.didi.one.login.store.LoginStore;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Omega 辅助类，方便上报 Omega 埋点
 *
 */
public class OmegaUtil {

    /**
     * Attribute keys; only KEY_ROLE and KEY_SDK_VERSION are filled in here, and callers use the
     * others.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_FROM = "from";
    public static final String KEY_REASON = "reason";
    public static final String KEY_ROLE = "role";
    public static final String KEY_SDK_VERSION = "sdk_version";

    /**
     * Event ids to pass as eventId to sendEvent.
     */
    public static final String TONE_D_X_SETPSPT_OK_CK  = "tone_d_x_setpspt_ok_ck";
    public static final String TONE_D_X_SETPSPT_CLEAR_CK = "tone_d_x_setpspt_clear_ck";
    public static final String TONE_D_X_PSPT_FULLLOGIN_SW = "tone_d_x_pspt_fulllogin_sw";
    public static final String TONE_D_X_FULLLOGIN_CODE_SW = "tone_d_x_fulllogin_code_sw";
    public static final String TONE_D_X_FULLTEXT_CALLBACK_CK ="tone_d_x_fulltext_callback_ck";
    public static final String TONE_D_X_FULLTEXT_NOREC_CK = "tone_d_x_fulltext_norec_ck";
    public static final String TONE_D_X_FULLTEXT_RESEND_CK = "tone_d_x_fulltext_resend_ck";
    public static final String TONE_D_X_FULLTEXT_BACK_CK = "tone_d_x_fulltext_back_ck";
    public static final String TONE_D_X_FULLCODE_CALLBACK_CK = "tone_d_x_fullcode_callback_ck";
    public static final String TONE_D_X_FULLCODE_REFRESH_CK = "tone_d_x_fullcode_refresh_ck";
    public static final String TONE_D_X_FULLCODE_TEXT_SW = "tone_d_x_fullcode_text_sw";
    public static final String TONE_D_X_FULLCODE_BACK_CK = "tone_d_x_fullcode_back_ck";
    public static final String TONE_D_X_FULLLOGIN_LOGIN_OK = "tone_d_x_fulllogin_login_ck";
    public static final String TONE_D_X_FULLLOGIN_CLEAR_CK = "tone_d_x_fulllogin_clear_ck";
    public static final String TONE_D_X_FULLLOGIN_FOGET_CK = "tone_d_x_fulllogin_foget_ck";
    public static final String TONE_D_X_FGTPSPT_VERIFY_CK = "tone_d_x_fgtpspt_verify_ck";


    public static void sendEvent(String eventId, Map<String, Object> attrs) {
        // Events with a null or empty id are dropped without being reported.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        if (attrs == null) {
            // A null map is replaced so that the common attributes can still be attached.
            attrs = new HashMap<>();
        }
        // The caller's map is changed in place and the common values go in last, so a role or
        // sdk_version the caller put in is overwritten, and a reused map keeps these entries.
        appendCommonAttrs(attrs);
        OmegaSDK.trackEvent(eventId, attrs);
    }

    public static void sendEvent(String eventId) {
        // A new map for each call keeps attributes from leaking between events.
        sendEvent(eventId, new HashMap<String, Object>());
    }

    //设置全局环境属性
    public static void appendCommonAttrs(Map<String, Object> attrs) {
        // With null, the values go into a local map that the caller never sees; sendEvent never
        // passes null here.
        if (attrs == null) {
            attrs = new HashMap<>();
        }

        attrs.put(KEY_ROLE, LoginStore.getInstance().getRole());
        attrs.put(KEY_SDK_VERSION, "1.5.261-5.0");
    }
}

/*
 * Holds the string keys used to pass values in a Bundle between login screens, plus a few fixed
 * values for user type and SMS type. A key only has to be unique within one bundle, but writer and
 * reader must use the same text, so renaming a key's value breaks any screen that still reads the
 * old one.
 */
package com.didi.one.login;

/**
 * 界面跳转时 bundle 参数的 key 及相关常量
 */
public class BundleConstants {
    /**
     * 用户类型：新用户
     */
    public static final String USER_TYPE_NEW = "1";
    /**
     * 短信类型
     */
    public static final int SMS_TYPE_0 = 0;
    /**
     * CaptchaFragment passes SMS_TYPE_0 as the SMS type when it verifies a captcha.
     */
    public static final int SMS_TYPE_1 = 1;
    public static final String KEY_NEXT_STATE = "key_next_state";

    /**
     * 司机登录参数的key
     */
    public static final String KEY_DRIVER_LOGIN_PARAM = "key_driver_login_param";
    /**
     * key：验证码的类型
     */
    public static final String KEY_CAPTCHA_TYPE = "key_captcha_type";
    /**
     * key:语音提示
     */
    public static final String KEY_VOICE_TIP = "key_voice_tip";

    /**
     * Its name matches LoginActivity.setAutoLoginByPW, which CaptchaFragment calls after a
     * verified captcha when the previous main state is 3.
     */
    public static final String KEY_AUTO_LOGIN_BY_PW = "key_auto_login_by_pw";

    /**
     * 身份验证类型
     */
    public static final String KEY_IDENTITY_AUTH_TYPE = "key_identity_auth_type";

    /**
     * 特殊手机号
     */
    public static final String KEY_SPECIAL_PHONE = "key_special_phone";
    /**
     * dialog 提示语音
     */
    public static final String KEY_SHOW_VOICE = "key_show_voice";

    /**
     * 密码登录类型
     */
    public static final String KEY_PASSWORD_LOGIN_TYPE = "key_password_login_type";

    /**
     * 密码设置类型
     */
    public static final String KEY_SET_PASSWORD_TYPE = "key_set_password_type";

    /**
     * key：倒计时开始时间
     */
    public static final String KEY_CODE_START_COUNT_DOWN = "key_code_start_count_down";

    /**
     * key：验证码校验类型
     */
    public static final String KEY_CODE_VERIFICATION_TYPE = "key_code_verification_type";
}

package com.didi.one.login.model;

/**
 * 登录模块公用的错误码
 */
public class ErrorNum {

    //OK
    public static final int ERRNO_OK = 0;

    /**
     * 密码错误
     */
    public static final int ERRNO_PW_WRONG = -414;

    /**
     * 短信验证码错误
     */
    public static final int ERRNO_CODE_WRONG = -302;

    /**
     * 短信验证码过期
     */
    public static final int ERRNO_CODE_TIMEOUT = -301;

    /**
     * 短信已经发送过了
     */
    public static final int ERRNO_CODE_SENDED = -321;

    /**
     * 语音验证码
     */
    public static final int ERRNO_VOICE_VERIFICATION =1002;

    /**
     * 验证码错误
     */
    public static final int ERRNO_CAPTCHA_CODE =1003;

    /**
     * 换绑手机号验证码错误
     */
    public static final int ERRNO_CHANGE_PHONE_CODE = -425;

    /**
     * 密码输入次数超过限制
     */
    public static final int ERRNO_CODE_PW_OVERFLOW = -418;

    /**
     * 验证码超时
     */
    public static final int ERRNO_CODE_TIME_OVER = -408;

    /**
     * 身份认证码错误
     */
    public static final int ERRNO_IDENTITY_AUTH_CODE = -428;
}

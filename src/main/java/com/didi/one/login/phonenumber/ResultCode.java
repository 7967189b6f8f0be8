/*
 * Integer codes that are compared with the errno of server responses. ChangePhoneNumberFragment
 * branches on SUCCESS, CHANGE_PHONE_SMS, CHANGE_PHONE_VOICE and CHANGE_PHONE_PHOTO.
 */
package com.didi.one.login.phonenumber;

public class ResultCode {
    public static final int SUCCESS = 0;

    public static final int CHANGE_PHONE_FREQUENTLY = -317;

    public static final int CHANGE_PHONE_WAIT = -402;
    // 需要短信验证码验证
    public static final int CHANGE_PHONE_SMS = -310;

    /**
     * The positive codes 1002 and 1003 send the user to the voice-dial and captcha screens.
     */
    public static final int CHANGE_PHONE_VOICE = 1002;

    public static final int CHANGE_PHONE_PHOTO = 1003;

    public static final int VERIFY_CODE_ERROR = -302;

    public static final int VERIFY_CLOSE = -508;

    public static final int VERIFY_WAIT = -503;

    public static final int VERIFY_CAN_NOT = -522;

    public static final int VERIFY_HAS_BALANCE = -523;

    public static final int VERIFY_FREQUENTLY = -524;

    public static final int VERIFY_NO_BALANCE = -525;

    public static final int VERIFY_SAME_PHONE_NUMBER = -526;

}

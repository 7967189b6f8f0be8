package com.didi.one.login.util;

/**
 * Checks of typed phone numbers and codes.
 */
public class LoginHelper {
    public static boolean isNum(String text) {
        return text != null && text.matches("\\d+");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isRightPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}

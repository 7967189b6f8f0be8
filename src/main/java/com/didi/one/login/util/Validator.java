/*
 * True only for a non-null string of one or more digits, via LoginHelper.
 */
package com.didi.one.login.util;

public class Validator {
    public static boolean isNum(String text) {
        return LoginHelper.isNum(text);
    }
}

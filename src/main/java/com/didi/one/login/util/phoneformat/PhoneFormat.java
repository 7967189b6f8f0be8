/*
 * Turns typed phone input into its display text; CHNPhoneFormat implements it.
 */
package com.didi.one.login.util.phoneformat;

public interface PhoneFormat {
    String format(String value);
}

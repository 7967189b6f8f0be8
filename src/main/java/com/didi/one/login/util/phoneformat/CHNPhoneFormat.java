/*
 * Keeps only the digits of the input, with null giving an empty string.
 */
package com.didi.one.login.util.phoneformat;

/**
 * Mainland numbers as 3-4-4 digit groups.
 */
public class CHNPhoneFormat implements PhoneFormat {
    @Override
    public String format(String value) {
        String digits = value == null ? "" : value.replaceAll("\\D", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Spaces go before the 4th and 8th digits only, so "138001380001" gives "138 0013
            // 80001".
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }
}

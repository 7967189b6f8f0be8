/*
 * Maps two country entries to dialling-prefix strings and resolves an entry from its ordinal
 * position, so a stored index can be turned back into a prefix.
 */
package com.didi.one.login.globalization;

public enum ECountryCode {
    CHINA("+86"),
    UAS("+1");

    private String countryCode;

    ECountryCode(String code) {
        this.countryCode = code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public static ECountryCode getECountryCodeByOrdinal(int ordinal) {
        for (ECountryCode code : ECountryCode.values()) {
            if (code.ordinal() == ordinal) {
                return code;
            }
        }
        // Any ordinal that matches no constant, such as 2 or -1, falls back to CHINA, so
        // getCountryByOrdinal never returns null.
        return CHINA;
    }

    public static String getCountryByOrdinal(int ordinal) {
        ECountryCode code = getECountryCodeByOrdinal(ordinal);
        return code.getCountryCode();
    }
}

/*
 * Picks the phone-number formatter for a country code: CHINA gets a CHNPhoneFormat, UAS gets a
 * USAPhoneFormat, and any other code, null included, yields null.
 */
package com.didi.one.login.util.phoneformat;

import com.didi.one.login.globalization.ECountryCode;

public class PhoneFormatFactoty {

    /**
     * 根据不同的国家代码选择不同手机号码格式
     * @param coultryCode
     */
    public static PhoneFormat getPhoneFormat(ECountryCode coultryCode) {

        if (coultryCode == ECountryCode.CHINA) {
            return new CHNPhoneFormat();
        } else if (coultryCode == ECountryCode.UAS) {
            return new USAPhoneFormat();

        } else {
            return null;

        }
    }

}

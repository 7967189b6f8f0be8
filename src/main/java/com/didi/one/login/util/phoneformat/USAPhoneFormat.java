/*
 * Groups digits in US style: "4155550123" becomes "415 555 0123". Empty input, or input that
 * Validator.isNum rejects, gives "".
 */
package com.didi.one.login.util.phoneformat;

import android.text.TextUtils;

import com.didi.one.login.util.Validator;

public class USAPhoneFormat implements PhoneFormat {

    @Override
    public String format(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        if (!Validator.isNum(value)) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        char[] chars = value.toCharArray();
        int pos = 0;
        for (char c : chars) {
            // A space goes before the fourth and seventh digits only, so eleven digits give "415
            // 555 01234".
            if (pos == 3 || pos == 6) {
                buffer.append(' ');
                buffer.append(c);
            } else {
                buffer.append(c);
            }
            pos++;
        }
        return buffer.toString();
    }

}

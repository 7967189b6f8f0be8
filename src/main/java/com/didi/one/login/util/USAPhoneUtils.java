/*
 * Formats a 10-digit number into a 3-3-4 grouping with single spaces. It returns "" for empty
 * input, for input LoginHelper.isNum rejects, and for any other length.
 */
package com.didi.one.login.util;

import android.util.Log;

import com.didi.sdk.util.TextUtil;

public class USAPhoneUtils {
    private static int USA_PHONE_NUM = 10;

    public static String toSpecialPhone(String phone){
        if (TextUtil.isEmpty(phone) || !LoginHelper.isNum(phone)){
            return "";
        }
        if (phone.length() != USA_PHONE_NUM){
            return  "";
        }
        char[] phoneOriginArray = phone.toCharArray();
        // The two extra slots hold the separators, so 2125551234 becomes "212 555 1234".
        char[] phoneSpecialArray = new char[phoneOriginArray.length + 2];
        System.arraycopy(phoneOriginArray, 0, phoneSpecialArray, 0, 3);
        phoneSpecialArray[3] = ' ';
        System.arraycopy(phoneOriginArray, 3, phoneSpecialArray, 4, 3);
        phoneSpecialArray[7] = ' ';
        System.arraycopy(phoneOriginArray, 6, phoneSpecialArray, 8, phoneOriginArray.length - 6);
        String finalPhone = String.valueOf(phoneSpecialArray);
        Log.d("tom", "[toSpecialPhone]: " + finalPhone);
        return finalPhone;
    }
}

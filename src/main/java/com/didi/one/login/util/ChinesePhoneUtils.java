/*
 * Formats an 11-digit Chinese mobile number for display by putting a space after the third and
 * seventh digits. It returns an empty string for empty input, for input that LoginHelper.isNum
 * rejects, and for any other length.
 */
package com.didi.one.login.util;

import android.util.Log;

import com.didi.sdk.util.TextUtil;

public class ChinesePhoneUtils {
    private static int CHINESE_PHONE_NUM = 11;

    public static String toSpecialPhone(String phone){
        if (TextUtil.isEmpty(phone) || !LoginHelper.isNum(phone)){
            return "";
        }
        if (phone.length() != CHINESE_PHONE_NUM){
            return "";
        }
        char[] phoneOriginArray = phone.toCharArray();
        // The array has two extra slots for the separators, so 13812345678 becomes "138 1234
        // 5678".
        char[] phoneSpecialArray = new char[phoneOriginArray.length + 2];
        System.arraycopy(phoneOriginArray, 0, phoneSpecialArray, 0, 3);
        phoneSpecialArray[3] = ' ';
        System.arraycopy(phoneOriginArray, 3, phoneSpecialArray, 4, 4);
        phoneSpecialArray[8] = ' ';
        System.arraycopy(phoneOriginArray, 7, phoneSpecialArray, 9, phoneOriginArray.length - 7);
        String finalPhone = String.valueOf(phoneSpecialArray);
        Log.d("tom", "[toSpecialPhone]: " + finalPhone);
        return finalPhone;
    }

}

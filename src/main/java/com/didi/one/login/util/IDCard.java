package com.didi.one.login.util;

/**
 * The ID-card number typed on the driver identity page, kept for the code page that completes the check.
 */
public class IDCard {
    private static String sTmpIdCard;

    public static String getTmpIdCard() {
        return sTmpIdCard;
    }

    public static void setTmpIdCard(String idCard) {
        sTmpIdCard = idCard;
    }
}

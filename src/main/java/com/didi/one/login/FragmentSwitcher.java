/*
 * Contract for a host screen that swaps its login fragments by state number: the STATE_ constants
 * name the screens, and transform switches to one of them.
 */
package com.didi.one.login;

import android.os.Bundle;

public interface FragmentSwitcher {

    public static final int STATE_CODE = 1;
    public static final int STATE_PASSWORD_ONE = 2;
    public static final int STATE_PASSWORD_TWO = 3;
    public static final int STATE_PASSWORD_THREE = 4;
    public static final int STATE_CAPTCHA = 5;

    public static final int STATE_IDENTITY = 6;

    @Deprecated
    void transform(int stat, int mainStat);

    void transform(int stat, int mainStat, Bundle bundle);

}

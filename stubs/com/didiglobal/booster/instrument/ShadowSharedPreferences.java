// Stand-in for Booster's instrument helpers (normally injected by its bytecode transform): plain platform calls.
package com.didiglobal.booster.instrument;

import android.content.Context;
import android.content.SharedPreferences;

public class ShadowSharedPreferences {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}

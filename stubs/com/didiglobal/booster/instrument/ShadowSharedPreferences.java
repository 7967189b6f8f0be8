// Stand-in for the shared-preferences instrument of the Booster build tool: hands on to Context.getSharedPreferences.
package com.didiglobal.booster.instrument;

import android.content.Context;
import android.content.SharedPreferences;

public final class ShadowSharedPreferences {

    private ShadowSharedPreferences() {
    }

    public static SharedPreferences getSharedPreferences(final Context context, final String name, final int mode) {
        return context.getSharedPreferences(name, mode);
    }
}

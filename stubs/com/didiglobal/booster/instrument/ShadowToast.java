// Stand-in for Booster's instrument helpers (normally injected by its bytecode transform): plain platform calls.
package com.didiglobal.booster.instrument;

import android.widget.Toast;

public class ShadowToast {
    public static void show(Toast toast) {
        toast.show();
    }
}

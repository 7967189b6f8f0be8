// Stand-in for the toast instrument of the Booster build tool: shows the toast on the main thread.
package com.didiglobal.booster.instrument;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ShadowToast {

    private ShadowToast() {
    }

    public static void show(final Toast toast) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.show();
        } else {
            new Handler(Looper.getMainLooper()).post(toast::show);
        }
    }
}

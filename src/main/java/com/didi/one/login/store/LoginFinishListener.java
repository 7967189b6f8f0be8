package com.didi.one.login.store;

import android.app.Activity;

/**
 * Told when a full-page login screen finishes.
 */
public interface LoginFinishListener {
    void onFinish(Activity activity);
}

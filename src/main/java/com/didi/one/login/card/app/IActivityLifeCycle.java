package com.didi.one.login.card.app;

import android.app.Activity;

/**
 * Follows the life cycle of the login activity.
 */
public interface IActivityLifeCycle {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}

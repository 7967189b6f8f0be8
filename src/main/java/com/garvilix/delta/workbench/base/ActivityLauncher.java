package com.garvilix.delta.workbench.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity for a result and hands the result to a callback instead of the caller's
 * onActivityResult (through a headless fragment of the caller).
 */
public class ActivityLauncher {

    private static final String TAG = "ActivityLauncher";
    private static final int REQUEST_CODE = 0x4C41;

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Activity activity;

    private ActivityLauncher(Activity activity) {
        this.activity = activity;
    }

    public static ActivityLauncher init(Activity activity) {
        return new ActivityLauncher(activity);
    }

    public void startActivityForResult(Intent intent, Callback callback) {
        // a framework fragment, so that a plain Activity (a Flutter page) gets its result too
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commit();
        activity.getFragmentManager().executePendingTransactions();
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Receives the result for the launcher, then leaves the caller.
     */
    public static class ResultFragment extends android.app.Fragment {
        private Callback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE && callback != null) {
                Callback c = callback;
                callback = null;
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                c.onActivityResult(resultCode, data);
            }
        }
    }
}

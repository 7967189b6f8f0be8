package com.garvilix.delta.workbench.base;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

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
        if (!(activity instanceof FragmentActivity)) {
            // a plain Activity (a Flutter page) gets a framework fragment
            PlainResultFragment plain = new PlainResultFragment();
            plain.callback = callback;
            activity.getFragmentManager().beginTransaction().add(plain, TAG).commit();
            activity.getFragmentManager().executePendingTransactions();
            plain.startActivityForResult(intent, REQUEST_CODE);
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.callback = callback;
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Receives the result for the launcher in a plain Activity, then leaves it.
     */
    public static class PlainResultFragment extends android.app.Fragment {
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

    /**
     * Receives the result for the launcher.
     */
    public static class ResultFragment extends Fragment {
        private Callback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE && callback != null) {
                Callback c = callback;
                callback = null;
                c.onActivityResult(resultCode, data);
            }
        }
    }
}

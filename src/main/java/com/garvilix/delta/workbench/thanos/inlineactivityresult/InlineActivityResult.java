/*
 * Lets callers start an activity or request permissions and get the result in a listener, by
 * sending both through a headless InlineFragment attached to the host activity. Each factory call
 * builds a wrapper that finds or adds that fragment under a fixed tag. Repeated wrappers on one
 * activity therefore share a single fragment and its pending callbacks. When the activity is null
 * or finishing, no fragment is attached and both request methods do nothing.
 */
package com.garvilix.delta.workbench.thanos.inlineactivityresult;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class InlineActivityResult {

    private static final String TAG = "INLINE_ACTIVITY_RESULT_FRAGMENT";

    private InlineFragment mFragment;

    public static InlineActivityResult init(Fragment fragment) {
        // getActivity() returns null for a detached fragment, and the constructor then leaves
        // mFragment null.
        return init(fragment.getActivity());
    }

    public static InlineActivityResult init(FragmentActivity activity) {
        return new InlineActivityResult(activity);
    }

    private InlineActivityResult(FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            mFragment = getActivityResultFragment(activity);
        }
    }

    private InlineFragment getActivityResultFragment(FragmentActivity activity) {
        InlineFragment fragment = (InlineFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = InlineFragment.newInstance();

            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Runs the add right away, so a lookup by tag made immediately afterward finds this
            // fragment instead of adding a second one. commitAllowingStateLoss lets the add go
            // ahead even after the activity state has been saved.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    public void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode, listener);
        }
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionResultListener listener) {
        if (mFragment != null) {
            mFragment.requestPermissions(permissions, requestCode, listener);
        }
    }
}

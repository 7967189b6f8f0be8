/*
 * Issues real activity and permission requests from a fragment, so the framework delivers each
 * result to onActivityResult or onRequestPermissionsResult. Those methods pass the result to the
 * listener registered for its request code. Activity and permission requests use separate maps, so
 * one of each can use the same code at the same time. A listener stays registered only until its
 * result arrives.
 */
package com.garvilix.delta.workbench.thanos.inlineactivityresult;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.didi.sdk.log.Logger;

public class InlineFragment extends Fragment {

    /**
     * Keyed by request code. An entry is removed when its result is delivered, which frees the
     * code for reuse.
     */
    private SparseArray<ActivityResultListener> mActivityCallbacks = new SparseArray<>();
    private SparseArray<PermissionResultListener> mPermissionCallbacks = new SparseArray<>();

    public InlineFragment() {
    }

    public static InlineFragment newInstance() {
        return new InlineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps both callback maps through configuration changes, so a
        // result that arrives after a rotation still finds its listener.
        setRetainInstance(true);
    }

    public void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener) {
        // A second request whose code is still pending is logged and dropped, and its listener is
        // never called. A null listener is stored as null, so it does not block a later request
        // with that code.
        if (mActivityCallbacks.get(requestCode) != null) {
            Logger.e("There is already a activity request for requestCode " + requestCode);
            return;
        }
        mActivityCallbacks.put(requestCode, listener);
        this.startActivityForResult(intent, requestCode);
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionResultListener listener) {
        if (mPermissionCallbacks.get(requestCode) != null) {
            Logger.e("There is already a permission request for requestCode " + requestCode);
            return;
        }
        mPermissionCallbacks.put(requestCode, listener);
        this.requestPermissions(permissions, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActivityResultListener callback = mActivityCallbacks.get(requestCode);
        // Removed before the call, so a listener that starts a new request with the same code is
        // not rejected as a duplicate.
        mActivityCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionResultListener callback = mPermissionCallbacks.get(requestCode);
        mPermissionCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

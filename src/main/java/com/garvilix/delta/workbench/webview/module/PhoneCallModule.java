/*
 * Lets the web page place or dial a phone call, asking for the call permission first when it is
 * missing. call builds the intent and parks it in a field. If the permission is already held the
 * intent starts at once; otherwise checkContactPermission requests it, and the result listener
 * starts the parked intent after a grant.
 */
package com.garvilix.delta.workbench.webview.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.didi.commoninterfacelib.permission.IntentUtil;
import com.didi.commoninterfacelib.permission.PermissionUtil;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.garvilix.delta.workbench.thanos.inlineactivityresult.InlineActivityResult;
import com.garvilix.delta.workbench.thanos.inlineactivityresult.PermissionResultListener;

import org.json.JSONObject;

/**
 * 封装PhoneCall能力给H5使用
 */
public class PhoneCallModule extends BaseHybridModule {
    /**
     * Request code tagging this module's permission request; the listener ignores results with any
     * other code.
     */
    public static final int REQUEST_CALL_PHONE = 103;
    private Activity mContext;
    /**
     * Holds the intent across the asynchronous permission round trip; it is cleared before
     * starting so one grant launches it only once.
     */
    private Intent mPendingCallIntent;

    public PhoneCallModule(HybridableContainer container) {
        super(container);
        this.mContext = container.getActivity();
    }

    /**
     * @param param {"phone":"电话号码","type":1}
     */
    @JsInterface("call")
    public void call(JSONObject param, CallbackFunction callback) {
        String phone = param.optString("phone", "");
        //1:call  其他:dial
        int type = param.optInt("type", 1);

        // Type 1, also the default when absent, places the call directly; any other value, such as
        // 2, only opens the dialer with the number filled in.
        Intent intent = new Intent(type == 1 ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        Uri uri = Uri.parse("tel:" + phone);
        intent.setData(uri);
        mPendingCallIntent = intent;

        // The permission check covers both actions. If the host is not a FragmentActivity, nothing
        // starts and the intent stays parked.
        if (mContext instanceof FragmentActivity && checkContactPermission((FragmentActivity) mContext)) {
            mPendingCallIntent = null;
            ((FragmentActivity) mContext).startActivity(intent);
        }
    }


    private boolean checkContactPermission(final FragmentActivity activity) {
        if (PermissionUtil.checkPermissionAllGranted(activity,
                new String[]{Manifest.permission.CALL_PHONE})) {
            return true;
        }

        InlineActivityResult.init(activity).requestPermissions(
                new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE, new PermissionResultListener() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode == REQUEST_CALL_PHONE) {
                            // A denial shows the permission dialog; a grant starts the parked
                            // intent if one is still waiting.
                            if (permissions.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                IntentUtil.showPermissionDialog(activity, permissions[0], null);
                            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                                    && mPendingCallIntent != null) {
                                Intent pending = mPendingCallIntent;
                                mPendingCallIntent = null;
                                activity.startActivity(pending);
                            }
                        }
                    }
                }
        );
        // False tells call not to start now; the listener above takes over once the user answers.
        return false;
    }
}

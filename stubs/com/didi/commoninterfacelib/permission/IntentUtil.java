// Stand-in for the maker's common interface library: the "permission denied, open settings" dialog.
package com.didi.commoninterfacelib.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class IntentUtil {

    private IntentUtil() {
    }

    public static void showPermissionDialog(final Activity activity, String permission,
                                            DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(activity)
                .setMessage(permission)
                .setPositiveButton(android.R.string.ok, (d, w) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }
}

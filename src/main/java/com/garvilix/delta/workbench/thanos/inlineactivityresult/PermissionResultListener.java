/*
 * Callback interface that receives a permission request's outcome, which InlineFragment forwards
 * for its request code.
 */
package com.garvilix.delta.workbench.thanos.inlineactivityresult;

public interface PermissionResultListener {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

/*
 * Callback interface that receives an activity result, which InlineFragment forwards for its
 * request code.
 */
package com.garvilix.delta.workbench.thanos.inlineactivityresult;

import android.content.Intent;

public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

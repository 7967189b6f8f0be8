// Stand-in for the maker's hot-patch SDK: its debug screen (action "com.didi.sdk.onehotpatch.debug"), showing
// the patch waiting for the next launch and the one installed.
package com.didi.sdk.onehotpatch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.didi.sdk.onehotpatch.commonstatic.PatchManager;

import java.io.File;

public class HotPatchDebugActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File pending = PatchManager.getPendingPatch(this);
        File installed = PatchManager.getInstalledPatch(this);
        TextView view = new TextView(this);
        view.setText("pending: " + (pending.exists() ? pending.length() + " bytes" : "none")
                + "\ninstalled: " + (installed.exists() ? installed.length() + " bytes" : "none")
                + "\nlaunched: " + ONEPatchFacade.isLaunched());
        setContentView(view);
    }
}

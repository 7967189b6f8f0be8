// Stand-in for the maker's hot-patch SDK: at launch it takes the patch that a previous download left
// pending (files/hotpatch/pending) as the installed one; no code is swapped on this host.
package com.didi.sdk.onehotpatch;

import android.content.Context;

import com.didi.sdk.onehotpatch.commonstatic.PatchManager;

import java.io.File;

public final class ONEPatchFacade {

    private static volatile boolean launched;

    private ONEPatchFacade() {
    }

    public static void launch(Context context) {
        File pending = PatchManager.getPendingPatch(context);
        if (pending.exists()) {
            File installed = PatchManager.getInstalledPatch(context);
            installed.delete();
            pending.renameTo(installed);
        }
        launched = true;
    }

    public static boolean isLaunched() {
        return launched;
    }
}

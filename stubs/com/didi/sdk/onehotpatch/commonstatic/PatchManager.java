// Stand-in for the maker's hot-patch SDK: patch host, app key and the "new patch downloaded" check.
package com.didi.sdk.onehotpatch.commonstatic;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.io.File;

public final class PatchManager {

    public static final String HOST = "https://hotpatch.workbench.example";

    private PatchManager() {
    }

    public static String getHost(Context context) {
        return HOST;
    }

    /** The patch app key is the application id. */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    public static File getPatchDir(Context context) {
        File dir = new File(context.getFilesDir(), "hotpatch");
        dir.mkdirs();
        return dir;
    }

    public static File getPendingPatch(Context context) {
        return new File(getPatchDir(context), "pending");
    }

    public static File getInstalledPatch(Context context) {
        return new File(getPatchDir(context), "installed");
    }

    /** A downloaded patch only takes effect at the next launch, so the process is ended when one waits. */
    public static void checkHasNewPatchAndKillProcess(Activity activity) {
        if (activity != null && getPendingPatch(activity).exists()) {
            Process.killProcess(Process.myPid());
        }
    }
}

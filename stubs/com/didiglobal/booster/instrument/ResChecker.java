// Stand-in for the resource checker of the Booster build tool: kills the process when the Application's
// resources are missing (an installation the resources of which were not loaded).
package com.didiglobal.booster.instrument;

import android.app.Application;
import android.os.Process;

public final class ResChecker {

    private ResChecker() {
    }

    public static void checkRes(final Application app) {
        if (app.getResources() == null) {
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }
}

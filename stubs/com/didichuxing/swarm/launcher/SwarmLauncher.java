// Stand-in for the maker's Swarm plugin SDK: starts a small in-process OSGi framework that serves the
// BundleContext members the app calls (registerService, getServiceReference, getService, ungetService),
// publishes the Application as a service, reads the asset bundle manifests, starts the host plugin and
// reports STARTED (or ERROR) to the listener.
package com.didichuxing.swarm.launcher;

import android.app.Application;

import com.didichuxing.swarm.runtime.SwarmPlugin;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SwarmLauncher {

    private static final SwarmLauncher INSTANCE = new SwarmLauncher();

    private SwarmFramework framework;
    private final List<String> bundles = new ArrayList<>();

    private SwarmLauncher() {
    }

    public static SwarmLauncher getInstance() {
        return INSTANCE;
    }

    public SwarmFramework getFramework() {
        return framework;
    }

    /** Symbolic names of the asset bundles read at launch. */
    public List<String> getBundleNames() {
        return bundles;
    }

    public synchronized void launch(Application application, SwarmPlugin plugin, String[] assetBundles,
                                    FrameworkListener listener) {
        framework = new SwarmFramework();
        bundles.clear();
        BundleContext context = framework.getBundleContext();
        try {
            context.registerService(Application.class, application, null);
            for (String manifest : assetBundles) {
                try (InputStream in = application.getAssets().open(manifest)) {
                    String json = new String(readAll(in), StandardCharsets.UTF_8);
                    bundles.add(new org.json.JSONObject(json).getString("Bundle-SymbolicName"));
                }
            }
            plugin.start(context);
            framework.started = true;
            listener.frameworkEvent(new FrameworkEvent(FrameworkEvent.STARTED, framework.getSystemBundle(), null));
        } catch (Exception e) {
            listener.frameworkEvent(new FrameworkEvent(FrameworkEvent.ERROR, framework.getSystemBundle(), e));
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Publishes the host app's implementations of six toolkit service interfaces in the plugin
 * framework's OSGi registry so plugins can look them up by interface. Each implementation is built
 * once, when the activator is constructed. start registers each one under its interface, and stop
 * looks each reference up again and releases this context's use of it. ASSET_BUNDLES lists the
 * manifest paths of three asset bundles.
 */
package com.garvilix.delta.workbench.swarm;

import com.didichuxing.swarm.runtime.SwarmPlugin;
import com.didichuxing.swarm.toolkit.AuthenticationService;
import com.didichuxing.swarm.toolkit.LanguageService;
import com.didichuxing.swarm.toolkit.LocationService;
import com.didichuxing.swarm.toolkit.TraceLogService;
import com.didichuxing.swarm.toolkit.TransmissionService;
import com.didichuxing.swarm.toolkit.UserService;

import org.osgi.framework.BundleContext;

public class Activator extends SwarmPlugin {
    /**
     * Relative paths to manifest.json files of asset bundles; the array is public and not final.
     */
    public static String[] ASSET_BUNDLES = new String[] {
            "bundles/com.didichuxing.apollo.sdk.swarm/manifest.json",
            "bundles/theonelog/manifest.json",
            "bundles/omega-swarm/manifest.json",
    };

    /**
     * These fields are initialised with the activator, so their constructors run before start; the
     * authentication and location implementations queue their UI-thread setup at that point.
     */
    private final AuthenticationService mAuthenticationService = new AuthenticationServiceImpl();
    private final LocationService mLocationService = new LocationServiceImpl();
    private final TransmissionService mTransmissionService = new TransmissionServiceImpl();
    private final UserService mUserService = new UserServiceImpl();
    private final TraceLogService mTraceLogService = new TraceLogServiceImpl();
    private final LanguageService mLanguageService = new LanguageServiceImpl();

    @Override
    public void start(BundleContext context) throws Exception {
        // A null properties dictionary registers the service with no extra properties, so
        // consumers find it by interface type alone.
        context.registerService(AuthenticationService.class, mAuthenticationService, null);
        context.registerService(LocationService.class, mLocationService, null);
        context.registerService(TransmissionService.class, mTransmissionService, null);
        context.registerService(UserService.class, mUserService, null);
        context.registerService(TraceLogService.class, mTraceLogService, null);
        context.registerService(LanguageService.class, mLanguageService, null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // getServiceReference finds the service by interface again, and ungetService releases one
        // use of it by this bundle's context.
        context.ungetService(context.getServiceReference(AuthenticationService.class));
        context.ungetService(context.getServiceReference(LocationService.class));
        context.ungetService(context.getServiceReference(TransmissionService.class));
        context.ungetService(context.getServiceReference(UserService.class));
        context.ungetService(context.getServiceReference(TraceLogService.class));
        context.ungetService(context.getServiceReference(LanguageService.class));
    }
}

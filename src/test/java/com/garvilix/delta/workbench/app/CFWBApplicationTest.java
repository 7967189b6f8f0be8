/*
 * Checks the manifest's Application as Robolectric starts it. The first test asserts that each SDK
 * the start-up delegates configure is ready, then uses ShadowLog to check the order of the
 * start-up log lines. The second test reaches the private delegate list through reflection and
 * appends a RecordingDelegate. It then drives the memory and configuration callbacks, first as the
 * main process and then with isMainProcess forced to false.
 */
package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.didi.drouter.api.DRouter;
import com.didi.dynamic.manager.DownloadManager;
import com.didi.onehybrid.FusionEngine;
import com.didi.safety.god.manager.SafetyGod;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.messagecenter.MessageCenter;
import com.didi.sdk.onehotpatch.ONEPatchFacade;
import com.didi.sdk.onehotpatch.commonstatic.PatchManager;
import com.didi.sdk.view.dialog.ProductControllerStyleManager;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didichuxing.doraemonkit.DoraemonKitRpc;
import com.didichuxing.doraemonkit.kit.AbstractKit;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.swarm.launcher.SwarmLauncher;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.app.delegate.ApplicationDelegate;
import com.garvilix.delta.workbench.app.delegate.DIDIApplicationDelegate;
import com.garvilix.delta.workbench.app.scheme.page.PageWeb;
import com.garvilix.delta.workbench.devmode.EnvSwitchKit;
import com.garvilix.delta.workbench.flutter.FlutterDevKit;
import com.garvilix.delta.workbench.thanos.ThanosContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.net.Uri;

/**
 * The Application from the manifest and its start-up delegates.
 */
@RunWith(RobolectricTestRunner.class)
public class CFWBApplicationTest {

    /** Records the callbacks it is given. */
    static class RecordingDelegate extends ApplicationDelegate {
        /**
         * Each callback appends one string, so the test can compare both which calls arrived and
         * their order with a single list equality.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onLowMemory(Application app) {
            calls.add("low");
        }

        @Override
        public void onTrimMemory(Application app, int level) {
            calls.add("trim " + level);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig, Application app) {
            // Only the orientation is recorded, because that is the one field the test changes.
            calls.add("config " + newConfig.orientation);
        }
    }

    /** Index of the first log whose tag starts with the given one (Omega logs as "Omega" or "OmegaSDK"). */
    private static int indexOf(List<ShadowLog.LogItem> logs, String tag, String msgStart) {
        // Linear scan where the first match wins, so a repeated tag and message resolves to its
        // earliest occurrence.
        for (int i = 0; i < logs.size(); i++) {
            ShadowLog.LogItem item = logs.get(i);
            if (item.tag.startsWith(tag) && item.msg.startsWith(msgStart)) {
                return i;
            }
        }
        // -1 for a missing log; any later log in the ordering chain that comes back -1 fails it,
        // since -1 cannot exceed a non-negative index.
        return -1;
    }

    @Test
    public void appStartsFromManifestAndEveryDelegateInitialisesItsSdks() {
        Application app = RuntimeEnvironment.getApplication();
        // The same object must be reachable as the Robolectric application and from both static
        // accessors.
        assertTrue(app instanceof CFWBApplication);
        assertSame(app, BaseApplication.getAppContext());
        assertSame(app, DIDIApplicationDelegate.getAppContext());

        // attachBaseContext: hot patch before the delegates
        assertTrue(ONEPatchFacade.isLaunched());
        // Head: logging with the phone supplier
        assertNotNull(LoggerFactory.getConfig());
        // DIDI: router table, push centre, Thanos context, style, H5 engine, DoKit kits, SafetyGod, hot-patch host
        assertTrue(DRouter.getTargets().contains(PageWeb.class));
        // Matching a URL on the router's page/web path must resolve to PageWeb.
        assertSame(PageWeb.class, DRouter.match(Uri.parse("blueking://router/page/web?url=x")));
        assertTrue(MessageCenter.isInited());
        assertTrue(ThanosManager.getInstance().getThanosContext() instanceof ThanosContextProvider);
        assertTrue(ProductControllerStyleManager.getInstance().isInited());
        assertTrue(FusionEngine.isInited());
        List<AbstractKit> kits = DoraemonKitRpc.getKits();
        assertEquals(5, kits.size());
        assertTrue(kits.get(0) instanceof EnvSwitchKit);
        assertTrue(kits.get(4) instanceof FlutterDevKit);
        assertTrue(SafetyGod.hasClientAppInfoSet());
        assertEquals(PatchManager.HOST, DownloadManager.getModuleUrlHost());
        // Swarm started and the Application service it looks up was there: Omega got initialised
        assertNotNull(SwarmLauncher.getInstance().getFramework());
        // Three bundles must be registered with the Swarm launcher once it has started.
        assertEquals(3, SwarmLauncher.getInstance().getBundleNames().size());
        assertTrue(OmegaSDK.isInited());

        // the code's order: Head (logger) ... DIDI onCreate, Omega init on Swarm start, DIDI end, then End
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        int didiStart = indexOf(logs, "DIDIApplication", " onCreate");
        int sappBegin = indexOf(logs, "Omega", "event sapp_begin");
        int omegaInit = indexOf(logs, "Omega", "init");
        // This LogTimer message marks the end of the DIDI delegate's onCreate, after Omega was
        // initialised during it.
        int didiEnd = indexOf(logs, "LogTimer", "DIDIApplication#onCreate()");
        int end = indexOf(logs, "EndApplicationDelegate", "EndApplicationDelegate onCreate");
        assertTrue(didiStart >= 0);
        // A strict chain: start of DIDI onCreate, then sapp_begin, then Omega init, then the DIDI
        // timer, then the End delegate.
        assertTrue(didiStart < sappBegin && sappBegin < omegaInit && omegaInit < didiEnd && didiEnd < end);
    }

    @Test
    public void memoryAndConfigurationCallbacksReachTheDelegatesOnlyInTheMainProcess() throws Exception {
        CFWBApplication app = (CFWBApplication) RuntimeEnvironment.getApplication();
        // The private field names are read by reflection, so renaming mDelegateDispatcher or
        // mDelegates makes getDeclaredField throw NoSuchFieldException here.
        Field dispatcherField = CFWBApplication.class.getDeclaredField("mDelegateDispatcher");
        dispatcherField.setAccessible(true);
        Object dispatcher = dispatcherField.get(app);
        Field delegatesField = dispatcher.getClass().getDeclaredField("mDelegates");
        delegatesField.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<ApplicationDelegate> delegates = (List<ApplicationDelegate>) delegatesField.get(dispatcher);
        // Three delegates are registered at start; the recorder is appended to the live list so
        // the dispatcher passes it the same callbacks.
        assertEquals(3, delegates.size());
        RecordingDelegate recorder = new RecordingDelegate();
        delegates.add(recorder);

        // A copy of the current configuration, so orientation is the only field that differs.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        app.onLowMemory();
        app.onConfigurationChanged(config);
        List<String> expected = new ArrayList<>();
        expected.add("trim " + ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        expected.add("low");
        expected.add("config " + Configuration.ORIENTATION_LANDSCAPE);
        // The expected list follows the order of the calls above: trim with its level, then low
        // memory, then the new orientation.
        assertEquals(expected, recorder.calls);

        // a process other than the main one skips the delegates
        Field mainField = BaseApplication.class.getDeclaredField("isMainProcess");
        // isMainProcess is declared on BaseApplication, so the field is looked up there rather
        // than on CFWBApplication.
        mainField.setAccessible(true);
        mainField.setBoolean(app, false);
        try {
            recorder.calls.clear();
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            app.onLowMemory();
            app.onConfigurationChanged(config);
            assertTrue(recorder.calls.isEmpty());
        } finally {
            // Restored in finally so the application keeps its main-process flag even if the
            // assertion fails.
            mainField.setBoolean(app, true);
        }
    }
}

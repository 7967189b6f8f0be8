/*
 * Points the upgrade SDK at a local upgrade server before each test and starts home signed in, so
 * the home's upgrade check meets the release the test registered. The tests answer the upgrade
 * dialog and wait for an install intent, a back press that a forced release ignores, or the toast
 * of a manual check made through the web page's bridge. The server is shared by the class because
 * the application's start already fetches a hot patch from it, which the last test installs
 * through ONEPatchFacade.
 */
package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.didi.sdk.onehotpatch.ONEPatchFacade;
import com.didichuxing.download.engine.load.FileProvider;
import com.didi.sdk.onehotpatch.commonstatic.PatchManager;
import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.sdk.UpgradeSDK;
import com.didichuxing.upgrade.view.UpgradeDialog;
import com.garvilix.delta.workbench.storage.GlobalPreferences;
import com.garvilix.delta.workbench.webview.BaseWebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.UpgradeServer;

/**
 * The upgrade check of the home start against the stand-in upgrade server, and the hot patch of the app start.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends StartFlow {
    /**
     * MIME type of an install intent; nextInstall uses it to skip other started activities.
     */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * Static so it exists before the first test's application starts and serves every test in the
     * class.
     */
    private static UpgradeServer upgrade;

    @BeforeClass
    public static void startUpgradeServer() throws Exception {
        // before the application starts: its start checks the hot-patch host
        upgrade = UpgradeServer.start(0);
    }

    @AfterClass
    public static void stopUpgradeServer() {
        upgrade.stop();
    }

    @Before
    public void pointTheSdkAtTheServer() {
        // The SDK instance outlives a test's application, so before each test it is torn down and
        // pointed at this class's server again.
        UpgradeSDK.getInstance().onDestroy();
        UpgradeSDK.getInstance().setHost(upgrade.url());
        // a fresh process: downloads go under this application's files
        FileProvider.getInstance().intDownloadFileStorage(app);
        // the device has 768 MB free (Robolectric reports none)
        ShadowStatFs.registerStats("/", 262144, 196608, 196608);
    }

    private static Dialog awaitDialog() throws InterruptedException {
        // The latest dialog must both be an UpgradeDialog and be showing.
        await("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextInstall() {
        // Drains started intents until one has the APK type; the others are consumed on the way
        // and will not be seen again.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (APK.equals(i.getType())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void theHomeStartFindsANewerReleaseAndInstallsItsCheckedApk() throws Exception {
        // Version 25, named 2.3.7, not forced and without an MD5; the notes hold two items split
        // by a bar, and the first must show on its own.
        upgrade.clear().release(25, "2.3.7", "修复已知问题|优化扫码速度", false, null);
        startHome();
        View dialog = awaitDialog().getWindow().getDecorView();
        assertTrue(WBHomeActivityTest.hasText(dialog, "发现新版本 2.3.7"));
        assertTrue(WBHomeActivityTest.hasText(dialog, "修复已知问题"));
        dialog.findViewById(R.id.btn_upgrade_one_btn).performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda hand the found intent out of the wait.
        await("the install prompt", () -> (install[0] = nextInstall()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
    }

    @Test
    public void aForcedReleaseCannotBeIgnoredAndAWrongMd5InstallsNothing() throws Exception {
        // Forced, and with an MD5 the downloaded file is not expected to match.
        upgrade.clear().release(26, "2.4.0", "安全更新", true, "0123456789abcdef0123456789abcdef");
        startHome();
        Dialog dialog = awaitDialog();
        // A forced release hides ignore, and back leaves the dialog showing.
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_upgrade_btn_ignore).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_upgrade_one_btn).performClick();
        // The dialog closes when the download ends; with the checksum failing, no install intent
        // follows.
        await("the download's end", () -> !dialog.isShowing());
        assertNull(nextInstall());
    }

    @Test
    public void aManualCheckOnTheNewestVersionSaysSo() throws Exception {
        // A release that is not newer than the app, so a manual check has nothing to offer.
        upgrade.clear().release(24, "2.3.6", "当前版本", false, null);
        GlobalPreferences.getInstance().setHomeUrl(WBHomeActivityTest.WEB_HOME);
        BaseWebView web = page(startHome().get(), R.id.main_container).requireView()
                .findViewById(com.garvilix.delta.workbench.R.id.web_view);
        // a tap while the home start's check still runs is ignored, as in the app: the user taps again
        await("the answer", () -> web.getJavascriptBridge().call("DidiBridgeAdapter", "checkUpgrade",
                "{\"manual\":true}", "1") && app.getString(R.string.no_need_upgrade_tips).equals(ShadowToast.getTextOfLatestToast()));
        // The answer is a toast only, never the upgrade dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void theHotPatchModuleDownloadedAtStartIsInstalledAtTheNextLaunch() throws Exception {
        File pending = PatchManager.getPendingPatch(app);
        // The download the application started at launch runs on its own; the test only waits for
        // the pending file.
        await("the patch download", pending::exists);
        // the next launch (CFWBApplication.attachBaseContext) takes the pending patch
        ONEPatchFacade.launch(app);
        // Launch moves the pending patch: the pending file is gone, and the installed file holds
        // exactly the bytes the server served.
        assertFalse(pending.exists());
        assertArrayEquals(upgrade.patchModule(), Files.readAllBytes(PatchManager.getInstalledPatch(app).toPath()));
    }
}

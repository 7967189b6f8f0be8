/*
 * Runs SplashActivity through its gates. With no ticket it starts the card login, where the test
 * signs in with the phone number and the code the sign-in server sent; the home then shows
 * MainThanosFragment. With a ticket it goes straight home. A missing location permission is
 * requested, and on denial a dialog explains it and cancelling finishes the splash. Seven taps on
 * the logo open the server switch, where choosing test mode and confirming logs out and restarts
 * the splash.
 */
package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.one.login.card.view.activity.CardLoginActivity;
import com.didi.one.login.card.view.component.CardCodeInputView;
import com.didi.one.login.card.view.fragment.CardCodeFragment;
import com.didi.one.login.store.LoginStore;
import com.didi.thanos.weex.ThanosView;
import com.didichuxing.swarm.launcher.SwarmLauncher;
import com.didichuxing.swarm.toolkit.AuthenticationService;
import com.garvilix.delta.workbench.EnvSet;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.app.home.MainThanosFragment;
import com.garvilix.delta.workbench.devmode.ServerSwitchActivity;
import com.garvilix.delta.workbench.login.LoginFacade;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;



/**
 * The launcher: permission gate, login gate, the way home and the engineering screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends StartFlow {

    @Test
    public void freshStartOpensTheCardLoginAndAfterSigningInLandsHome() throws Exception {
        // Swarm's authentication service hears the sign-in
        BundleContext swarm = SwarmLauncher.getInstance().getFramework().getBundleContext();
        // Records each authentication change the service reports; exactly one, true, is expected
        // after sign-in.
        List<Boolean> heard = new ArrayList<>();
        swarm.getService(swarm.getServiceReference(AuthenticationService.class))
                .addAuthenticationChangeListener(event -> heard.add(event.isAuthenticated()));
        // With no ticket the splash stays open after its delay and starts the card login instead.
        ActivityController<SplashActivity> splash = launchSplash();
        assertFalse(splash.get().isFinishing());

        Activity login = open(CardLoginActivity.class).get();
        // The login screens' ids come from the address module's R, not the app's.
        int container = com.didi.sdk.address.R.id.login_fragment_container;
        ((EditText) login.findViewById(com.didi.sdk.address.R.id.login_phone_number)).setText(PHONE);
        login.findViewById(com.didi.sdk.address.R.id.submit).performClick();
        // Submitting the phone number leads to the code step, a new fragment that must have its
        // view before the code can be entered.
        await("code step", () -> page(login, container) instanceof CardCodeFragment
                && page(login, container).getView() != null);
        ((CardCodeInputView) page(login, container).getView().findViewById(com.didi.sdk.address.R.id.code_input))
                .setText(server.lastSmsCode(PHONE));
        // Entering the server's last code for the phone completes sign-in, after which the splash
        // finishes; await keeps the looper running while the replies arrive.
        await("splash finished", () -> splash.get().isFinishing());
        assertTrue(LoginFacade.isLoginNow());
        // The token login stored must be one the server issued.
        assertTrue(server.isTicketValid(LoginStore.getToken()));
        // Idling first lets the posted authentication change reach the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), heard);

        // The home opened after sign-in shows MainThanosFragment, whose WebView loads THANOS_HOME.
        Fragment home = page(open(WBHomeActivity.class).get(), R.id.main_container);
        assertTrue(home instanceof MainThanosFragment);
        ThanosView view = (ThanosView) home.getView();
        assertEquals(THANOS_HOME, shadowOf(view.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void startWhenLoggedInGoesStraightHome() {
        ActivityController<WBHomeActivity> home = startHome();
        assertTrue(page(home.get(), R.id.main_container) instanceof MainThanosFragment);
        // Going straight home means nothing further, such as the login, was started after the
        // home.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionAsksForItAndCancellingFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashActivity> splash = launchSplash();
        SplashActivity activity = splash.get();
        // nothing moves on without the permission: the system is only asked for the missing one
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Any activities started so far may only be the system's permission request.
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
        }

        // the user denies it
        activity.onRequestPermissionsResult(15, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial raises a dialog titled with the permission request text whose description
        // names the location permission.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_request),
                ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_desp)).getText().toString()
                .contains(activity.getString(R.string.permission_location)));
        // Cancel closes the dialog and finishes the splash, so the app goes no further without
        // location.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sevenTapsOpenTheServerSwitchWhereAnotherModeIsStoredAndLogsOut() {
        loggedIn();
        ActivityController<SplashActivity> splash = launch(SplashActivity.class, null);
        // Six taps leave one to go: the toast counts down and nothing has been started yet.
        for (int i = 0; i < 6; i++) {
            splash.get().findViewById(R.id.img_start_logo).performClick();
        }
        assertEquals("还有1次进入工程模式", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The seventh tap starts the server switch.
        splash.get().findViewById(R.id.img_start_logo).performClick();
        ServerSwitchActivity devTools = open(ServerSwitchActivity.class).get();

        devTools.findViewById(R.id.switch_test_button).performClick();
        // Test mode is stored as soon as it is chosen, before the confirmation dialog is answered.
        assertEquals(EnvSet.SERVER_MODE_TEST, EnvSet.getInstance().getServerMode());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginFacade.isLoginNow());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry PARAM_SHOW_SPLASH false; the default true makes the check fail if
        // the extra is missing.
        assertFalse(restart.getBooleanExtra(SplashActivity.PARAM_SHOW_SPLASH, true));
    }
}

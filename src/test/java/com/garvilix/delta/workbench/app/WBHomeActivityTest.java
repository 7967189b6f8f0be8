/*
 * Robolectric tests that drive the home activity through its controller and check what a user or a
 * page sees. They cover a home-URL broadcast that is stored in the global preferences and then
 * loaded by the web fragment on the next start, the error view and retry of that page, calls
 * through its JavaScript bridge, the two-step back exit, current-activity tracking and logout.
 * Results are read off Robolectric shadows, such as the last URL a WebView loaded, the latest
 * toast and the next started activity. Work posted to the main looper only shows up there after
 * that looper has been idled.
 */
package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.one.login.card.view.activity.CardLoginActivity;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.app.home.MainWebFragment;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.storage.GlobalPreferences;
import com.garvilix.delta.workbench.webview.BaseWebView;
import com.garvilix.delta.workbench.webview.WebTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/**
 * The home screen: the stored home URL, double-back exit and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class WBHomeActivityTest extends StartFlow {
    /**
     * Tests that need the web home write this URL to the preferences, and WebImageModulesTest
     * reuses it to open the same page.
     */
    static final String WEB_HOME = "https://m.workbench.example/home/index.html";

    @Test
    public void homeUrlBroadcastIsStoredAndTheNextStartShowsTheWebHome() {
        ActivityController<WBHomeActivity> home = startHome();
        // The payload is a JSON string under the "data" extra, with the address in its "url"
        // field.
        Intent set = new Intent("ACTION_HOME_URL").putExtra("data", "{\"url\":\"" + WEB_HOME + "\"}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(set);
        // LocalBroadcastManager delivers through the main looper, so the receiver has run, and the
        // preference has been written, only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WEB_HOME, GlobalPreferences.getInstance().getHomeUrl());
        // the Thanos home is closed on the way back to it
        home.pause().stop().restart();
        assertTrue(home.get().isFinishing());
        // The finished first home is destroyed before a second one is started, and that second one
        // picks up the stored URL.
        home.destroy();

        // With a home URL stored, the main container holds a MainWebFragment whose web view has
        // loaded exactly that URL.
        Fragment page = page(startHome().get(), R.id.main_container);
        assertTrue(page instanceof MainWebFragment);
        assertEquals(WEB_HOME, shadowOf((WebView) page.requireView().findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aConnectErrorOnTheWebHomeShowsARetryThatLoadsThePageAgain() {
        // Storing the URL before the start makes the first start pick the web page, with no
        // broadcast needed.
        GlobalPreferences.getInstance().setHomeUrl(WEB_HOME);
        View root = page(startHome().get(), R.id.main_container).requireView();
        WebView web = root.findViewById(R.id.web_view);
        // Calls the installed client's error callback with a host-lookup failure, as the WebView
        // does when a request fails.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", WEB_HOME);
        View error = root.findViewById(R.id.web_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.webview_error_connectfail),
                ((TextView) root.findViewById(R.id.web_error_text)).getText().toString());
        // The error also replaces the page with about:blank, which becomes the last URL the shadow
        // recorded.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        // Clicking the error view loads the original URL again, so it is once more the last loaded
        // one.
        error.performClick();
        assertEquals(WEB_HOME, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theWebHomeSetsItsTitleAndKeepsValuesThroughTheAppBridge() {
        GlobalPreferences.getInstance().setHomeUrl(WEB_HOME);
        View root = page(startHome().get(), R.id.main_container).requireView();
        BaseWebView web = root.findViewById(R.id.web_view);
        // The bridge call takes a module name, a method name, JSON arguments and a callback id,
        // and the test requires true for each call.
        assertTrue(web.getJavascriptBridge().call("DidiBridgeAdapter", "setTitle", "{\"title\":\"工作台\"}", "1"));
        WebTitleBar bar = root.findViewById(R.id.web_title_bar);
        // The title is found by searching the title bar's view tree for a TextView with exactly
        // that text.
        assertTrue(hasText(bar, "工作台"));

        // a value the page keeps is handed back to it on the next read
        assertTrue(web.getJavascriptBridge().call("DidiBridgeAdapter", "setH5Cache", "{\"key\":\"k\",\"value\":\"v1\"}", "2"));
        assertTrue(web.getJavascriptBridge().call("DidiBridgeAdapter", "getH5Cache", "{\"key\":\"k\"}", "3"));
        // The page gets the read's answer as a loaded JavaScript URL, so the stored value shows in
        // the last URL wrapped as {"datas":"v1"}, and that URL is also the failure message.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("{\"datas\":\"v1\"}"));
    }

    /**
     * True when any TextView in the tree under view shows exactly text.
     */
    static boolean hasText(View view, String text) {
        return withText(view, text) != null;
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals text,
     * or null. A TextView is checked but never descended into, and a view that is neither a
     * TextView nor a ViewGroup gives null. contentEquals compares against a CharSequence, so
     * styled text matches by its characters.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void backOnceAsksBackTwiceWithinTwoSecondsExits() {
        ActivityController<WBHomeActivity> home = startHome();
        // The first back press only shows the ask-quit toast and leaves the activity running.
        home.get().onBackPressed();
        assertEquals(app.getString(R.string.ask_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.get().isFinishing());

        // The second press calls System.exit, which would end the test JVM. A manager that throws
        // from checkExit turns the exit into a catchable exception and lets every other permission
        // check pass, and the previous manager is restored in finally so later tests run without
        // it.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.get().onBackPressed();
            // Reached only if the second press did not try to exit.
            fail("the process did not exit");
        } catch (SecurityException expected) {
            // The message carries the exit status, so this checks that System.exit(0) was
            // requested.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The second press also finished the activity.
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void aClosedHomeIsNoLongerTheCurrentScreen() {
        ActivityController<WBHomeActivity> home = startHome();
        // The lifecycle manager reports the resumed home as the current activity and clears it
        // once that activity is destroyed.
        assertSame(home.get(), ActivityLifecycleManager.getInstance().getCurrentActivity());
        home.pause().stop().destroy();
        assertNull(ActivityLifecycleManager.getInstance().getCurrentActivity());
    }

    @Test
    public void logoutReturnsToTheSplash() {
        ActivityController<WBHomeActivity> home = startHome();
        // Logout is handled on the main looper. After the idle, the login state is cleared, the
        // home is finishing and the splash is started with CLEAR_TASK, which drops the old task.
        LoginFacade.logout(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginFacade.isLoginNow());
        assertTrue(home.get().isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // that splash skips its wait and asks for a login at once
        launch(SplashActivity.class, restart);
        // The test passes only if the relaunched splash leads to the card login activity.
        open(CardLoginActivity.class);
    }
}

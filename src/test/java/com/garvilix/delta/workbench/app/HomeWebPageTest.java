/*
 * Drives the web container under Robolectric. Each test stores a web home URL, starts the app
 * signed in with startHome, and takes the BaseWebView from the home's main container fragment.
 * Pages are then opened or driven through the JavaScript bridge, the WebViewClient and the
 * WebChromeClient. The checks cover what the shadowed WebView loaded, which interfaces and cookies
 * it carries, and which activities the app started. The home controller is kept in a field so that
 * image choice and the map chooser can reach the home activity's results and its fragment manager.
 */
package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.didi.thanos.weex.ThanosActivity;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.storage.GlobalPreferences;
import com.garvilix.delta.workbench.webview.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Pages in the web container: routed pages, the host whitelist, third-party prompts, image choice, navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWebPageTest extends StartFlow {
    /**
     * Shared with WBHomeActivityTest so both suites load the same home page; the ticket cookie
     * checks below are made against this URL.
     */
    static final String WEB_HOME = WBHomeActivityTest.WEB_HOME;

    /**
     * Set by webHome; tests that need the home activity itself (activity results, the chooser
     * fragment) read it, so webHome must run before them.
     */
    private ActivityController<WBHomeActivity> home;

    /**
     * The home URL has to be stored before startHome, because the home's main container fragment
     * is then expected to hold a web_view; requireView throws if that fragment has no view yet.
     */
    private BaseWebView webHome() {
        GlobalPreferences.getInstance().setHomeUrl(WEB_HOME);
        home = startHome();
        return page(home.get(), R.id.main_container).requireView().findViewById(R.id.web_view);
    }

    /**
     * Asks the page's bridge to open url with callback id 1, launches the ThanosActivity the app
     * started, and checks it loaded exactly that url; open fails if the next started activity is
     * of another class.
     */
    private BaseWebView openPage(BaseWebView from, String url) {
        // The JSON is built by concatenation, so url must not contain quotes or backslashes.
        assertTrue(from.getJavascriptBridge().call("DidiBridgeAdapter", "openPage", "{\"url\":\"" + url + "\"}", "1"));
        Activity page = open(ThanosActivity.class).get();
        BaseWebView web = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void aPageOpenedFromAPageShowsInTheWebContainerWithTitleBarAndBridge() {
        BaseWebView web = openPage(webHome(), "https://m.workbench.example/task/list.html");
        // The title set through the new page's own bridge must show in the title bar, which sits
        // outside the WebView and so is looked up from the root view.
        assertTrue(web.getJavascriptBridge().call("DidiBridgeAdapter", "setTitle", "{\"title\":\"任务\"}", "2"));
        View bar = web.getRootView().findViewById(R.id.web_title_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(WBHomeActivityTest.hasText(bar, "任务"));
    }

    @Test
    public void onlyPagesOnTheAppsHostsGetTheBridgeAndTheTicketCookie() {
        BaseWebView web = webHome();
        // The home URL is on the app's hosts, so the FusionBridge interface is registered and the
        // ticket stored by loggedIn is set as a cookie for it.
        assertNotNull(shadowOf(web).getJavascriptInterface("FusionBridge"));
        assertTrue(CookieManager.getInstance().getCookie(WEB_HOME).contains("ticket=ticket-of-an-earlier-login"));

        // A host off the list: the routed page still opens, but with neither the interface nor any
        // cookie.
        String other = "https://pages.other-host.example/promo.html";
        BaseWebView foreign = openPage(web, other);
        assertNull(shadowOf(foreign).getJavascriptInterface("FusionBridge"));
        assertNull(CookieManager.getInstance().getCookie(other));
    }

    @Test
    public void aLinkToAnUnlistedHostLeavesTheBridgeAndTheTicketBehind() {
        BaseWebView web = webHome();
        String other = "https://pages.other-host.example/promo.html";
        // Returning true means the client handles the load itself; the url is still loaded in the
        // same WebView, with the interface removed and no cookie set.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("FusionBridge"));
        assertNull(CookieManager.getInstance().getCookie(other));

        String listed = "https://m.workbench.example/task/list.html";
        // Going back to a listed host must register the interface again and set the cookie, so the
        // host check runs on each navigation, not once per WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, listed));
        assertNotNull(shadowOf(web).getJavascriptInterface("FusionBridge"));
        assertTrue(CookieManager.getInstance().getCookie(listed).contains("ticket=ticket-of-an-earlier-login"));
    }

    @Test
    public void theTitleBarsBackWithNoHistoryAndItsCloseLeaveARoutedPage() {
        BaseWebView home = webHome();
        String first = "https://m.workbench.example/task/list.html";
        BaseWebView web = openPage(home, first);
        // The back arrow on a page with no history finishes the activity; the looper is idled
        // because the click's work is posted.
        WBHomeActivityTest.withText(web.getRootView().findViewById(R.id.web_title_bar), "\u2190").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getActivity().isFinishing());

        web = openPage(home, first);
        // a second page reached from it: close shows, and leaves at once despite the history
        String next = "https://m.workbench.example/task/detail.html";
        // With two history entries the page has somewhere to go back to, and onPageFinished is
        // what brings the close button up here.
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(next);
        shadowOf(web).getWebViewClient().onPageFinished(web, next);
        View close = WBHomeActivityTest.withText(web.getRootView().findViewById(R.id.web_title_bar), "\u00d7");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getActivity().isFinishing());
    }

    @Test
    public void aThirdPartyPromptToCallOpensTheDialer() {
        BaseWebView web = webHome();
        // The prompt's confirm callback is ignored; only the prompt's side effect is checked.
        JsPromptResult result = new JsPromptResult(r -> { });
        // A JSON message of type function is handled as a third-party call; true means the client
        // consumed the prompt.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, WEB_HOME, "",
                "{\"type\":\"function\",\"call_phone\":\"10086\"}", result));
        // The call_phone value becomes the tel: data of an ACTION_DIAL intent, which opens the
        // dialer rather than placing the call.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void aChosenImageIsHandedBackToThePage() {
        BaseWebView web = webHome();
        // resizeImage with callback id 7 starts a picker for result from the home activity; width,
        // height and quality are what the page asks for.
        assertTrue(web.getJavascriptBridge().call("DidiBridgeAdapter", "resizeImage",
                "{\"width\":8,\"height\":8,\"quality\":80}", "7"));
        Intent pick = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16x16 PNG, larger than the 8x8 asked for, is served for the picked content URI so the
        // app has a real image to decode and resize.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // The result goes to the home, which answers the bridge call by loading a URL naming
        // callback 7; the assert message prints that URL on failure.
        shadowOf(home.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("onCallback(\"7\""));
    }

    @Test
    public void closingTheMapChooserWithoutAChoiceAnswersNoSuccess() {
        // Two map packages are installed so launchNav has a choice to offer; item 0 of the chooser
        // is expected to start the first of them.
        for (String pkg : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        BaseWebView web = webHome();
        String to = "{\"toLat\":\"39.9\",\"toLng\":\"116.4\",\"toName\":\"depot\"}";
        assertTrue(web.getJavascriptBridge().call("NavModule", "launchNav", to, "1"));
        ListView choices = list(chooser().getDialog().getWindow().getDecorView());
        // Picking item 0 answers callback 1 with success true and starts that map package.
        choices.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"success\":true"));
        assertEquals("com.autonavi.minimap", shadowOf(app).getNextStartedActivity().getPackage());

        // A second call with id 2 opens the chooser again; dismissing it without a pick must still
        // answer the page, with success false.
        assertTrue(web.getJavascriptBridge().call("NavModule", "launchNav", to, "2"));
        chooser().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("\"success\":false"));
    }

    /**
     * The fragment is null until its transaction has run, hence the idle before the lookup by the
     * navigation tag.
     */
    private DialogFragment chooser() {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("navigation");
    }
}

/*
 * Robolectric tests that call the image bridge modules through the JavaScript bridge of the home
 * web page and check their effects. One test serves two PNGs from a local JDK HTTP server and
 * checks that the picture preview opens at the requested index and fetches both. The other saves
 * base64 images, with and without a data: prefix, into the DCIM Camera folder, then checks the
 * files, the toast and the callback the page gets, including the failure reply for a malformed
 * image. Results appear asynchronously, so they are polled with await.
 */
package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.storage.GlobalPreferences;
import com.garvilix.delta.workbench.view.picture.PicturePreviewActivity;
import com.garvilix.delta.workbench.webview.BaseWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * The image bridge modules, called from a page of the home web view: the picture preview and saving to the
 * gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class WebImageModulesTest extends StartFlow {

    /**
     * Stores the web home URL, starts the home and returns the web view whose bridge the tests
     * call.
     */
    private BaseWebView webHome() {
        GlobalPreferences.getInstance().setHomeUrl(WBHomeActivityTest.WEB_HOME);
        return page(startHome().get(), R.id.main_container).requireView().findViewById(R.id.web_view);
    }

    /**
     * Encodes a blank 8x8 RGB image as PNG bytes with ImageIO, giving a real decodable image
     * without resource files.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void aPageOpensItsPicturesInThePreviewAtTheGivenIndex() throws Exception {
        byte[] png = png();
        Set<String> served = new TreeSet<>();
        // Port 0 lets the system pick a free port, which is read back with getAddress, and a
        // backlog of 0 means the system default.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is answered with the same PNG and its exact length. Each path is recorded,
        // and because served is a TreeSet its order is sorted, not request order.
        images.createContext("/", ex -> {
            served.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream body = ex.getResponseBody()) {
                body.write(png);
            }
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            // Index 1 selects the second URL, b.png.
            String args = "{\"imageURLs\":[\"" + base + "/a.png\",\"" + base + "/b.png\"],\"index\":1}";
            assertTrue(webHome().getJavascriptBridge().call("ImageBrowserModule", "showImageBrowser", args, "1"));

            // The bridge call opens the preview activity, whose pager must hold one page per URL
            // and sit on index 1.
            ViewPager pager = open(PicturePreviewActivity.class).get().findViewById(R.id.picture_pager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            // The pictures load over HTTP, so the test waits until both pager children are
            // ImageViews with a drawable.
            await("both pictures shown", () -> pager.getChildCount() == 2
                    && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                    && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
            assertEquals("[/a.png, /b.png]", served.toString());
        } finally {
            // A delay of 0 stops the server at once, and finally ensures this happens even when an
            // assertion fails.
            images.stop(0);
        }
    }

    @Test
    public void aPageSavesBase64ImagesToTheGalleryAndABadOneGetsTheFailure() throws Exception {
        BaseWebView web = webHome();
        byte[] png = png();
        String base64 = Base64.getEncoder().encodeToString(png);
        // The Camera folder under the public DCIM directory, where the saved images must land.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // the host keeps the public folders under the external storage root, as a device does
        ShadowEnvironment.setExternalStorageDirectory(camera.getParentFile().getParentFile().toPath());
        // The same bytes appear once as raw base64 and once as a data URL, and both must be saved
        // as the same PNG.
        String[] images = {base64, "data:image/png;base64," + base64};
        for (int i = 0; i < images.length; i++) {
            // count is the number of files expected after this save, held in a final variable the
            // lambdas can capture. For i = 1 the callback id is s1 and two files must exist.
            int count = i + 1;
            assertTrue(web.getJavascriptBridge().call("ImageSaveModule", "saveImage", "{\"image\":\"" + images[i] + "\"}", "s" + i));
            await("image " + count + " saved", () -> camera.list() != null && camera.list().length == count);
            // The page's callback comes as a loaded JavaScript URL holding the call id and a
            // result array, with ret 1 for success.
            await("the page's callback " + count, () -> shadowOf(web).getLastLoadedUrl().contains("(\"s" + (count - 1) + "\",[{\"ret\":1}])"));
            assertEquals(app.getString(R.string.image_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        }
        for (File f : camera.listFiles()) {
            // Each file is awaited at full length before comparing, since it can appear in the
            // listing before its write is complete.
            await("all of " + f, () -> f.length() == png.length);
            assertArrayEquals(png, Files.readAllBytes(f.toPath()));
        }

        // A data prefix with no comma and no payload cannot be saved: the page gets ret 0 under
        // the id bad, and a failure toast is shown.
        assertTrue(web.getJavascriptBridge().call("ImageSaveModule", "saveImage", "{\"image\":\"data:image/png;base64\"}", "bad"));
        await("the page's callback", () -> shadowOf(web).getLastLoadedUrl().contains("(\"bad\",[{\"ret\":0}])"));
        assertEquals(app.getString(R.string.image_saved_failed), ShadowToast.getTextOfLatestToast());
    }
}

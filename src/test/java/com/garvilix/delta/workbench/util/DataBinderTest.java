/*
 * Checks DataBinder.loadImage, which loads a URL into an ImageView through Glide and shows another
 * drawable until the picture arrives. A JDK HttpServer on a free local port serves a 20x10 PNG.
 * Its handler waits on the served latch, so the test can see the placeholder while the download is
 * held back, then release it. After the release the test polls while advancing the main looper
 * until a GlideBitmapDrawable appears, then checks the size the picture was fitted to.
 */
package com.garvilix.delta.workbench.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.garvilix.delta.workbench.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DataBinderTest {

    @Test
    public void theImageUrlAdapterShowsThePlaceholderThenThePicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Holds every response back until the test counts it down, so the placeholder state can be
        // checked first.
        CountDownLatch served = new CountDownLatch(1);
        images.createContext("/", ex -> {
            try {
                served.await();
            } catch (InterruptedException e) {
                // An interrupted wait sends no response at all.
                return;
            }
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream body = ex.getResponseBody()) {
                png.writeTo(body);
            }
        });
        images.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView image = new ImageView(activity);
            // The fixed 100x100 layout gives Glide a target size to fit the picture into.
            activity.setContentView(image, new ViewGroup.LayoutParams(100, 100));
            DataBinder.loadImage(image, "http://127.0.0.1:" + images.getAddress().getPort() + "/p.png",
                    R.drawable.icon_loading_failed);
            // the picture waits for the server; the placeholder shows once the activity's request manager starts
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(image.getDrawable());
            // Non-null but not a Glide bitmap, so this is the placeholder and not the downloaded
            // picture.
            assertFalse(image.getDrawable() instanceof GlideBitmapDrawable);

            served.countDown();
            // 10 s deadline. Each round sleeps 20 ms of real time and advances the main looper by
            // 20 ms so Glide's posted results run.
            long end = System.currentTimeMillis() + 10_000;
            while (!(image.getDrawable() instanceof GlideBitmapDrawable)) {
                if (System.currentTimeMillis() > end) {
                    fail("the picture was not shown");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // the 20x10 picture, fitted into the 100x100 view
            android.graphics.Bitmap shown = ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
            // The 2:1 picture scaled to the 100 px width becomes 100x50.
            assertEquals("100x50", shown.getWidth() + "x" + shown.getHeight());
        } finally {
            // Counted down again so a handler still waiting is released before the server stops,
            // even if an assert failed before the first countdown.
            served.countDown();
            images.stop(0);
        }
    }
}

package com.garvilix.delta.workbench.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garvilix.delta.workbench.base.ContentView;

/**
 * View helpers for the activities.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /**
     * Hides the navigation bar; it comes back on a swipe from the edge.
     */
    public static void hideNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * The {@link ContentView} of the class or of its nearest annotated superclass.
     */
    public static ContentView getContentView(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            ContentView annotation = c.getAnnotation(ContentView.class);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Draws the activity's window into a bitmap of its size.
     */
    public static Bitmap loadBitmapFromViewBySystem(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

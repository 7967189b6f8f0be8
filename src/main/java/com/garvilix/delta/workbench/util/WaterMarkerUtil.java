/*
 * Draws a full-screen watermark showing the logged-in user's phone number over an activity's
 * content view. Nothing happens unless force is true and a user is logged in. The overlay view is
 * found by the id page_water_marker and created only if it is missing, so repeated calls replace
 * its background instead of stacking new views.
 */
package com.garvilix.delta.workbench.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.view.Watermark;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkerUtil {

    public static void addWaterMarker(Activity activity, boolean force) {
        if (force && LoginFacade.isLoginNow()) {
            ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
            View waterView = rootView.findViewById(R.id.page_water_marker);
            if (waterView == null) {
                waterView = new View(activity);
                waterView.setId(R.id.page_water_marker);
                // Both -1 values are MATCH_PARENT. The view is added last, so it is drawn over the
                // existing content.
                rootView.addView(waterView, new ViewGroup.LayoutParams(-1, -1));
            }
            List<String> texts = new ArrayList<>();
            texts.add(LoginFacade.getPhone());
            Watermark watermark = new Watermark(activity, texts, -30, 13);
            waterView.setBackground(watermark);
        }
    }

}

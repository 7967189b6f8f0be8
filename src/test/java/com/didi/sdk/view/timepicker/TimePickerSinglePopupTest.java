/*
 * Shows the single-wheel popup twice on one activity, once leaving by confirm and once by cancel,
 * and checks which listener each exit calls. setSelectIndex sets the starting row, which is
 * checked on the wheel before it is moved to row 2.
 */
package com.didi.sdk.view.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.didi.sdk.view.wheel.Wheel;
import com.garvilix.delta.workbench.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimePickerSinglePopupTest {

    @Test
    public void confirmReturnsTheWheelRowAndCancelReturnsNothing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> results = new ArrayList<>();
        // the title bar's buttons: cancel on the left (child 0), confirm on the right (child 2)
        for (int button : new int[]{2, 0}) {
            // Each pass gets a new popup. After the confirm pass records picked 2, the cancel pass
            // must add only cancelled.
            TimePickerSinglePopup popup = new TimePickerSinglePopup();
            popup.setData(Arrays.asList("今天", "明天", "后天"));
            popup.setSelectIndex(1);
            popup.setConfirmListener(index -> results.add("picked " + index));
            popup.setCancelListener(v -> results.add("cancelled"));
            popup.show(activity.getSupportFragmentManager(), "popup");
            // Idling runs the show transaction, so requireView has a view to search.
            shadowOf(Looper.getMainLooper()).idle();
            Wheel wheel = popup.requireView().findViewById(R.id.wheel_simple);
            assertEquals(1, wheel.getSelectedIndex());
            wheel.setSelectedIndex(2);
            ((ViewGroup) popup.requireView().findViewById(R.id.title_bar)).getChildAt(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(popup.isAdded());
        }
        assertEquals("[picked 2, cancelled]", results.toString());
    }
}

/*
 * Shows BottomAlertDialog twice in one activity, clicking the positive button in the first round
 * and the negative button in the second. Each round records the text of the listener that was
 * called, then the label the button displayed. The negative listener has empty text, so the second
 * label shows the fallback text.
 */
package com.garvilix.delta.workbench.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garvilix.delta.workbench.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomAlertDialogTest {

    @Test
    public void eachButtonDismissesTheDialogAndCallsItsListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> clicked = new ArrayList<>();
        // A new dialog is built for each button, because each click dismisses and removes the
        // dialog that was shown.
        for (int button : new int[]{R.id.dialog_btn_positive, R.id.dialog_btn_negative}) {
            BottomAlertDialog dialog = new BottomAlertDialog();
            dialog.setPositive(listener("保存", clicked));
            // Empty text, to check the fallback label on the negative button.
            dialog.setNegative(listener("", clicked));
            dialog.show(activity.getSupportFragmentManager(), "bottom");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.getDialog().isShowing());
            TextView view = dialog.requireView().findViewById(button);
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isAdded());
            // Follows the listener's own entry, so each round adds two items to the list.
            clicked.add(view.getText().toString());
        }
        // the empty text falls back to the cancel label
        assertEquals("[保存, 保存, , 取消]", clicked.toString());
    }

    /**
     * onClick records the listener's text, which lets the assert tell which listener a button
     * called.
     */
    private static BottomAlertDialog.DialogListener listener(String text, List<String> clicked) {
        return new BottomAlertDialog.DialogListener() {
            @Override
            public String getText() {
                return text;
            }

            @Override
            public void onClick() {
                clicked.add(text);
            }
        };
    }
}

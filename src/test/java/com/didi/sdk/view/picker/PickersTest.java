/*
 * Checks the wheel-based picker dialogs by showing each one on a FragmentActivity, setting its
 * wheels directly and clicking its confirm or close view. Each picker's callbacks append strings
 * to the results list, and each test compares the whole list. That checks the values passed and
 * also the number and order of callbacks. show and click idle the main looper, so the fragment
 * transactions that show and dismiss a dialog have run before the assertions.
 */
package com.didi.sdk.view.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.didi.sdk.view.wheel.Wheel;
import com.garvilix.delta.workbench.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private FragmentActivity activity;
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void show(DialogFragment popup) {
        popup.show(activity.getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.getDialog().isShowing());
    }

    private void click(DialogFragment popup, int id) {
        popup.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isAdded false means the dialog fragment was removed by the click.
        assertFalse(popup.isAdded());
    }

    private static Wheel wheel(PickerBaseFree<?> picker, int column) {
        // Wheels are children of mPickerLayout in column order; the cast fails if the child at
        // that index is not a Wheel.
        return (Wheel) picker.mPickerLayout.getChildAt(column);
    }

    private CommonSimplePicker simplePicker() {
        CommonSimplePicker picker = new CommonSimplePicker();
        picker.setLeftText("每");
        picker.setRightText("分钟");
        picker.setWheelData(Arrays.asList("5", "10", "15"));
        picker.setOnSelectListener((index, item) -> results.add(index + ":" + item));
        picker.setOnCloseClickListener(() -> results.add("closed"));
        show(picker);
        return picker;
    }

    @Test
    public void theSimplePickerReturnsTheWheelRowAndClosingReturnsNothing() {
        CommonSimplePicker picker = simplePicker();
        // With left and right text set, the layout has three children and the wheel is at index 1.
        assertEquals(3, picker.mPickerLayout.getChildCount());
        wheel(picker, 1).setSelectedIndex(2);
        // Row 2 of 5, 10, 15 reports 2:15.
        click(picker, R.id.tv_dialog_confirm);

        // A second picker closed with the close view reports only closed, with no selection.
        click(simplePicker(), R.id.iv_dialog_close);
        assertEquals("[2:15, closed]", results.toString());
    }

    @Test
    public void newWheelDataStillReturnsTheWheelRow() {
        CommonSimplePicker picker = simplePicker();
        // Data replaced after showing; row 1 must report the new list's 30, not the old 10.
        picker.setWheelData(Arrays.asList("20", "30"));
        wheel(picker, 1).setSelectedIndex(1);
        click(picker, R.id.tv_dialog_confirm);
        assertEquals("[1:30]", results.toString());
    }

    @Test
    public void theTimePickerReturnsThePickedHourAndMinute() {
        CommonTimePicker picker = new CommonTimePicker();
        int[][] picked = new int[1][];
        picker.setPickerListener((data, indexes) -> {
            results.add(data.get(0).getSimpleData() + ":" + data.get(1).getSimpleData());
            picked[0] = indexes;
        });
        show(picker);
        // Row 8 of the hour wheel reads 08 and row 30 of the minute wheel reads 30; the listener
        // also receives the row indexes.
        wheel(picker, 0).setSelectedIndex(8);
        wheel(picker, 1).setSelectedIndex(30);
        click(picker, R.id.tv_dialog_confirm);
        assertEquals("[08:30]", results.toString());
        assertArrayEquals(new int[]{8, 30}, picked[0]);
    }

    private static class Place extends PickerString {
        final List<Place> next;

        Place(String name, Place... next) {
            super(name);
            // A node with no children keeps next null, not an empty list, and getNextData hands
            // that on.
            this.next = next.length == 0 ? null : Arrays.asList(next);
        }

        @Override
        public List<Place> getNextData() {
            return next;
        }
    }

    @Test
    public void theTreePickerShowsThePickedRowsChildrenAndReturnsThePath() {
        SimplePickerV2<Place> picker = new SimplePickerV2<>();
        picker.setTitle("城市");
        picker.setTreeData(Arrays.asList(new Place("北京", new Place("朝阳"), new Place("海淀")),
                new Place("广东", new Place("广州"), new Place("深圳"), new Place("珠海"))));
        picker.setPickerListener((data, indexes) -> {
            for (Place p : data) {
                results.add(p.getSimpleData());
            }
            results.add(Arrays.toString(indexes));
        });
        show(picker);
        // The second wheel first lists the two children of 北京, the first root. getMaxValue is the
        // last index, hence the +1.
        assertEquals(2, wheel(picker, 1).getMaxValue() + 1);
        wheel(picker, 0).setSelectedIndex(1);
        // Selecting 广东 refills the second wheel with its three children.
        assertEquals(3, wheel(picker, 1).getMaxValue() + 1);
        wheel(picker, 1).setSelectedIndex(2);
        // The tree picker's confirm view is tv_confirm2 from the zxing module's R class.
        click(picker, com.didi.zxing.R.id.tv_confirm2);
        // The listener gets the picked node of each column, then the path of row indexes.
        assertEquals("[广东, 珠海, [1, 2]]", results.toString());
    }
}

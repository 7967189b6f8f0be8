package com.didi.sdk.view.picker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A picker of a time of day: an hour column (00-23) and a minute column (00-59); the listener gets the two
 * picked rows.
 */
public class TimePicker extends FreePicker<PickerString> {

    public TimePicker() {
        setPickerData(Arrays.asList(numbers(24), numbers(60)));
    }

    private static List<PickerString> numbers(int count) {
        List<PickerString> rows = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            rows.add(new PickerString(String.format("%02d", i)));
        }
        return rows;
    }
}

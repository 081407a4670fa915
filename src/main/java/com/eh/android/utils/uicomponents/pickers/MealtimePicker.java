package com.eh.android.utils.uicomponents.pickers;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Arrays;

/**
 * Picks one meal time (Breakfast, Lunch, ...) from the displayed values.
 */
public class MealtimePicker extends LinearLayout {

    private final NumberPicker picker;
    private String[] values;

    public MealtimePicker(Context context) {
        super(context);
        picker = new NumberPicker(context);
        addView(picker);
    }

    public void setTextColor(int color) {
        picker.setTextColor(color);
    }

    public void setDisplayedValues(String[] values) {
        this.values = values;
        picker.setDisplayedValues(values);
    }

    /** Selects the given meal time; an unknown one leaves the selection as it is. */
    public void setMealtime(String mealtime) {
        int index = Arrays.asList(values).indexOf(mealtime);
        if (index >= 0) {
            picker.setValue(index);
        }
    }

    public String getMealtime() {
        return values[picker.getValue()];
    }
}

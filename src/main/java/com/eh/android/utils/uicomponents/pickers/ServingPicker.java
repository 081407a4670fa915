/*
 * Shows two wheels side by side: serving counts in quarter steps from 0.25 to 50, and unit names
 * supplied later. A step index i stands for (i + 1) / 4 servings; toServing and setServingValues
 * convert between index and count in opposite directions. A change on either wheel reports the
 * current count and unit to one optional listener. setDisplayedValues must be called before
 * setServingValues or any wheel change, because both read the units array.
 */
package com.eh.android.utils.uicomponents.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Arrays;

/**
 * Picks a number of servings, in quarter steps, and a serving unit.
 */
public class ServingPicker extends LinearLayout {

    public interface OnServingChangeListener {
        void onServingChange(float value, String unit);
    }

    private static final int STEPS_PER_SERVING = 4;
    private static final int MAX_SERVINGS = 50;

    private final NumberPicker valuePicker;
    private final NumberPicker unitPicker;
    private String[] units;
    private OnServingChangeListener listener;

    public ServingPicker(Context context) {
        this(context, null);
    }

    public ServingPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        valuePicker = new NumberPicker(context);
        unitPicker = new NumberPicker(context);
        // Makes 200 labels: index 0 shows "0.25" and index 199 shows "50".
        String[] values = new String[MAX_SERVINGS * STEPS_PER_SERVING];
        for (int i = 0; i < values.length; i++) {
            values[i] = formatServing(toServing(i));
        }
        valuePicker.setDisplayedValues(values);
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onServingChange(toServing(valuePicker.getValue()), units[unitPicker.getValue()]);
                }
            }
        };
        valuePicker.setOnValueChangedListener(changeListener);
        unitPicker.setOnValueChangedListener(changeListener);
        addView(valuePicker);
        addView(unitPicker);
    }

    public void setTextColor(int color) {
        valuePicker.setTextColor(color);
        unitPicker.setTextColor(color);
    }

    public void setDisplayedValues(String[] units) {
        this.units = units;
        unitPicker.setDisplayedValues(units);
    }

    /** Selects the step nearest the given number of servings, and the given unit. */
    public void setServingValues(float value, String unit) {
        // This reverses toServing. For example, 1.5 servings gives round(6.0) - 1 = 5. Values
        // below 0.125 give a negative step, and values above 50 give a step beyond 199; both are
        // clamped to the wheel's range.
        int step = Math.round(value * STEPS_PER_SERVING) - 1;
        valuePicker.setValue(Math.max(0, Math.min(step, valuePicker.getMaxValue())));
        int unitIndex = Arrays.asList(units).indexOf(unit);
        // An unknown unit gives index -1, which selects the first unit.
        unitPicker.setValue(Math.max(0, unitIndex));
    }

    public void setOnServingChangeListener(OnServingChangeListener listener) {
        this.listener = listener;
    }

    private static float toServing(int step) {
        return (step + 1) / (float) STEPS_PER_SERVING;
    }

    private static String formatServing(float serving) {
        // Whole counts print without a decimal, so 2.0 shows as "2"; others use Float text such as
        // "2.25".
        return serving == (int) serving ? Integer.toString((int) serving) : Float.toString(serving);
    }
}

/*
 * Builds two wheels in a row, hours labelled "0 h" to "23 h" and minutes labelled "0 min" to "59
 * min". Each wheel's value is the index of its label, so it equals the number shown. A change on
 * either wheel reports both current values to one optional listener.
 */
package com.eh.android.utils.uicomponents.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Picks a duration in hours (0-23) and minutes (0-59).
 */
public class TimeDurationPicker extends LinearLayout {

    public interface OnTimeChangeListener {
        void onTimeChange(int hours, int minutes);
    }

    private final NumberPicker hoursPicker;
    private final NumberPicker minutesPicker;
    private OnTimeChangeListener listener;

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // createPicker also adds each wheel to this layout, so the call order puts hours before
        // minutes.
        hoursPicker = createPicker(context, 24, "h");
        minutesPicker = createPicker(context, 60, "min");
    }

    private NumberPicker createPicker(Context context, int count, String unit) {
        NumberPicker picker = new NumberPicker(context);
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + " " + unit;
        }
        picker.setDisplayedValues(values);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The listener field is read when a change happens, so a listener set after
                // construction still receives changes.
                if (listener != null) {
                    listener.onTimeChange(hoursPicker.getValue(), minutesPicker.getValue());
                }
            }
        });
        addView(picker);
        return picker;
    }

    public void setOnTimeDurationChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    public void setTimeDuration(int hours, int minutes) {
        // The value is an index into the labels, so hours = 2 selects "2 h".
        hoursPicker.setValue(hours);
        minutesPicker.setValue(minutes);
    }
}

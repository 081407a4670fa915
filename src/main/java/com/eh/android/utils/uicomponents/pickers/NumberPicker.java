package com.eh.android.utils.uicomponents.pickers;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A wheel of displayed values whose index is the value. The pickers of this package are built
 * from it.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the given values; the value becomes an index into them. */
    @Override
    public void setDisplayedValues(String[] displayedValues) {
        super.setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(displayedValues.length - 1);
        super.setDisplayedValues(displayedValues);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}

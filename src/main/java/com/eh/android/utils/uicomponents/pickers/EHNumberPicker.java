package com.eh.android.utils.uicomponents.pickers;

/**
 * Number entry of the profile screens.
 */
public class EHNumberPicker {

    public interface OnNumberChangeListener {
        void onNumberChange(int number);
    }
}

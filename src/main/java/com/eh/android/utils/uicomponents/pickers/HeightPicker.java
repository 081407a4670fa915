package com.eh.android.utils.uicomponents.pickers;

/**
 * Height entry in feet and inches.
 */
public class HeightPicker {

    public interface OnHeightChangeListener {
        void onHeightChange(int feetPart, int inchesPart);
    }
}

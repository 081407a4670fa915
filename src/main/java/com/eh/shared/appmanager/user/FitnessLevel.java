/*
 * Maps fitness levels to fixed integer codes, the form UserDBRepository stores in the FitnessLevel
 * column, and back again.
 */
package com.eh.shared.appmanager.user;

/**
 * Enum representing User's Fitness Level
 *
 */
public enum FitnessLevel {

    Unknown(0),
    Beginner(1),
    Advance(2),
    Hardcore(3);

    private final int index;

    private FitnessLevel(int index) {
        this.index = index;
    }

    public int getIntValue() {
        return index;
    }

    public static FitnessLevel fromInt(int value) {
        for (FitnessLevel level : FitnessLevel.values()) {
            if (level.getIntValue() == value) {
                return level;
            }
        }
        // Any code outside 0 to 3, such as 7, falls back to Beginner rather than Unknown.
        return Beginner;
    }
}

/*
 * Converts gender between the enum, its 0/1 code and the one-letter text that UserDBRepository
 * writes to the Gender column.
 */
package com.eh.shared.appmanager.user;

import android.text.TextUtils;

/**
 * Enum representing the gender
 *
 */
public enum Gender {

    Female(0), Male(1);

    private final int index;

    private Gender(int index) {
        this.index = index;
    }

    public String getAbbreviation() {
        return (this == Male) ? "M" : "F";
    }

    public int getIntValue() {
        return index;
    }

    public static Gender fromValue(int value) {
        // Only 1 gives Male; every other code, including negatives, gives Female.
        return value == 1 ? Male : Female;
    }
    
    public static Gender fromString(String value) {
    	
    	// Null, empty, and any text other than "m" or "male" in any case (such as "F" or "Female")
    	// read as Female.
    	return TextUtils.isEmpty(value) ? Female:((value.equalsIgnoreCase("m") || value.equalsIgnoreCase("male")) ? Male : Female);
    }
}

/*
 * Lists the nutrition target kinds and converts each one to and from an int code, using fixed
 * codes that are not contiguous.
 */
package com.eh.shared.appmanager.user.sync.settings;

public enum NutritionTargetType {
    NutritionTargetTypeNone,
    NutritionTargetTypeCalories,
    NutritionTargetTypeProtein,
    NutritionTargetTypeCarbs,
    NutritionTargetTypeFats,
    NutritionTargetTypeCholestrol,
    NutritionTargetTypeSaturatedFat,
    NutritionTargetTypeSodium,
    NutritionTargetTypeFiber,
    NutritionTargetTypeSugar;

    /**
     * The code comes from the switch, not from ordinal(). For example, Sodium has ordinal 7 but
     * getValue returns 34, so storing ordinal() instead would break fromValue.
     */
    public int getValue() {
        // Starts at 0 so None, and any constant the switch misses, maps to 0.
        int val = 0;
        switch (this) {
            case NutritionTargetTypeCalories:
                val = 1;
                break;
            case NutritionTargetTypeProtein:
                val = 2;
                break;
            case NutritionTargetTypeCarbs:
                val = 3;
                break;
            case NutritionTargetTypeFats:
                val = 4;
                break;
            case NutritionTargetTypeCholestrol:
                val = 6;
                break;
            case NutritionTargetTypeSaturatedFat:
                val = 7;
                break;
            case NutritionTargetTypeSodium:
                val = 34;
                break;
            case NutritionTargetTypeFiber:
                val = 74;
                break;
            case NutritionTargetTypeSugar:
                val = 78;
                break;
            case NutritionTargetTypeNone:
            default:
                break;
        }

        return val;
    }

    /**
     * Reverse of getValue: each code that getValue produces returns its constant, so
     * fromValue(x.getValue()) == x holds for all ten constants, including None via 0.
     */
    public static NutritionTargetType fromValue(int value) {
        // Defaults to None, so an unknown code such as 5 or a negative number returns None rather
        // than throwing.
        NutritionTargetType type = NutritionTargetType.NutritionTargetTypeNone;
        switch (value) {
            case 1:
                type = NutritionTargetType.NutritionTargetTypeCalories;
                break;
            case 2:
                type = NutritionTargetType.NutritionTargetTypeProtein;
                break;
            case 3:
                type = NutritionTargetType.NutritionTargetTypeCarbs;
                break;
            case 4:
                type = NutritionTargetType.NutritionTargetTypeFats;
                break;
            case 6:
                type = NutritionTargetType.NutritionTargetTypeCholestrol;
                break;
            case 7:
                type = NutritionTargetType.NutritionTargetTypeSaturatedFat;
                break;
            case 34:
                type = NutritionTargetType.NutritionTargetTypeSodium;
                break;
            case 74:
                type = NutritionTargetType.NutritionTargetTypeFiber;
                break;
            case 78:
                type = NutritionTargetType.NutritionTargetTypeSugar;
                break;
        }

        return type;
    }
}

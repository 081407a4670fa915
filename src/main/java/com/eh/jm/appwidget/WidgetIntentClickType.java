/*
 * Marks which widget element sent a click that opens the planner.
 */
package com.eh.jm.appwidget;

public enum WidgetIntentClickType {
    CARDIO,
    WORKOUT,
    REST_DAY,
    GET_MOVING,
    NONE
}

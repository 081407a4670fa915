/*
 * Holds the string keys under which phone and wearable store values in a DataMap. Each key's value
 * equals its own name, so both sides must use these exact strings.
 */
package com.eh.jm.wear;

/**
 * Set of keys used to send message to/from Wearable device
 */
public class DataLayerConstants {
    public static final String EXERCISES_LIST_KEY = "EXERCISES_LIST_KEY";

    public static final String EXERCISE_S_ID_KEY = "EXERCISE_S_ID_KEY";
    public static final String EXERCISE_M_ID_KEY = "EXERCISE_M_ID_KEY";
    public static final String EXERCISE_NAME_KEY = "EXERCISE_NAME_KEY";
    public static final String EXERCISE_GROUP_KEY = "EXERCISE_GROUP_KEY";

    public static final String EXERCISE_STEPS_DESCRIPTION_KEY = "EXERCISE_STEPS_DESCRIPTION_KEY";
    public static final String EXERCISE_IMAGES_COUNT_KEY = "EXERCISE_IMAGES_COUNT_KEY";
    public static final String EXERCISE_IMAGES_KEY = "EXERCISE_IMAGES_KEY";

    public static final String SHOW_NOTIFICATION_KEY = "SHOW_NOTIFICATION_KEY";
    public static final String WORKOUT_DAY_KEY = "WORKOUT_DAY_KEY";

    /**
     * Written with the current time on every workout put, so each request differs from the one
     * before even when the workout content is unchanged.
     */
    public static final String DATA_EVENT_TIMESTAMP = "DATA_EVENT_TIMESTAMP";
}

/*
 * Names the fields of the DataMap that DataEventUtils reads from a synced workout; the sending
 * side has to write the same strings for the data to parse.
 */
package com.eh.jm.wearable.datalayer;

public class DataLayerConstants {
    public static final String DATA_EVENT_TIMESTAMP = "DATA_EVENT_TIMESTAMP";

    /**
     * Key of the list of per-exercise DataMaps. The EXERCISE_ keys below are looked up inside each
     * of those maps, while WORKOUT_DAY_KEY and SHOW_NOTIFICATION_KEY are read from the top-level
     * map.
     */
    public static final String EXERCISES_LIST_KEY = "EXERCISES_LIST_KEY";

    public static final String EXERCISE_GROUP_KEY = "EXERCISE_GROUP_KEY";
    public static final String EXERCISE_S_ID_KEY = "EXERCISE_S_ID_KEY";
    public static final String EXERCISE_M_ID_KEY = "EXERCISE_M_ID_KEY";
    public static final String EXERCISE_NAME_KEY = "EXERCISE_NAME_KEY";
    public static final String EXERCISE_STEPS_DESCRIPTION_KEY = "EXERCISE_STEPS_DESCRIPTION_KEY";
    public static final String EXERCISE_IMAGES_COUNT_KEY = "EXERCISE_IMAGES_COUNT_KEY";
    public static final String EXERCISE_IMAGES_KEY = "EXERCISE_IMAGES_KEY";

    public static final String WORKOUT_DAY_KEY = "WORKOUT_DAY_KEY";
    public static final String SHOW_NOTIFICATION_KEY = "SHOW_NOTIFICATION_KEY";

}

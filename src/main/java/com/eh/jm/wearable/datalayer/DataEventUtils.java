/*
 * Converts a Data Layer event into a Workout. The DataMap of the first event's item holds a list
 * of exercise maps, which are grouped into circuits by their group string, plus the notification
 * and workout-day fields. The activity calls this from onDataChanged and uses the result only when
 * its notification flag is false.
 */
package com.eh.jm.wearable.datalayer;

import static com.eh.jm.wearable.datalayer.DataLayerConstants.EXERCISES_LIST_KEY;
import static com.eh.jm.wearable.datalayer.DataLayerConstants.EXERCISE_GROUP_KEY;
import static com.eh.jm.wearable.datalayer.DataLayerConstants.EXERCISE_IMAGES_COUNT_KEY;
import static com.eh.jm.wearable.datalayer.DataLayerConstants.EXERCISE_IMAGES_KEY;
import static com.eh.jm.wearable.datalayer.DataLayerConstants.EXERCISE_M_ID_KEY;
import static com.eh.jm.wearable.datalayer.DataLayerConstants.EXERCISE_NAME_KEY;
import static com.eh.jm.wearable.datalayer.DataLayerConstants.EXERCISE_STEPS_DESCRIPTION_KEY;
import static com.eh.jm.wearable.datalayer.DataLayerConstants.EXERCISE_S_ID_KEY;
import static com.eh.jm.wearable.datalayer.DataLayerConstants.SHOW_NOTIFICATION_KEY;
import static com.eh.jm.wearable.datalayer.DataLayerConstants.WORKOUT_DAY_KEY;

import com.eh.jm.wearable.model.Circuit;
import com.eh.jm.wearable.model.Exercise;
import com.eh.jm.wearable.model.Workout;
import com.eh.jm.wearable.utils.Logger;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DataEventUtils {
    public static Workout getWorkoutFromDataEvents(DataEventBuffer dataEvents) {
        Logger.LOG.d("getWorkoutFromDataEvents(): dataEvents - " + dataEvents);

        // freezeIterable copies the events out of the buffer so they stay usable after it is
        // released; only element 0 is read, so later events in the same batch are skipped.
        DataEvent event = FreezableUtils.freezeIterable(dataEvents).get(0);

        Logger.LOG.d("getWorkoutFromDataEvents(): event - " + event);

        DataItem dataItem = event.getDataItem();

        DataMapItem mapDataItem = DataMapItem.fromDataItem(dataItem);
        DataMap data = mapDataItem.getDataMap();

        Logger.LOG.d("getWorkoutFromDataEvents(): data from event - " + data);

        ArrayList<DataMap> exercisesData = data.getDataMapArrayList(EXERCISES_LIST_KEY);

        // Exercises sharing a group form one circuit, circuits ordered by group name
        TreeMap<String, List<Exercise>> parsedExercises = new TreeMap<String, List<Exercise>>();

        List<Exercise> exercises;
        Exercise exercise;
        for (DataMap exerciseData : exercisesData) {

            // Group strings compare in natural String order, so "10" sorts before "2"; a null
            // group fails, because a TreeMap with natural ordering rejects null keys.
            String group = exerciseData.getString(EXERCISE_GROUP_KEY);
            exercise = new Exercise(
                    exerciseData.getInt(EXERCISE_S_ID_KEY),
                    exerciseData.getInt(EXERCISE_M_ID_KEY),
                    exerciseData.getString(EXERCISE_NAME_KEY),
                    exerciseData.getString(EXERCISE_STEPS_DESCRIPTION_KEY),
                    exerciseData.getInt(EXERCISE_IMAGES_COUNT_KEY),
                    exerciseData.getStringArrayList(EXERCISE_IMAGES_KEY)
            );

            // Within a group, exercises keep the order they had in the incoming list.
            exercises = parsedExercises.get(group);
            if (exercises == null) {
                exercises = new ArrayList<>();

                parsedExercises.put(group, exercises);
            }

            exercises.add(exercise);
        }

        int index = 0;
        Workout workout = new Workout();

        // When the fields are missing, the workout defaults to a notification workout on day 1,
        // and the activity ignores it.
        workout.setNotification(data.getBoolean(SHOW_NOTIFICATION_KEY, true));
        workout.setWorkoutDay(data.getInt(WORKOUT_DAY_KEY, 1));

        // keySet iterates in sorted order, so groups "A", "B" and "C" become circuits 0, 1 and 2,
        // each index matching the circuit's list position.
        for (String key : parsedExercises.keySet()) {
            workout.addCircuit(new Circuit(index++, parsedExercises.get(key)));
        }

        Logger.LOG.d("getWorkoutFromDataEvents(): finish parsing circuits");

        return workout;
    }
}

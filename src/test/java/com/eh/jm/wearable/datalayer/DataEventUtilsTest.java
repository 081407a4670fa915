/*
 * Builds a data map at "/workout_data" holding three exercises, a notification flag and a workout
 * day. It puts the map through Wearable.DataApi and parses it in a DataListener with
 * DataEventUtils.getWorkoutFromDataEvents. The test checks that exercises are grouped into
 * circuits by group name, that the flag and the day carry over, and that an exercise without image
 * keys reads as an empty image list.
 */
package com.eh.jm.wearable.datalayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eh.jm.wearable.model.Circuit;
import com.eh.jm.wearable.model.Workout;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataEventUtilsTest {

    @Test
    public void groupsExercisesIntoCircuitsAndReadsAnExerciseWithoutImages() {
        PutDataMapRequest request = PutDataMapRequest.create("/workout_data");
        ArrayList<DataMap> list = new ArrayList<DataMap>();
        // The exercises arrive as Circuit 2, Circuit 1, Circuit 2. The asserts expect Circuit 1 at
        // index 0 and Circuit 2 at index 1, holding Squat then Lunge. So groups are ordered by
        // name, indexes start at 0, and exercises keep their arrival order within a group.
        list.add(exercise("Circuit 2", "Squat", new ArrayList<String>(Arrays.asList("a.png", "b.png"))));
        list.add(exercise("Circuit 1", "Plank", null));
        list.add(exercise("Circuit 2", "Lunge", null));
        request.getDataMap().putDataMapArrayList(DataLayerConstants.EXERCISES_LIST_KEY, list);
        request.getDataMap().putBoolean(DataLayerConstants.SHOW_NOTIFICATION_KEY, false);
        request.getDataMap().putInt(DataLayerConstants.WORKOUT_DAY_KEY, 12);

        // A one-element array lets the anonymous listener hand its result back, since a captured
        // local must be effectively final.
        final Workout[] parsed = new Workout[1];
        DataApi.DataListener watch = new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer events) {
                parsed[0] = DataEventUtils.getWorkoutFromDataEvents(events);
            }
        };
        Wearable.DataApi.addListener(null, watch);
        try {
            Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
            // Running the main looper lets the data change reach the listener before parsed[0] is
            // read. The finally block removes the listener even if the put throws.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Wearable.DataApi.removeListener(null, watch);
        }

        Workout workout = parsed[0];
        assertFalse(workout.isNotification());
        assertEquals(12, workout.getWorkoutDay());
        assertEquals(2, workout.getCircuits().size());
        Circuit first = workout.getCircuits().get(0);
        assertEquals(0, first.getIndex());
        assertEquals("Plank", first.getExercises().get(0).getName());
        assertTrue(first.getExercises().get(0).getImageNames().isEmpty());
        Circuit second = workout.getCircuits().get(1);
        assertEquals(1, second.getIndex());
        assertEquals("Squat", second.getExercises().get(0).getName());
        assertEquals(Arrays.asList("a.png", "b.png"), second.getExercises().get(0).getImageNames());
        assertEquals("Lunge", second.getExercises().get(1).getName());
    }

    private static DataMap exercise(String group, String name, ArrayList<String> images) {
        DataMap map = new DataMap();
        map.putString(DataLayerConstants.EXERCISE_GROUP_KEY, group);
        map.putString(DataLayerConstants.EXERCISE_NAME_KEY, name);
        map.putString(DataLayerConstants.EXERCISE_STEPS_DESCRIPTION_KEY, "30 seconds");
        // When images is null neither the count key nor the list key is written, which is the case
        // the empty-list assert covers.
        if (images != null) {
            map.putInt(DataLayerConstants.EXERCISE_IMAGES_COUNT_KEY, images.size());
            map.putStringArrayList(DataLayerConstants.EXERCISE_IMAGES_KEY, images);
        }
        return map;
    }
}

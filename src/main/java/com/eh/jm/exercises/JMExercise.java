/*
 * Builds the string map for one exercise row, using the same key strings that
 * SectionedExerciseAdapter reads back.
 */
package com.eh.jm.exercises;

import com.eh.shared.appmanager.exercises.BaseExercise;

import java.util.HashMap;
import java.util.Map;

public class JMExercise extends BaseExercise {
	private static final String mEXERCISE_ID = "mExerciseId";
	private static final String EXERCISE_NAME = "ExerciseName";
    private static final String IS_FREE = "IsFree";

	
	public static Map<String, ?> createItem(String exercise_id, String exercise_name, int free) {
		Map<String, String> item = new HashMap<String, String>();
        item.put(mEXERCISE_ID, exercise_id);
        item.put(EXERCISE_NAME, exercise_name);
        // The free flag is stored as text, so 1 becomes "1"; the adapter parses it back and treats
        // only 1 as free.
        item.put(IS_FREE, String.valueOf(free));
        return item;
    }
}

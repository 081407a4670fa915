/*
 * Callback through which exercise lists report the exercise the user picked.
 */
package com.eh.jm.journal.exercise;

import com.eh.shared.appmanager.journal.model.Exercise;

public interface OnUserSelectExerciseListener {
	
	public void onUserSelectExercise(Exercise exercise);

}

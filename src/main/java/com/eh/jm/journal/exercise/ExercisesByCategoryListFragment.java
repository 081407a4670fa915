/*
 * Shows an exercise list that the caller passes in as fragment arguments, using the plain exercise
 * adapter. The selection listener is set on the instance itself, while the list travels in the
 * argument bundle and is read when the view is created.
 */
package com.eh.jm.journal.exercise;

import android.os.Bundle;
import android.view.View;

import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.journal.model.Exercise;

import java.util.ArrayList;
import java.util.List;

public class ExercisesByCategoryListFragment extends BaseExercisesListFragment {

    //
// CONSTANTS
//

    private static final String TAG = ExercisesByCategoryListFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);
    private static final String EXERCISES_LIST_KEY = TAG.concat(".EXERCISES_LIST_KEY");

//
// PROPERTIES
//

    private List<Exercise> exercises = new ArrayList<Exercise>();

//
// CONSTRUCTORS
//

    public static ExercisesByCategoryListFragment getInstance(ArrayList<Exercise> exercises,
                                                              OnUserSelectExerciseListener exerciseListener) {
        ExercisesByCategoryListFragment fragment = new ExercisesByCategoryListFragment();
        // The listener goes onto the instance directly, not into the bundle.
        fragment.setOnUserSelectExerciseListener(exerciseListener);
        Bundle args = new Bundle(1);
        args.putParcelableArrayList(EXERCISES_LIST_KEY, exercises);
        fragment.setArguments(args);

        return fragment;
    }
//
// LIFECYCLE
//

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArgs(getArguments());
        // Runs after super.onViewCreated, and the adapter field it fills is used only after that
        // call.
        adapter.setExercises(exercises);
    }

//
// OVERRIDE METHODS
//

    @Override
    protected ExercisesAdapter getAdapter() {
        // Each call builds a new adapter bound to the current activity.
        return new ExercisesAdapter(getActivity());
    }
//
// PRIVATE METHODS
//

    private void parseArgs(Bundle args) {
        if (args == null) {
            LOG.w("parseArgs(): args is NULL");
        } else {
            LOG.d("parseArgs()");
            // getParcelableArrayList returns null when the key is absent, and that null replaces
            // the empty default.
            exercises = args.getParcelableArrayList(EXERCISES_LIST_KEY);
        }
    }
}

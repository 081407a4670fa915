package com.eh.jm.appwidget;

import com.eh.shared.appmanager.fitnessplan.Workout;

/**
 * One item of the widget's circuit grid, taken from a fitness plan workout.
 */
public class WidgetExercise {

    private final String title;
    private final String image;
    private final int id;
    private final int mExerciseId;

    public WidgetExercise(Workout workout) {
        this.title = workout.getExerciseName();
        this.image = workout.getExerciseImage();
        this.id = workout.getWorkoutId();
        this.mExerciseId = workout.getMExerciseId();
    }

    public String getTitle() {
        return title;
    }

    /** The exercise image's asset file name. */
    public String getImage() {
        return image;
    }

    public int getId() {
        return id;
    }

    public int getMExerciseId() {
        return mExerciseId;
    }
}

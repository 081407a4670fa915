/*
 * Holds one exercise entry of a workout as FitnessPlanDBRepository reads it from a joined row.
 * Each setter returns this, so a whole row can be filled in one chained expression, and the
 * getters return the stored values unchanged. The two constants are group-name values for rest and
 * cardio days; nothing in this class compares against them.
 */
package com.eh.shared.appmanager.fitnessplan;

public class Workout {
    public static final String GROUP_NAME_REST_DAY = "Rest Day";
    public static final String GROUP_NAME_CARDIO_DAY = "Cardio Day";

    private int workoutId;
    private String workoutUID;
    private String groupName;
    private int groupSortOrder;
    /**
     * Exercise id from the workout row, used as the join key to the exercise table; the repository
     * stores -1 when the column is empty.
     */
    private int sExerciseId;
    /**
     * Exercise id taken from the joined exercise row; it is -1 when no exercise row matched the
     * join.
     */
    private int mExerciseId;
    private int exerciseSortOrder;
    /**
     * Minutes and seconds are kept as separate parts and are never combined here; either one is -1
     * when its column was empty.
     */
    private int durationMin;
    private int durationSec;
    /**
     * The capitalised name is used only through getReps and setReps, which assign to it directly.
     */
    private int Reps;
    private int sets;
    private String workoutImage;
    private String exerciseImage;
    private String exerciseName;
    /**
     * Defaults to true for a Workout built without setShowExercise; the repository always
     * overwrites it from the Display column.
     */
    private boolean showExercise = true;

    public String getExerciseImage() {
        return exerciseImage;
    }

    public Workout setExerciseImage(String exerciseImage) {
        this.exerciseImage = exerciseImage;
        return this;
    }

    public int getWorkoutId() {
        return workoutId;
    }

    /**
     * Fluent setter: it returns the same instance so the calls can be chained as in
     * FitnessPlanDBRepository.getWorkouts.
     */
    public Workout setWorkoutId(int workoutId) {
        this.workoutId = workoutId;
        return this;
    }

    public String getWorkoutUID() {
        return workoutUID;
    }

    public Workout setWorkoutUID(String workoutUID) {
        this.workoutUID = workoutUID;
        return this;
    }

    public String getGroupName() {
        return groupName;
    }

    public Workout setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public int getGroupSortOrder() {
        return groupSortOrder;
    }

    public Workout setGroupSortOrder(int groupSortOrder) {
        this.groupSortOrder = groupSortOrder;
        return this;
    }

    public int getSExerciseId() {
        return sExerciseId;
    }

    public Workout setSExerciseId(int sExerciseId) {
        this.sExerciseId = sExerciseId;
        return this;
    }

    public int getMExerciseId() {
        return mExerciseId;
    }

    public Workout setMExerciseId(int mExerciseId) {
        this.mExerciseId = mExerciseId;
        return this;
    }

    public int getExerciseSortOrder() {
        return exerciseSortOrder;
    }

    public Workout setExerciseSortOrder(int exerciseSortOrder) {
        this.exerciseSortOrder = exerciseSortOrder;
        return this;
    }

    public int getDurationMin() {
        return durationMin;
    }

    public Workout setDurationMin(int durationMin) {
        this.durationMin = durationMin;
        return this;
    }

    public int getDurationSec() {
        return durationSec;
    }

    public Workout setDurationSec(int durationSec) {
        this.durationSec = durationSec;
        return this;
    }

    public int getReps() {
        return Reps;
    }

    public Workout setReps(int reps) {
        Reps = reps;
        return this;
    }

    public int getSets() {
        return sets;
    }

    public Workout setSets(int sets) {
        this.sets = sets;
        return this;
    }

    public String getWorkoutImage() {
        return workoutImage;
    }

    public Workout setWorkoutImage(String imageName) {
        this.workoutImage = imageName;
        return this;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public Workout setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
        return this;
    }

    /**
     * Uses %s for every value, so ints print in decimal form and a missing id prints as -1.
     */
    @Override
    public String toString() {
        return String.format("WorkoutId: %s, WorkoutUID: %s, ExerciseId: %s, ExerciseName: %s",
                getWorkoutId(), getWorkoutUID(), getSExerciseId(), getExerciseName());
    }

    public boolean isShowExercise() {
        return showExercise;
    }

    public Workout setShowExercise(boolean showExercise) {
        this.showExercise = showExercise;
        return this;
    }
}

/*
 * Loads the exercise rows of one workout from the app database into Workout objects. getWorkouts
 * runs one parameterised query that joins workout rows to their exercise rows, walks the cursor in
 * group order and then exercise order, and builds one Workout per row. getIntValue turns text
 * columns into ints and falls back to -1 when a column is empty or not plain digits.
 */
package com.eh.shared.appmanager.fitnessplan;

import android.database.Cursor;
import android.text.TextUtils;

import com.eh.android.utils.database.BaseDBAdapter;

import java.util.ArrayList;

public class FitnessPlanDBRepository {
    public static final String LOGTAG = FitnessPlanDBRepository.class.getSimpleName();

    /**
     * Adapter passed in by the constructor; every query in this class goes through it.
     */
    private BaseDBAdapter db;

    public FitnessPlanDBRepository(BaseDBAdapter db) {
        this.db = db;
    }

    public ArrayList<Workout> getWorkouts(String workoutUID) {
        ArrayList<Workout> workouts = new ArrayList<>();
        // The left join keeps workout rows that have no exercise of content type 3; for those rows
        // the e.* columns come back null, so mExerciseId becomes -1, the name and image are null,
        // and Display reads as 0, which sets showExercise to false.
        final String sql = "select w.WorkoutId,w.WorkoutUID,w.GroupName,w.GroupSortOrder,w.sExerciseId, w.ExerciseSortOrder,w.Minutes,w.Second,w.Reps,w.Sets,w.ImageName," +
                " e.ExerciseName, e.mExerciseId, e.Image, e.Display" +
                " from workout w" +
                " left join mExercise e on e.sExerciseId = w.sExerciseId and e.mContentType = 3" +
                " where WorkoutUID = ? " +
                " order by w.GroupSortOrder asc, w.ExerciseSortOrder asc";
        Cursor cursor = db.rawQuery(sql, new String[]{workoutUID});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            workouts.add(new Workout()
                    .setWorkoutId(cursor.getInt(cursor.getColumnIndex("WorkoutId")))
                    .setWorkoutUID(cursor.getString(cursor.getColumnIndex("WorkoutUID")))
                    .setGroupName(cursor.getString(cursor.getColumnIndex("GroupName")))
                    .setGroupSortOrder(cursor.getInt(cursor.getColumnIndex("GroupSortOrder")))
                    .setSExerciseId(getIntValue(cursor.getString(cursor.getColumnIndex("sExerciseId")), -1))
                    .setMExerciseId(getIntValue(cursor.getString(cursor.getColumnIndex("mExerciseId")), -1))
                    .setExerciseName(cursor.getString(cursor.getColumnIndex("ExerciseName")))
                    .setExerciseSortOrder(getIntValue(cursor.getString(cursor.getColumnIndex("ExerciseSortOrder")), -1))
                    .setDurationMin(getIntValue(cursor.getString(cursor.getColumnIndex("Minutes")), -1))
                    .setDurationSec(getIntValue(cursor.getString(cursor.getColumnIndex("Second")), -1))
                    .setReps(getIntValue(cursor.getString(cursor.getColumnIndex("Reps")), -1))
                    .setSets(getIntValue(cursor.getString(cursor.getColumnIndex("Sets")), -1))
                    .setWorkoutImage(cursor.getString(cursor.getColumnIndex("ImageName")))
                    .setShowExercise(cursor.getInt(cursor.getColumnIndex("Display")) == 1)
                    .setExerciseImage(cursor.getString(cursor.getColumnIndex("Image")))
            );

            cursor.moveToNext();
        }
        cursor.close();
        return workouts;
    }

    /**
     * Returns the parsed value only for non-empty, all-digit text; for example "12" gives 12,
     * while null, "" or "-3" give defaultValue, because isDigitsOnly rejects the minus sign and
     * the decimal point.
     */
    private int getIntValue(final String val, final int defaultValue) {
        if (!TextUtils.isEmpty(val) && TextUtils.isDigitsOnly(val)) {
            return Integer.parseInt(val);
        } else {
            return defaultValue;
        }
    }
}

/*
 * Fills the widget layout's three fixed exercise slots for platforms below API 11. The day's
 * workout list is copied, its first and last entries are dropped, and the next three are bound in
 * order. Each slot gets a name, a thumbnail, a lock icon and its own click intent that opens the
 * planner on that exercise.
 */
package com.eh.jm.appwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.eh.jm.R;
import com.eh.jm.exercises.ExerciseAssetsHelper;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.shared.appmanager.fitnessplan.Workout;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;

public class Api8WidgetWorkoutBinder extends BaseWorkoutWidgetBinder {

    public Api8WidgetWorkoutBinder(Context pContext, int appWidgetId) {
        super(pContext, appWidgetId);
    }

    @Override
    protected void bindCirsuitDay(ArrayList<Workout> pWorkouts) {
        // At least five entries are needed so that three remain after both ends are trimmed; with
        // fewer, nothing is bound. Example: [w0, w1, w2, w3, w4] becomes [w1, w2, w3], one entry
        // per slot.
        if (pWorkouts.size() >= 5) {
            ArrayList<Workout> filterworkouts = new ArrayList<Workout>();
            filterworkouts.addAll(pWorkouts);
            filterworkouts.remove(0);
            filterworkouts.remove(filterworkouts.size() - 1);

            bindListItem(R.id.widget_workout_one_item, R.id.workout_one_image,
                    R.id.widget_workout_one_name, R.id.widget_lock_icon_one,
                    filterworkouts.get(0), 0);
            bindListItem(R.id.widget_workout_two_item, R.id.workout_two_image,
                    R.id.widget_workout_two_name, R.id.widget_lock_icon_two,
                    filterworkouts.get(1), 1);
            bindListItem(R.id.widget_workout_three_item, R.id.workout_three_image,
                    R.id.widget_workout_three_name, R.id.widget_lock_icon_three,
                    filterworkouts.get(2), 2);
        }
    }

    private void bindListItem(int itemId, int imageId, int textId, int lockIcon,
            Workout pExercise, int pIndex) {

        // The first slot is never locked; the other two are locked only for users who are not
        // subscribed.
        boolean locked = false;
        if (pIndex == 0) {
            locked = false;
        } else {
            if (!UserManager.isSubscribed()) {
                locked = true;
            } else {
                locked = false;
            }
        }

        views.setViewVisibility(lockIcon, locked ? View.VISIBLE : View.INVISIBLE);

        views.setTextViewText(textId, pExercise.getExerciseName());

        Bitmap exerciseBitmap = ExerciseAssetsHelper.getExerciseBitmap(context,
                pExercise.getExerciseImage(), "workout_thumbnail_" + pExercise.getWorkoutId());
        views.setImageViewBitmap(imageId, exerciseBitmap);

        views.setOnClickPendingIntent(itemId, createListClickIntent(pExercise, locked));
    }

    private PendingIntent createListClickIntent(Workout pWorkout, boolean locked) {
        Intent intent = new Intent(context, FitnessPlannerActivity.class);
        // Appending the exercise name gives each slot a unique action, so the three
        // PendingIntents, all made with request code 0, stay separate instead of
        // FLAG_UPDATE_CURRENT overwriting one slot's extras with another's.
        intent.setAction(JMFitnessPlanWidgetProvider.ACTION_EXERCISE_CLICK + pWorkout.getExerciseName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(FitnessPlannerActivity.WIDGET_INTENT_CLICK_TYPE_KEY,
                WidgetIntentClickType.WORKOUT.name());
        intent.putExtra(FitnessPlannerActivity.FROM_WORKOUT_EXERCISE_ID_KEY,
                pWorkout.getMExerciseId());
        intent.putExtra(FitnessPlannerActivity.FROM_WORKOUT_EXERCISE_TITLE_KEY,
                pWorkout.getExerciseName());
        // The locked flag travels with the click, matching the lock icon shown on the slot.
        intent.putExtra(FitnessPlannerActivity.FROM_WORKOUT_EXERCISE_LOCKED_KEY, locked);

        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

/*
 * Supplies the rows of the widget's exercise grid on API 11 and later. onCreate and
 * onDataSetChanged both reload the day's workouts through PlannerInfo and FitnessPlanFacade into
 * the exercises list, which getCount and getViewAt then read. The host calls getViewAt for each
 * position to build the item views. Each item carries a fill-in intent that is merged into the
 * grid's template PendingIntent when the item is clicked.
 */
package com.eh.jm.appwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.eh.jm.R;
import com.eh.jm.exercises.ExerciseAssetsHelper;
import com.eh.jm.fitnessPlan.FitnessPlanFacade;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.shared.appmanager.fitnessplan.Workout;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class WidgetAdapter implements RemoteViewsFactory {

    private static final String TAG = WidgetAdapter.class.getSimpleName();
    
    private Context                context;

    /**
     * Refilled only by loadListWorkouts; reads between reloads see the last day that was loaded.
     */
    private final List<WidgetExercise> exercises = new ArrayList<WidgetExercise>();

    public WidgetAdapter(Context pContext) {
        this.context = pContext;
    }

    @Override
    public int getCount() {
        return exercises.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Positions index the list directly; the host asks only for positions below getCount.
        final WidgetExercise exercise = exercises.get(position);
        return bindWorkoutExercise(exercise, position);
    }

    private RemoteViews bindWorkoutExercise(final WidgetExercise exercise, final int pIndex) {
        final RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                R.layout.jm_fitnessplan_widget_grid_item_layout);
        widgetView.setTextViewText(R.id.widget_cardio_workout_name, exercise.getTitle());

        // Set the image as well
        final Bitmap bitmap = ExerciseAssetsHelper.getExerciseBitmap(context, exercise.getImage(),
                "workout_thumbnail_" + exercise.getId());
        widgetView.setImageViewBitmap(R.id.workout_image, bitmap);

        final boolean isSubscribed = UserManager.isSubscribed();
        int visibility;
        // Position 0 is never locked; later positions are locked only when the user is not
        // subscribed, matching the fixed-slot binder.
        if (pIndex > 0) {
            if (isSubscribed == true) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
        } else {
            visibility = View.GONE;
        }
        widgetView.setViewVisibility(R.id.widget_lock_icon, visibility);

        Intent fillInIntent = new Intent();
        fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fillInIntent.setAction(JMFitnessPlanWidgetProvider.ACTION_EXERCISE_CLICK);
        fillInIntent.putExtra(FitnessPlannerActivity.WIDGET_INTENT_CLICK_TYPE_KEY,
                WidgetIntentClickType.WORKOUT.name());
        fillInIntent.putExtra(FitnessPlannerActivity.FROM_WORKOUT_EXERCISE_ID_KEY,
                exercise.getMExerciseId());
        fillInIntent.putExtra(FitnessPlannerActivity.FROM_WORKOUT_EXERCISE_TITLE_KEY,
                exercise.getTitle());
        // The locked flag sent to the planner is taken from the lock icon's visibility, so what
        // the user sees and what is reported agree.
        fillInIntent.putExtra(FitnessPlannerActivity.FROM_WORKOUT_EXERCISE_LOCKED_KEY, 
                visibility == View.VISIBLE);
        // Set the fill in intent which will be combined with the widget's pending intent template
        widgetView.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
        
        return widgetView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift whenever the list is reloaded, so they are not declared
        // stable.
        return false;
    }

    @Override
    public void onCreate() {
        log("onCreate()");
        this.loadExercises();
    }
    
    @Override
    public void onDataSetChanged() {
        log("onDataSetChanged()");
        this.loadExercises();
    }

    @Override
    public void onDestroy() {
    }
    
    private void loadExercises() {
        log("loadExercises()");
        final PlannerInfo plannerInfo = PlannerInfo.getPlannerInfo(context);
        ArrayList<Workout> workouts = getCurrentWorkout(context, plannerInfo);
        log("loadExercises(): workouts count " + workouts.size());
        // With two or fewer workouts the list is not cleared, so the grid keeps whatever the
        // previous load produced.
        if (workouts.size() > 2) {
            loadListWorkouts(workouts);
        }
    }
    
    private void loadListWorkouts(final ArrayList<Workout> workouts) {
        log("loadListWorkouts()");
        this.exercises.clear();
        // Drops the first and last entries of the facade's list in place; the caller's size check
        // leaves at least one. Example: 6 workouts yield 4 grid items.
        workouts.remove(0);
        workouts.remove(workouts.size() - 1);
        
        for (Workout w : workouts) {
            this.exercises.add(new WidgetExercise(w));
        }
    }

    private ArrayList<Workout> getCurrentWorkout(Context pContext,
            final PlannerInfo plannerInfo) {
        FitnessPlanFacade facade = new FitnessPlanFacade();
        ArrayList<Workout> workouts = facade.getWorkouts(pContext, plannerInfo.fitnessLevel,
                plannerInfo.fitnessSchedule,
                plannerInfo.fitnessWeek, plannerInfo.fitnessDayOfWeek);
        return workouts;
    }
    
    private static void log(String message) {
        log(Log.DEBUG, message);
    }
    
    private static void log(int priority, String message) {
        
    }
}

/*
 * Builds the main fitness-plan widget view for a logged-in user. bindAndGet reads the planner
 * state, fetches that day's workouts and classifies the day as cardio, rest or circuit workout. It
 * then fills the header and button and shows one of the three day panels, handing only the circuit
 * panel to the subclass through bindCirsuitDay. Every click target opens FitnessPlannerActivity
 * through a PendingIntent with request code 0, so the intent actions are what keep these
 * PendingIntents apart.
 */
package com.eh.jm.appwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.eh.jm.R;
import com.eh.jm.fitnessPlan.FitnessPlanDayListFragement.WorkoutDisplayType;
import com.eh.jm.fitnessPlan.FitnessPlanFacade;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.shared.appmanager.fitnessplan.Workout;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;

/**
 * This is base class for TheWorkoutWidgetBinder which is responsible for
 * binding the information to the widget views and return the binded
 * instance. This widget shows users current status information.
 */

public abstract class BaseWorkoutWidgetBinder extends BaseWidgetBinder {

    /**
     * Every subclass inflates this same layout; its day panels and progress bar are toggled later
     * in bindAndGet.
     */
    public BaseWorkoutWidgetBinder(Context pContext, int appWidgetId) {
        super(pContext, new RemoteViews(pContext.getPackageName(),
                R.layout.jm_fitnessplan_widget_layout), appWidgetId);
    }

    @Override
    public RemoteViews bindAndGet() {
        // Get the planner information
        final PlannerInfo plannerInfo = PlannerInfo.getPlannerInfo(context);

        // Get the workouts
        ArrayList<Workout> workouts = getCurrentWorkout(context, plannerInfo);

        // Get the type of the day
        WorkoutDisplayType type = getWorkoutsType(workouts);

        // Runs before the switch, so an unexpected type throws from bindHeaderAndFooter before any
        // panel is touched, and the default branch below is never reached.
        bindHeaderAndFooter(plannerInfo, type);

        switch (type) {
            case CARDIO_DAY:
                views.setViewVisibility(R.id.widget_circuit_gridview, View.GONE);
                views.setViewVisibility(R.id.widget_rest_day, View.GONE);
                views.setViewVisibility(R.id.widget_cardio_cardio, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.widget_cardio_cardio, getCardioClickIntent());
                break;
            case WORKOUT_DAY:
                views.setViewVisibility(R.id.widget_rest_day, View.GONE);
                views.setViewVisibility(R.id.widget_cardio_cardio, View.GONE);
                views.setViewVisibility(R.id.widget_circuit_gridview, View.VISIBLE);
                bindCirsuitDay(workouts);
                break;
            case REST_DAY:
                views.setViewVisibility(R.id.widget_circuit_gridview, View.GONE);
                views.setViewVisibility(R.id.widget_cardio_cardio, View.GONE);
                views.setViewVisibility(R.id.widget_rest_day, View.VISIBLE);
                break;
            default:
                break;
        }

        // The switch from progress bar to content comes last, after every panel and text has been
        // set.
        views.setViewVisibility(R.id.widget_main_content, View.VISIBLE);
        views.setViewVisibility(R.id.widget_progressbar, View.GONE);

        return views;
    }

    /**
     * Binds the day counter, the day description and the button with its click intent.
     */
    private void bindHeaderAndFooter(final PlannerInfo pPlannerInfo, WorkoutDisplayType pType) {
        String typeDesc;
        String buttonText;
        switch (pType) {
            case CARDIO_DAY:
                typeDesc = context.getString(R.string.widget_workout_cardio_day);
                buttonText = context.getString(R.string.widget_workout_btn_text);
                break;
            case WORKOUT_DAY:
                typeDesc = context.getString(R.string.widget_workout_circuit_day);
                buttonText = context.getString(R.string.widget_workout_btn_text);
                break;
            case REST_DAY:
                typeDesc = context.getString(R.string.widget_workout_rest_day);
                buttonText = context.getString(R.string.widget_rest_day_btn_text);
                break;
            default:
                throw new IllegalStateException("Unknown workout type: " + pType);
        }

        // The day counter is derived from the plan week and weekday held in PlannerInfo, then
        // formatted into the widget_day_pattern string.
        final int daysInPlan = FitnessPlanFacade.getDaysInPlan(pPlannerInfo.fitnessWeek,
                pPlannerInfo.fitnessDayOfWeek);

        String daypattern = context.getString(R.string.widget_day_pattern);
        views.setTextViewText(R.id.widget_day_tv, String.format(daypattern, daysInPlan));

        views.setTextViewText(R.id.widget_workout_desc_tv, typeDesc);

        views.setTextViewText(R.id.widget_get_moving_btn, buttonText);

        // The button opens the planner with ACTION_GET_MOVED whatever the day type; only its label
        // changes on rest days.
        Intent intent = new Intent(context, FitnessPlannerActivity.class);
        intent.setAction(JMFitnessPlanWidgetProvider.ACTION_GET_MOVED);
        intent.putExtra(FitnessPlannerActivity.WIDGET_INTENT_CLICK_TYPE_KEY,
                WidgetIntentClickType.GET_MOVING.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                                                             PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_get_moving_btn, pendingIntent);

    }

    /**
     * The cardio day's view opens the planner, which shows the day's title and text in a dialog.
     */
    private PendingIntent getCardioClickIntent() {
        Intent intent = new Intent(context, FitnessPlannerActivity.class);
        intent.setAction(JMFitnessPlanWidgetProvider.ACTION_CARDIO_CLICK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FitnessPlannerActivity.WIDGET_INTENT_CLICK_TYPE_KEY,
                WidgetIntentClickType.CARDIO.name());
        intent.putExtra(FitnessPlannerActivity.FROM_CARDIO_EXERCISE_TITLE_KEY,
                context.getString(R.string.widget_workout_cardio_day));
        intent.putExtra(FitnessPlannerActivity.FROM_CARDIO_EXERCISE_MESSGAE_KEY,
                context.getString(R.string.widget_cardio_day_text));
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Template for the grid items; it carries no action or extras, which each item's fill-in
     * intent from WidgetAdapter supplies at click time.
     */
    protected static PendingIntent getPendingIntent(Context pContext) {
        Intent intent = new Intent(pContext, FitnessPlannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(pContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Each call builds a new facade and queries it with all four PlannerInfo values; WidgetAdapter
     * repeats the same lookup for the grid.
     */
    private static ArrayList<Workout> getCurrentWorkout(Context pContext,
            final PlannerInfo plannerInfo) {
        FitnessPlanFacade facade = new FitnessPlanFacade();
        ArrayList<Workout> workouts = facade.getWorkouts(pContext, plannerInfo.fitnessLevel,
                plannerInfo.fitnessSchedule,
                plannerInfo.fitnessWeek, plannerInfo.fitnessDayOfWeek);
        return workouts;
    }

    private static WorkoutDisplayType getWorkoutsType(ArrayList<Workout> workouts) {
        // A single rest or cardio entry marks the whole day; anything else is a workout day
        WorkoutDisplayType workoutDisplayType = WorkoutDisplayType.WORKOUT_DAY;
        // Non-subscribers always get WORKOUT_DAY, so the rest and cardio panels appear only for
        // subscribers. Example: a subscriber's day with one entry grouped "cardio day" (case
        // ignored) becomes CARDIO_DAY, while two entries, or one entry of another group, stay
        // WORKOUT_DAY.
        if (UserManager.isSubscribed()) {
            if (workouts.size() == 1) {
                final Workout exer = workouts.get(0);
                if (exer.getGroupName().equalsIgnoreCase("Rest Day")) {
                    workoutDisplayType = WorkoutDisplayType.REST_DAY;
                } else if (exer.getGroupName().equalsIgnoreCase("Cardio Day")) {
                    workoutDisplayType = WorkoutDisplayType.CARDIO_DAY;
                }
            }
        }
        return workoutDisplayType;
    }

    /**
     * Called only on WORKOUT_DAY, after the grid panel has been made visible, with the full
     * untrimmed workout list.
     */
    protected abstract void bindCirsuitDay(ArrayList<Workout> workouts);
}

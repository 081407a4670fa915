/*
 * Shows the fitness planner screen and handles launches that carry extras from the home-screen
 * widget. onCreate sets the layout, then handleAppWidgetRelatedParameters checks login: for a
 * logged-out user it refreshes the widget and redirects to MainActivity, and for a logged-in user
 * it loads the user from the database if needed and reads the click type from the intent. That
 * click type is tracked and then routed to a styled dialog for cardio clicks, or to the exercise
 * detail screen or a subscription upsell for workout clicks. onResume rebinds the action bar's
 * list navigation and selects the "Fitness Plan" entry when it is found.
 */
package com.eh.jm.fitnessPlan;

import android.content.Intent;
import android.os.Bundle;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.app.MainActivity;
import com.eh.jm.appwidget.JMFitnessPlanWidgetProvider;
import com.eh.jm.appwidget.WidgetIntentClickType;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMDialog;
import com.eh.jm.base.SherlockActionBarHelper;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.exercises.ExerciseDetailActivity;
import com.eh.jm.notifications.JMNotificationsManager;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

public class FitnessPlannerActivity extends JMActivity {

    public static final String LOGTAG = FitnessPlannerActivity.class.getSimpleName();

    /**
     * Intent extra keys are prefixed with the simple class name, so this key is
     * "FitnessPlannerActivity.WIDGET_INTENT_CLICK_TYPE_KEY"; senders must use these constants for
     * the extras to match.
     */
    public static final String WIDGET_INTENT_CLICK_TYPE_KEY = LOGTAG.concat(".WIDGET_INTENT_CLICK_TYPE_KEY");

    public static final String FROM_CARDIO_EXERCISE_TITLE_KEY = LOGTAG.concat(".FROM_CARDIO_EXERCISE_TITLE_KEY");
    public static final String FROM_CARDIO_EXERCISE_MESSGAE_KEY = LOGTAG.concat(".FROM_CARDIO_EXERCISE_MESSGAE_KEY");

    public static final String FROM_WORKOUT_EXERCISE_ID_KEY = LOGTAG.concat(".FROM_WORKOUT_EXERCISE_ID_KEY");
    public static final String FROM_WORKOUT_EXERCISE_TITLE_KEY = LOGTAG.concat(".FROM_WORKOUT_EXERCISE_TITLE_KEY");
    public static final String FROM_WORKOUT_EXERCISE_LOCKED_KEY = LOGTAG.concat(".FROM_WORKOUT_EXERCISE_LOCKED_KEY");

    public static final String SELECTED_TAB_KEY = LOGTAG.concat(".SELECTED_TAB_KEY");

    private static final Logger LOG = Logger.getLogger(LOGTAG);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fitness_planner_activity);
        LOG.d("onCreate()");

        // When no user is logged in, this finishes the activity and starts MainActivity, and the
        // rest of onCreate is skipped.
        if (!handleAppWidgetRelatedParameters()) {
            return;
        }
        // Reached only on the logged-in path, because the logged-out path returns early above.
        JMNotificationsManager.init(this);
    }

    @Override
    public void onResume() {
        // The adapter and callbacks are set again on every resume, before super.onResume, and the
        // selection is skipped when getMenuIndex returns -1.
        getSupportActionBar().setListNavigationCallbacks(
                SherlockActionBarHelper.getMenuNavigationAdapter(this), this);
        int selected = SherlockActionBarHelper.getMenuIndex(this, "Fitness Plan");
        if (selected != -1) {
            getSupportActionBar().setSelectedNavigationItem(selected);
        }
        super.onResume();
    }

    /**
     * Returns false only on the logged-out path, where the activity has already been finished; the
     * logged-in path returns true even when the intent has no widget extras or there is no intent.
     */
    private boolean handleAppWidgetRelatedParameters() {
        boolean shouldContinueCreation = true;

        if (!UserManager.isLoggedIn()) {
            // user isn't logged in so he can't participate in this activity, update the widget and move user to MainActivity
            JMFitnessPlanWidgetProvider.update(this);
            initActivity(this, MainActivity.class);
            finish();
            shouldContinueCreation = false;
        } else {
            // user is logged in we can handle the deep link into this activity
            if (!UserManager.userExists()) {
                // user not loaded yet, initialize it from the database
                UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(getApplicationContext()));
            }

            Intent fitnessIntent = getIntent();
            if (fitnessIntent != null) {
                WidgetIntentClickType clickType = getWidgetIntentClickType(fitnessIntent);
                // Every launch that has an intent is tracked, including those with click type
                // NONE, before the click type is acted on.
                trackWidgetFlurryEvent(clickType);
                switch (clickType) {
                    case CARDIO:
                        handleCardioIntent(fitnessIntent);
                        break;
                    case WORKOUT:
                        handleWorkoutIntent(fitnessIntent);
                        break;
                    default:
                        break;
                }
            }
        }

        return shouldContinueCreation;
    }

    /**
     * A missing extra, a null value, or a string that is not an exact constant name (for example
     * "cardio" in lower case) makes valueOf throw or is skipped, and the result falls back to
     * NONE.
     */
    private WidgetIntentClickType getWidgetIntentClickType(Intent fitnessIntent) {
        WidgetIntentClickType clickType;
        if (!fitnessIntent.hasExtra(WIDGET_INTENT_CLICK_TYPE_KEY)) {
            clickType = WidgetIntentClickType.NONE;
        } else {
            String clickIntent = fitnessIntent.getStringExtra(WIDGET_INTENT_CLICK_TYPE_KEY);
            // The extra is removed after it is read, so calling this again on the same Intent
            // object returns NONE.
            fitnessIntent.removeExtra(WIDGET_INTENT_CLICK_TYPE_KEY);
            try {
                clickType = WidgetIntentClickType.valueOf(clickIntent);
            } catch (Exception e) {
                clickType = WidgetIntentClickType.NONE;
            }
        }
        return clickType;
    }

    private void handleCardioIntent(Intent fitnessIntent) {
        // getStringExtra gives null for an absent title or message, and that null is passed on to
        // the dialog as is.
        String cardioTitle = fitnessIntent.getStringExtra(FitnessPlannerActivity.FROM_CARDIO_EXERCISE_TITLE_KEY);
        String cardioMessage = fitnessIntent.getStringExtra(FitnessPlannerActivity.FROM_CARDIO_EXERCISE_MESSGAE_KEY);
        JMDialog.JMStyledDialog.display(getSupportFragmentManager(), cardioTitle, cardioMessage);
    }

    private void handleWorkoutIntent(Intent fitnessIntent) {
        // With these defaults, a workout click with no lock flag counts as locked and opens the
        // upsell, while an unlocked click with no id (-1) starts nothing.
        int mExerciseId = fitnessIntent.getIntExtra(FROM_WORKOUT_EXERCISE_ID_KEY, -1);
        boolean isLocked = fitnessIntent.getBooleanExtra(FROM_WORKOUT_EXERCISE_LOCKED_KEY, true);
        if (isLocked) {
            UpsellActivity.startWithSubscriptionUpsell(this, LocationFrom.FPLAN);
        } else if (mExerciseId > -1) {
            Intent workoutIntent = new Intent(this, ExerciseDetailActivity.class);
            workoutIntent.putExtras(ExerciseDetailActivity.getArguments(mExerciseId, null));
            startActivity(workoutIntent);
        }
    }

    private void trackWidgetFlurryEvent(WidgetIntentClickType clickType) {
        // Passes true for every click type except GET_MOVING, including NONE.
        FlurryHelper.WidgetEventTracker.trackAppWidgetEvent(clickType != WidgetIntentClickType.GET_MOVING);
    }

}

/*
 * Hosts a two-tab planner screen (fitness plan and meal plan) and handles launches from the
 * fitness plan widget. On creation it checks login first. A logged-out user gets a widget refresh
 * and is sent to MainActivity, and this activity finishes without building tabs. Otherwise a
 * one-shot click type is read from the launch intent, which shows a cardio dialog, opens exercise
 * details, or starts the subscription upsell. The selected tab tag lives in a field that the tab
 * listener updates and instance state saves. Callers toggle an action-bar spinner through
 * showProgressBar and hideProgressBar, which rebuild the options menu.
 */
package com.eh.jm.planner;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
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
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

public class PlannerDayActivity extends JMActivity {
    public static final String LOGTAG = PlannerDayActivity.class.getSimpleName();

    /**
     * Intent extra keys are prefixed with the class's simple name, so the click-type key reads
     * PlannerDayActivity.WIDGET_INTENT_CLICK_TYPE_KEY.
     */
    public static final String WIDGET_INTENT_CLICK_TYPE_KEY = LOGTAG.concat(".WIDGET_INTENT_CLICK_TYPE_KEY");
    public static final String FROM_CARDIO_EXERCISE_TITLE_KEY = LOGTAG.concat(".FROM_CARDIO_EXERCISE_TITLE_KEY");
    public static final String FROM_CARDIO_EXERCISE_MESSGAE_KEY = LOGTAG.concat(".FROM_CARDIO_EXERCISE_MESSGAE_KEY");
    public static final String FROM_WORKOUT_EXERCISE_ID_KEY = LOGTAG.concat(".FROM_WORKOUT_EXERCISE_ID_KEY");
    public static final String FROM_WORKOUT_EXERCISE_TITLE_KEY = LOGTAG.concat(".FROM_WORKOUT_EXERCISE_TITLE_KEY");
    public static final String FROM_WORKOUT_EXERCISE_LOCKED_KEY = LOGTAG.concat(".FROM_WORKOUT_EXERCISE_LOCKED_KEY");
    public static final String SELECTED_TAB_KEY = LOGTAG.concat(".SELECTED_TAB_KEY");

    private static final Logger LOG = Logger.getLogger(LOGTAG);

    private TabHost tabs;

    private String fitnessPlanTab;
    private String mealPlanTab;

    /**
     * Tag of the current tab, which is one of the two localized tab titles; it is null until
     * restored from saved state or defaulted in initUI.
     */
    private String selectedTab;

    /**
     * When true, onCreateOptionsMenu adds an always-shown progress action view; it changes only
     * through showProgressBar and hideProgressBar.
     */
    private boolean showProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.planner_day_activity);

        // The tab is restored before initUI reads selectedTab, so a recreated screen reopens the
        // tab the user left.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getString(SELECTED_TAB_KEY);
        }

        // Tabs are built only for a logged-in user; in the other case the activity is already
        // finishing.
        if (handleAppWidgetRelatedParameters()) {
            initUI();
        }
    }

    @Override
    public void onResume() {
        // The navigation adapter and callback are set again on every resume, and the Planner entry
        // is selected only when getMenuIndex gives an index other than -1.
        getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), this);

        int index = SherlockActionBarHelper.getMenuIndex(this, "Planner");
        if (index != -1) {
            getSupportActionBar().setSelectedNavigationItem(index);
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SELECTED_TAB_KEY, selectedTab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // clear
        menu.clear();

        // The menu is cleared and rebuilt on each invalidateOptionsMenu call, so the progress item
        // exists only while showProgress is true.
        if (showProgress) {
            View progressView = LayoutInflater.from(this).inflate(R.layout.action_bar_progress_bar, null);
            // The title is empty because only the action view is shown.
            menu.add("").setActionView(progressView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * Each tab is tagged with and labelled by its localized title, so selectedTab holds a title
     * string; when nothing was saved, the fitness tab is chosen.
     */
    private void initUI() {
        tabs = (TabHost) findViewById(android.R.id.tabhost);
        tabs.setup();

        fitnessPlanTab = getString(R.string.planner_fitness_plan_tab);
        mealPlanTab = getString(R.string.planner_meal_plan_tab);

        // init fitness plan tab
        TabHost.TabSpec tabSpec = tabs.newTabSpec(fitnessPlanTab);
        tabSpec.setContent(R.id.planner_fitness_plan);
        tabSpec.setIndicator(createTabIndicator(fitnessPlanTab));
        tabs.addTab(tabSpec);

        // init meal plan tab
        tabSpec = tabs.newTabSpec(mealPlanTab);
        tabSpec.setContent(R.id.planner_meal_plan);
        tabSpec.setIndicator(createTabIndicator(mealPlanTab));
        tabs.addTab(tabSpec);

        // Keeps selectedTab in step with user choices so onSaveInstanceState stores the latest
        // tab.
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                selectedTab = tabId;
            }
        });

        if (TextUtils.isEmpty(selectedTab)) {
            selectedTab = fitnessPlanTab;
        }

        tabs.setCurrentTabByTag(selectedTab);
    }

    /**
     * Returns false when the user is not logged in, after refreshing the widget, starting
     * MainActivity and finishing. Otherwise it loads the user from the database if needed and
     * routes the widget click carried by the intent.
     */
    private boolean handleAppWidgetRelatedParameters() {
        boolean result = true;
        if (!UserManager.isLoggedIn()) {
            // update widget and start main activity
            JMFitnessPlanWidgetProvider.update(this);
            initActivity(this, MainActivity.class);

            // close current activity (don't need it)
            this.finish();

            result = false;
        } else {
            // The user manager is initialized from the database only when no user is loaded yet,
            // and this happens before the click handlers run.
            if (!UserManager.userExists()) {
                UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(getApplicationContext()));
            }

            Intent intent = getIntent();
            if (intent != null) {
                final WidgetIntentClickType intentParameter = getWidgetIntentClickType(intent);

                // flurry tracking
                trackWidgetFlurryEvent(intentParameter);

                switch (intentParameter) {
                    case CARDIO:
                        handleCardioIntent(intent);
                        break;
                    case WORKOUT:
                        handleWorkoutIntent(intent);
                        break;
                    case NONE:
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * The extra is removed once read, so a second call on the same intent gives NONE and the
     * widget action is not repeated. A missing extra, or a string that is not a constant name
     * (including null, which valueOf rejects), also gives NONE.
     */
    private WidgetIntentClickType getWidgetIntentClickType(final Intent intent) {
        final WidgetIntentClickType result;
        if (!intent.hasExtra(WIDGET_INTENT_CLICK_TYPE_KEY)) {
            result = WidgetIntentClickType.NONE;
        } else {
            String valueType = intent.getStringExtra(WIDGET_INTENT_CLICK_TYPE_KEY);
            intent.removeExtra(WIDGET_INTENT_CLICK_TYPE_KEY);
            try {
                result = WidgetIntentClickType.valueOf(valueType);
            } catch (Exception e) {
                return WidgetIntentClickType.NONE;
            }
        }

        return result;
    }

    private void handleCardioIntent(final Intent intent) {
        String title = intent.getStringExtra(FROM_CARDIO_EXERCISE_TITLE_KEY);
        String message = intent.getStringExtra(FROM_CARDIO_EXERCISE_MESSGAE_KEY);
        JMDialog.JMStyledDialog.display(getSupportFragmentManager(), title, message);
    }

    private void handleWorkoutIntent(final Intent intent) {
        // A missing id yields -1 and a missing lock flag defaults to locked, so an incomplete
        // intent leads to the upsell rather than exercise details.
        int mExerciseId = intent.getIntExtra(FROM_WORKOUT_EXERCISE_ID_KEY, -1);
        boolean isLocked = intent.getBooleanExtra(FROM_WORKOUT_EXERCISE_LOCKED_KEY, true);
        if (isLocked) {
            UpsellActivity.startWithSubscriptionUpsell(this, LocationFrom.FPLAN);
        } else if (mExerciseId > -1) {
            Intent detailsIntent = new Intent(this, ExerciseDetailActivity.class);
            detailsIntent.putExtras(ExerciseDetailActivity.getArguments(mExerciseId, null));
            startActivity(detailsIntent);
        }
    }

    private void trackWidgetFlurryEvent(final WidgetIntentClickType intentParameter) {
        // The tracker receives true for every click type except GET_MOVING.
        FlurryHelper.WidgetEventTracker.trackAppWidgetEvent(intentParameter != WidgetIntentClickType.GET_MOVING);
    }

    public void showProgressBar() {
        LOG.d("showProgress()");
        // Both toggles invalidate the menu only when the flag actually changes, so repeated calls
        // do not rebuild it.
        if (!showProgress) {
            showProgress = true;
            invalidateOptionsMenu();
        }
    }

    public void hideProgressBar() {
        LOG.d("hideProgress()");
        if (showProgress) {
            showProgress = false;
            invalidateOptionsMenu();
        }
    }
}

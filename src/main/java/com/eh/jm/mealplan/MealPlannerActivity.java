/*
 * Hosts the meal planner screen and marks the meal plan entry in the action bar's list navigation
 * on every resume. It also shows a progress spinner in the action bar on request. The showProgress
 * flag drives onCreateOptionsMenu. showProgressBar and hideProgressBar flip the flag and rebuild
 * the menu only when its value changes, so repeated calls do no extra work.
 */
package com.eh.jm.mealplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.SherlockActionBarHelper;

public class MealPlannerActivity extends JMActivity {

    private static final Logger LOG = Logger.getLogger(MealPlannerActivity.class.getSimpleName());

    // whether the progress indicator is shown in the action bar
    private boolean showProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meal_planner_activity);
    }

    @Override
    public void onResume() {
        // The navigation list is rebuilt on every resume, before super.onResume.
        getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), this);

        // set menu item selected state
        final int menuIndex = SherlockActionBarHelper.getMenuIndex(this, "Meal Plan");
        // -1 means no entry with that label was found, and the current selection is left
        // unchanged.
        if (menuIndex != -1) {
            getSupportActionBar().setSelectedNavigationItem(menuIndex);
        }

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is cleared on every rebuild so the spinner item is never added twice.
        menu.clear();

        if (showProgress) {
            View compatView = LayoutInflater.from(this).inflate(R.layout.action_bar_progress_bar, null);
            menu.add("").setActionView(compatView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    public void showProgressBar() {
        LOG.d("showProgress()");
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

/*
 * Robolectric test that the planner day screen holds a fitness plan fragment and a meal plan
 * fragment, each in its own tab. The fitness tab is shown first and its pager has one page.
 * Switching to the meal plan tab shows the meal plan fragment's view.
 */
package com.eh.jm.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.eh.jm.R;
import com.eh.jm.fitnessPlan.FitnessPlanMainFragment;
import com.eh.jm.fitnessPlan.PlanTestUser;
import com.eh.jm.mealplan.MealPlanMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlannerDayActivityTest {

    @Test
    public void fitnessAndMealPlanTabsShowTheirPlans() {
        PlanTestUser.signIn(false);
        PlannerDayActivity activity = Robolectric.buildActivity(PlannerDayActivity.class).setup().get();
        // Running the main looper's queued work lets the tab fragments attach and build their
        // views before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        Fragment fitness = activity.getSupportFragmentManager().findFragmentById(R.id.planner_fitness_plan);
        Fragment meals = activity.getSupportFragmentManager().findFragmentById(R.id.planner_meal_plan);

        assertTrue(fitness instanceof FitnessPlanMainFragment);
        assertTrue(meals instanceof MealPlanMainFragment);
        assertEquals(activity.getString(R.string.planner_fitness_plan_tab), tabs.getCurrentTabTag());
        // The tab host's current view is the fitness fragment's own view, so that fragment's
        // layout is what is on screen.
        assertSame(fitness.getView(), tabs.getCurrentView());
        assertEquals(1, ((ViewPager) fitness.getView().findViewById(R.id.pager)).getAdapter().getCount());

        // Tabs are chosen by their string resource tags, the same ones the current tag is compared
        // with.
        tabs.setCurrentTabByTag(activity.getString(R.string.planner_meal_plan_tab));
        assertSame(meals.getView(), tabs.getCurrentView());
    }
}

package com.eh.jm.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
        shadowOf(Looper.getMainLooper()).idle();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);

        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.planner_fitness_plan) instanceof FitnessPlanMainFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.planner_meal_plan) instanceof MealPlanMainFragment);
        assertTrue(activity.findViewById(R.id.planner_fitness_plan).isShown());
        assertTrue(activity.findViewById(R.id.pager).isShown());

        tabs.setCurrentTabByTag(activity.getString(R.string.planner_meal_plan_tab));
        assertTrue(activity.findViewById(R.id.planner_meal_plan).isShown());
        assertTrue(!activity.findViewById(R.id.planner_fitness_plan).isShown());
    }
}

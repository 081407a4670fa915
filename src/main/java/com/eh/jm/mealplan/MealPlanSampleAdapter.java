package com.eh.jm.mealplan;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.eh.jm.R;
import com.eh.shared.appmanager.mealplanner.model.MealPlan;

/**
 * Uses nested MealPlanDayListFragment Fragments to display and slide any number of sections. This
 * is the simplest of the two adapter.
 */
public class MealPlanSampleAdapter extends MealPlanBaseAdapter {

    public MealPlanSampleAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    /**
     * Every page of the sample plan shares one fixed title.
     */
    @Override
    public String getTitleForPosition(int position) {
        // here we just return string for simple sample plan
        return context.getString(R.string.planner_simple_plan_title);
    }

    @Override
    public Fragment getItem(int position) {
        // One MealPlanDayListFragment per plan position.
        final MealPlan plan = getMealPlanForPosition(position);
        return MealPlanDayListFragment.getInstance(plan);
    }

}

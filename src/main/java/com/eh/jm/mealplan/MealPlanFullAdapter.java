/*
 * Pages through one week of meal plans, where position 0 is the Monday of the current week. Each
 * page is a new MealPlanDayListFragment, and its title is the date as "MMM dd" in upper case, with
 * today's page given a special label.
 */
package com.eh.jm.mealplan;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.eh.android.utils.DateUtil;
import com.eh.jm.R;
import com.eh.shared.appmanager.mealplanner.model.MealPlan;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MealPlanFullAdapter extends MealPlanBaseAdapter {
	private static final SimpleDateFormat format = new SimpleDateFormat("MMM dd");
	
	public MealPlanFullAdapter(FragmentManager fm, Context context) {
		super(fm, context);
	}

	@Override
	public String getTitleForPosition(int position) {
		// The date is Monday plus the position in days, so position 2 gives Wednesday of this
		// week.
		final Calendar date = DateUtil.getMondayOfWeek(DateUtil.getToday());
		date.add(Calendar.DAY_OF_YEAR, position);
		return DateUtil.isToday(date) ?
				context.getString(R.string.planner_normal_plan_title_today, format.format(date.getTime())).toUpperCase() :
				format.format(date.getTime()).toUpperCase() ;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
		// new list from setMealPlan shows at once.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		MealPlan mealplan = getMealPlanForPosition(position);
		return MealPlanDayListFragment.getInstance(mealplan);
	}
	
	@Override
	public int getTodayPosition() {
		// Returns 0 while there are no plans, so the pager is never pointed at a page that does
		// not exist.
		return getCount() == 0 ? 0 : DateUtil.getDayPositionInWeek(DateUtil.getToday());
	}
}

/*
 * Pager adapter base that shows one page per MealPlan in its list; subclasses supply the page
 * fragments and titles.
 */
package com.eh.jm.mealplan;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eh.shared.appmanager.mealplanner.model.MealPlan;

import java.util.ArrayList;
import java.util.List;

public abstract class MealPlanBaseAdapter extends FragmentStatePagerAdapter {
	/**
	 * Final list whose contents setMealPlan replaces, so the count always matches the last list
	 * given.
	 */
	protected final List<MealPlan> mealPlan = new ArrayList<MealPlan>();
	protected Context context;
	
	public MealPlanBaseAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}
	
	public abstract String getTitleForPosition(int position);
	
	/**
	 * Defaults to the first page; subclasses can point at the current day.
	 */
	public int getTodayPosition() {
		return 0;
	}
	
	@Override
	public int getCount() {
		return mealPlan.size();
	}
	
	public void setMealPlan(List<MealPlan> mealPlan) {
		this.mealPlan.clear();
		this.mealPlan.addAll(mealPlan);
		// Tells the pager to rebuild its pages from the new list.
		notifyDataSetChanged();
	}
	
	protected MealPlan getMealPlanForPosition(int position) {
		return mealPlan.get(position);
	}
}

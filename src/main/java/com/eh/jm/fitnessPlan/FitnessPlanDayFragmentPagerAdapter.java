package com.eh.jm.fitnessPlan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Simple fragment adapter, serves fragments {@link FitnessPlanDayListFragement} for an array of dates
 */
public class FitnessPlanDayFragmentPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * One page per date, and getCount is the size of this list.
	 */
	ArrayList<Calendar> plannerDays = null;
	Bundle userProperties = null;

	/**
	 * @param fragmentManager
	 *            current fragment manager
	 * @param pageData
	 *            planner days backing this adapter
	 * @param bundleArguments
	 *            base arguments copied into every served fragment
	 */
	public FitnessPlanDayFragmentPagerAdapter(FragmentManager fragmentManager,
			ArrayList<Calendar> pageData, Bundle bundleArguments) {
		super(fragmentManager);

		plannerDays = pageData;
		userProperties = bundleArguments;

	}


	/**
	 * Serve {@link FitnessPlanDayListFragement} to be displayed in the pager.
	 * For date based generation the arguments will contain {@link FitnessPlanDayListFragement#BUNDLE_PARAMS_FITNESSPLAN_WEEK} for the planned week and
	 * {@link FitnessPlanDayListFragement#BUNDLE_PARAMS_FITNESSPLAN_DAY} for the planned day
	 * @param index index of the item to be displayed
	 */
	@Override
	public Fragment getItem(int index) {
		
		// Each page works on its own copy because addPlanDateArguments writes week and day into
		// the bundle it is given. Without the clone, every page would share the last values
		// written.
		Bundle bundle = (Bundle) userProperties.clone();

		String planGenerationType = bundle.getString(FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_GENERATION_TYPE);

		// A missing type counts as date based. For the uid type the arguments pass through
		// unchanged, so every page shows the same week and day.
		if (TextUtils.isEmpty(planGenerationType) || planGenerationType.equals(FitnessPlanDayListFragement.FITNESSPLAN_GENERATION_TYPE_DATE)) {
			// Fetch plan date
			Calendar selectedDate = plannerDays.get(index);
			// Add selected dates to the bundle
			bundle = FitnessPlanDayListFragement.addPlanDateArguments((Calendar) selectedDate, bundle);
		}

		FitnessPlanDayListFragement fragment = new FitnessPlanDayListFragement();
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * @return number of planner days
	 */
	@Override
	public int getCount() {
		return plannerDays.size();
	}
}

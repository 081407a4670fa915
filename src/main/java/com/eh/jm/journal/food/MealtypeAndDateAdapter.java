/*
 * Pager adapter with exactly two pages: page 0 is a meal-time picker over the given meal types,
 * and any other position is a date picker capped at tomorrow. Each picker is built and added to
 * the container on its first instantiation, then reused, and the page object is the view itself.
 * Callers read the choices back through getSelectedMealType and getSelectedDate. Each of these
 * needs its page to have been instantiated, because the picker fields stay null until then.
 */
package com.eh.jm.journal.food;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.uicomponents.pickers.MealtimePicker;
import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.MealType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MealtypeAndDateAdapter extends PagerAdapter {

	private static final int ADAPTER_SIZE = 2;

	private Context					context;
	private MealType				mealType;
	private Date					date;
	private MealtimePicker			mealTimePicker;
	private DatePicker				datePicker;
	private ArrayList<MealType> 	displayedValues;

	public MealtypeAndDateAdapter(Context context, ArrayList<MealType> displayedValues, MealType mealType, Date date) {

		this.context = context;
		this.displayedValues = displayedValues;
		this.mealType = mealType;
		this.date = date;
	}

	/**
	 * Maps the picker's displayed text back to a MealType by comparing getMealType strings.
	 * Returns the first match, or null when none matches.
	 */
	public MealType getSelectedMealType() {

		String mealTypeString = mealTimePicker.getMealtime();
		for(MealType m : displayedValues) {
			
			if(TextUtils.equals(mealTypeString, m.getMealType())) {
				return m;
			}
		}
		
		return null;
	}

	public Date getSelectedDate() {
		// The Calendar starts at the current time of day, and only year, month and day are
		// replaced before DateUtil.tidyDate processes it.
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		DateUtil.tidyDate(calendar);

		return calendar.getTime();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;

	}

	@Override
	public int getCount() {

		return ADAPTER_SIZE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ViewGroup res;

		if (position == 0) {

			// Created and added to the container only on the first call; later calls return the
			// same instance without adding it again.
			if (mealTimePicker == null) {

				initMealTypePicker(container);

			}

			res = mealTimePicker;

		} else {

			if (datePicker == null) {

				initDatePicker(container);

			} 
			
			res = datePicker;

		}

		return res;
	}

	private void initMealTypePicker(ViewGroup container) {

		mealTimePicker = new MealtimePicker(context);
		mealTimePicker.setTextColor(Color.WHITE);
		mealTimePicker.setGravity(Gravity.CENTER);
		mealTimePicker.setDisplayedValues(extractDisplayedValues(this.displayedValues));
		// mealType must be non-null here, because its text picks the initial entry among the
		// displayed values.
		mealTimePicker.setMealtime(mealType.getMealType());
		mealTimePicker.clearFocus();

		container.addView(mealTimePicker);
	}

	private void initDatePicker(ViewGroup container) {

		datePicker = (DatePicker) LayoutInflater.from(context).inflate(R.layout.food_details_datepicker, null);

		// API 11 and later get a hard maximum date plus the listener clamp; older devices rely on
		// the listener alone.
		if (Build.VERSION.SDK_INT >= 11) {

			setupDatePickerApi11();

		} else {

			setupDatePickerApi10();

		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Runs after init in the setup methods, so the start value comes from date rather than
		// from tomorrow. The listener stays attached.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

		container.addView(datePicker);
	}

	@TargetApi(11)
	private void setupDatePickerApi11() {
		

		datePicker.setCalendarViewShown(false);
		datePicker.setMaxDate(DateUtil.getTomorrow().getTimeInMillis());

		setupDatePickerApi10();

	}

	/**
	 * Keeps the picker from going past tomorrow by resetting it from a
	 * change listener; on API levels below 11 setMaxDate is not available.
	 */
	private void setupDatePickerApi10() {

		// Tomorrow's fields are captured once, when the picker is built. The listener compares
		// against a freshly computed tomorrow but resets to these captured values. For example, if
		// tomorrow is the 15th and the user scrolls to the 16th, the new date is after tomorrow,
		// so init puts the picker back on the 15th.
		final Calendar tomorrow = DateUtil.getTomorrow();
		final int maxYear  = tomorrow.get(Calendar.YEAR);
		final int maxMonth = tomorrow.get(Calendar.MONTH);
		final int maxDay   = tomorrow.get(Calendar.DAY_OF_MONTH);
		
		datePicker.init(maxYear, maxMonth, maxDay, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				
				if(newDate.after(DateUtil.getTomorrow())) {
					// This same listener is passed back in so the clamp stays active after the
					// reset.
					view.init(maxYear, maxMonth, maxDay, this);
				}
			}
		});
		
	}
	
	/**
	 * Labels keep the list's order, so the index of each label matches its MealType; an empty list
	 * gives an empty array.
	 */
	private static String[] extractDisplayedValues(ArrayList<MealType> mealTypes) {

		int size = mealTypes.size();
		
		String[] res = new String[size];
		for(int index = 0; index < size; index++) {
			
			res[index] = mealTypes.get(index).getMealType();
		}
		
		return res;
	}
}

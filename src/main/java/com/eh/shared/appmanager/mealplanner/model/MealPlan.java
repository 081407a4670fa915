package com.eh.shared.appmanager.mealplanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One day of the meal plan: its date and its entries in display order. The sample plan is a
 * single MealPlan without a date.
 */
public class MealPlan implements Parcelable {
	private Calendar date;
	private final List<MealPlanEntry> mealPlan = new ArrayList<MealPlanEntry>();

	public MealPlan() {
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public List<MealPlanEntry> getMealPlan() {
		return mealPlan;
	}

	public void addMealPlanEntry(MealPlanEntry entry) {
		mealPlan.add(entry);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The date travels as a flag followed by its millis, so a plan without a date reads back
	 * without one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(date == null ? 0 : 1);
		if (date != null) {
			dest.writeLong(date.getTimeInMillis());
		}
		dest.writeTypedList(mealPlan);
	}

	public static final Parcelable.Creator<MealPlan> CREATOR = new Parcelable.Creator<MealPlan>() {
		public MealPlan createFromParcel(Parcel in) {
			return new MealPlan(in);
		}

		public MealPlan[] newArray(int size) {
			return new MealPlan[size];
		}
	};

	private MealPlan(Parcel in) {
		if (in.readInt() == 1) {
			date = Calendar.getInstance();
			date.setTimeInMillis(in.readLong());
		}
		in.readTypedList(mealPlan, MealPlanEntry.CREATOR);
	}
}

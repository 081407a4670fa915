/*
 * Extends FoodHistory with the journal context of a recently added food: the journal date as a
 * Calendar, the meal type id and name, and the calories of the journal entry.
 */
package com.eh.shared.appmanager.journal.model;

import java.util.Calendar;

public class RecentlyAddedFood extends FoodHistory {
	private Calendar date;
	private int mealTypeId;
	private String mealType;
	private float journalEntryCalories;
	
	public Calendar getJournalDate(){
		return this.date;
	}
	public void setJournalDate(Calendar date){
		this.date = date;
	}
	
	public int getMealTypeId() {
		return mealTypeId;
	}
	public void setMealTypeId(int mealTypeId) {
		this.mealTypeId = mealTypeId;
	}
	public String getMealType() {
		return mealType;
	}
	public void setMealType(String mealType) {
		this.mealType = mealType;
	}
	public float getJournalEntryCalories() {
		return journalEntryCalories;
	}
	/**
	 * Stores the given value as the entry's calories as is; nothing is summed here.
	 */
	public void setJournalEntryCalories(float totalMealCalories) {
		this.journalEntryCalories = totalMealCalories;
	}
	
	
}

/*
 * A plain holder for one cardio option's title, description and sort order, adding these three
 * fields to Workout without any checks.
 */
package com.eh.shared.appmanager.fitnessplan;

/**
 * One cardio choice of a cardio day, as listed in res/xml/cardio_day_workout.xml.
 */
public class CardioWorkout extends Workout {

	private String title;
	private String description;
	/**
	 * Defaults to 0 until set; nothing here sorts by it.
	 */
	private int sortOrder;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}

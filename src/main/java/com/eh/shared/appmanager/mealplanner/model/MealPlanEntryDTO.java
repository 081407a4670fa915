package com.eh.shared.appmanager.mealplanner.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson shape of one entry in the meal plan service reply. The date stays as the raw service
 * string.
 */
public class MealPlanEntryDTO {
	/** Id of the food history entry */
	@SerializedName("Id")
	public int sFoodHistoryId;
	
	/** Date of the meal */
	@SerializedName("EntryDate")
	public String entryDate;

	/** Id of corresponding meal type to which this meal has been added */
	@SerializedName("MealTypeId")
	public int mealTypeId;

	/** Content type of the entry */
	@SerializedName("mContentType")
	public int mContentType;

	public MealPlanEntryDTO() {
	}

}

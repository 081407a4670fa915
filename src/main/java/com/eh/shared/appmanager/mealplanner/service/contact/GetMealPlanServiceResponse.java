/*
 * Gson target for the meal plan service reply: status, message, build and version metadata, plus
 * the list of meal entries.
 */
package com.eh.shared.appmanager.mealplanner.service.contact;

import com.eh.shared.appmanager.mealplanner.model.MealPlanEntryDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMealPlanServiceResponse {
	@SerializedName("Version")
	public String version;
		
	@SerializedName("Message")
	public String message;

	@SerializedName("ResponseStatus")
	public int responseStatus;
	
	@SerializedName("Build")
	public int build;
		
	@SerializedName("MealPlan")
	public List<MealPlanEntryDTO> mealplan;
		
	@Override
	public String toString() {
		String format = "GetMealPlanServiceResponse[build - %d, status - %d, message -%s, version - %s mealplan entries count - %d]";
		// A count of -1 marks an absent MealPlan list, so it can be told apart from an empty list,
		// which gives 0.
		return String.format(format, build, responseStatus, message, version, (mealplan == null ? -1 : mealplan.size()));
	}
}

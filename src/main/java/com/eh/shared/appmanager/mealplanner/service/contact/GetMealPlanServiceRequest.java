package com.eh.shared.appmanager.mealplanner.service.contact;

import com.eh.android.utils.JSONUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * JSON body for the meal plan request. Gson writes each field under its SerializedName key.
 */
public class GetMealPlanServiceRequest {
	/** Id of application which is used user right now */
	@SerializedName("ProductId")
	public int productId;
		
	/** Formatted JSON date, start date of view */
	@SerializedName("StartDate")
	public String startDate;
		
	/** Formatted JSON date, end date of view */
	@SerializedName("EndDate")
	public String endDate;
		
	/** Name of meal plan to take into account. */
	@SerializedName("MealPlanType")
	public String mealPlanType;
		
	/** User Id, which is currently logged into app */
	@SerializedName("UserId")
	public int userId;
		
	public GetMealPlanServiceRequest(final int productId, final Calendar startDate, final Calendar endDate, final String mealPlanType, final int userId) {
		this.productId = productId;
		this.mealPlanType = mealPlanType;
		this.userId = userId;
		// The dates are formatted to strings at construction, so later changes to the passed
		// Calendars do not affect the request.
		this.startDate = JSONUtil.getFormattedJSONDate(startDate.getTime());
		this.endDate = JSONUtil.getFormattedJSONDate(endDate.getTime());
	}
}

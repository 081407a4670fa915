/*
 * Carries the settings body of a settings sync, in requests built by getUserSettings and in
 * replies. Each field's JSON name comes from its @SerializedName annotation, and the boxed types
 * let unset values stay null.
 */
package com.eh.shared.appmanager.user.sync.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class UserSettings
{

	@SerializedName("BirthDate")
	public String birthDate;
	
	@SerializedName("CalorieTarget")
	public Integer calorieTarget;
	
	@SerializedName("Gender")
	public String gender;
	
	@SerializedName("HeightFt")
	public Integer heightFt;
	
	@SerializedName("HeightIn")
	public Integer heightIn;
	
	@SerializedName("StartingWeight")
	public Integer startingWeight;
	
	@SerializedName("TargetWeight")
	public Integer targetWeight;
	
	/**
	 * Key/value maps from createUserProfileAttributeObject, one for each optional profile field
	 * that is set.
	 */
	@SerializedName("UserProfileAttributes")
	public ArrayList<Map<String, Object>> userProfileAttributes;
	
	@SerializedName("SyncType")
	public Integer syncType;
	
	@SerializedName("WeightHistory")
	public ArrayList<WeightHistory> weightHistory;
	
	@SerializedName("MealTypeIDs")
	public ArrayList<Integer> mealTypeIDs;
	
	@SerializedName("NutritionTargets")
	public ArrayList<NutritionTargets> nutritionTargets;
	
	@SerializedName("ActivityLevel")
	public Float activityLevel;
}

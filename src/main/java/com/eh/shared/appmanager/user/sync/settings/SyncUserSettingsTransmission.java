/*
 * Turns a User and app properties into a settings sync request, and turns the server's JSON reply
 * back into a response object. serialize builds the request shell, reads the product and user ids,
 * and hands the settings body to getUserSettings. getUserSettings copies profile fields, adds one
 * key/value attribute map for each optional field that is set, and attaches weight history from
 * UserManager. deserialize hands the reply to GsonHelper, while the deprecated deserializeBAD
 * walks the same JSON by hand with org.json. All methods are static and share no state of their
 * own.
 */
package com.eh.shared.appmanager.user.sync.settings;

import com.eh.android.utils.JSONUtil;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserSettingsTransmission
{
	/**
	 * Builds the request sent for a settings sync. ProductID is parsed with Integer.valueOf, so a
	 * missing or non-numeric property throws NumberFormatException before any user data is read.
	 * isInitialSync is passed to getUserSettings as its pull flag, so an initial sync sends only
	 * the sync type and no profile data.
	 */
	public static SyncUserSettingsRequest serialize(Properties properties,
			User user, int syncType, boolean isInitialSync)
	{
		SyncUserSettingsRequest requestObj = new SyncUserSettingsRequest();
		requestObj.userSettings = new UserSettings();
		
		requestObj.productId = Integer.valueOf(properties
				.getProperty("ProductID"));
		requestObj.userID = user.sUserId;
		requestObj.userSettings.syncType = Integer.valueOf(properties
				.getProperty("SyncType"));
		requestObj.userSettings = getUserSettings(user,
				syncType, isInitialSync);
		
		// When getJSONStringForDate yields null, the string from getDistantJSONString is sent
		// instead, so the request always carries a lastSyncDate value.
		String sLastSyncDate = JSONUtil
				.getJSONStringForDate(user.lastSynchDate);
		if (sLastSyncDate == null)
		{
			sLastSyncDate = JSONUtil.getDistantJSONString();
		}
		requestObj.lastSyncDate = sLastSyncDate;
		
		return requestObj;
	}
	
	/**
	 * Fills the settings body of a sync request. With pullUserSettings true, only syncType is set,
	 * and every other field stays null, including the attribute list and the weight history. With
	 * false, the scalar profile fields are copied, and each optional field that is set adds one
	 * attribute map, in the fixed order of the checks below.
	 */
	public static UserSettings getUserSettings(User user,
			int syncType, boolean pullUserSettings)
	{
		UserSettings userSettingsObj = new UserSettings();
		userSettingsObj.syncType = syncType;
		
		if (pullUserSettings == false)
		{
			// If goalWeight or startingWeight holds a fraction, the int cast drops it: 150.8
			// becomes 150.
			userSettingsObj.targetWeight = (int) user.goalWeight;
			// split the height in inches into feet and inches
			if (user.height > 0)
			{
				// Integer division and remainder: a height of 70 inches gives heightFt 5 and
				// heightIn 10. With a height of 0 or less, both fields stay null.
				userSettingsObj.heightFt = user.height / 12;
				userSettingsObj.heightIn = user.height % 12;
			}
			
			userSettingsObj.birthDate = null;
			userSettingsObj.startingWeight = (int) user.startingWeight;
			// activityLevel and gender are dereferenced without a null check, so both must be set
			// on the user, unlike the optional fields below.
			userSettingsObj.activityLevel = user.activityLevel.getValue();
			userSettingsObj.gender = user.gender.getAbbreviation();
			// The target is copied first and replaced only when it is exactly 0; any other value,
			// a negative one included, is sent as it is.
			userSettingsObj.calorieTarget = user.calorieTarget;
			
			// fall back to the minimum calorie level when no target is set
			if (user.calorieTarget == 0)
			{
				userSettingsObj.calorieTarget = UserManager
						.getCalorieLevelMin();
			}
			
			// A fresh list is created even when no optional field is set, so the request then
			// carries an empty list rather than null. Each entry comes from
			// createUserProfileAttributeObject, with the enum key's toString name and the field's
			// value.
			userSettingsObj.userProfileAttributes = new ArrayList<Map<String, Object>>();
			
			if (user.fitnessLevel != null)
			{
				Map<String, Object> userProfileAttributesObj;
				// The fitness level is sent as its int value, not as the enum object itself.
				userProfileAttributesObj = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.FitnessLevel
										.toString(),
								user.fitnessLevel.getIntValue());
				userSettingsObj.userProfileAttributes
						.add(userProfileAttributesObj);
			}
			
			if (user.mealPlanStartDate != null)
			{
				// Dates go out as JSON date strings from getJSONStringForDate; deserializeBAD
				// turns them back with getDateFromJSONString.
				Map<String, Object> userProfileAttributesObj = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.MealplanStartDate
										.toString(),
								JSONUtil.getJSONStringForDate(user.mealPlanStartDate));
				userSettingsObj.userProfileAttributes
						.add(userProfileAttributesObj);
			}
			
			if (user.firstName != null)
			{
				Map<String, Object> userProfileAttributesObj = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.FirstName.toString(),
								user.firstName);
				userSettingsObj.userProfileAttributes
						.add(userProfileAttributesObj);
			}
			
			if (user.lastName != null)
			{
				Map<String, Object> userProfileAttributesObj = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.LastName.toString(),
								user.lastName);
				userSettingsObj.userProfileAttributes
						.add(userProfileAttributesObj);
			}
			
			if (user.workoutSchedule != null)
			{
				Map<String, Object> userProfileAttributesObj = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.FitnessPlan.toString(),
								user.workoutSchedule.getValue());
				userSettingsObj.userProfileAttributes
						.add(userProfileAttributesObj);
			}
			
			if (user.oxidizerLevel != null)
			{
				Map<String, Object> userProfileAttributesObj = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.OxidizerLevel
										.toString(),
								user.oxidizerLevel.getValue());
				userSettingsObj.userProfileAttributes
						.add(userProfileAttributesObj);
			}
			
			if (user.calorieLevel != null)
			{
				// A non-null calorieLevel adds two entries. Their values come from UserManager's
				// getCalorieLevelMax and getCalorieLevelMin, not from user.calorieLevel itself.
				Map<String, Object> calorieLevelMaxAttribute = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.CalorieLevelMax
										.toString(),
								UserManager.getCalorieLevelMax());
				userSettingsObj.userProfileAttributes
						.add(calorieLevelMaxAttribute);
				
				Map<String, Object> calorieLevelMinAttribute = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.CalorieLevelMin
										.toString(),
								UserManager.getCalorieLevelMin());
				userSettingsObj.userProfileAttributes
						.add(calorieLevelMinAttribute);
				
			}
			if (user.zip != null)
			{
				Map<String, Object> userProfileAttributesObj = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.Zip.toString(),
								user.zip);
				userSettingsObj.userProfileAttributes
						.add(userProfileAttributesObj);
				
			}
			// An age of 0 or below is left out of the attributes.
			if (user.age > 0)
			{
				Map<String, Object> userProfileAttributesObj = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.Age.toString(),
								user.age);
				userSettingsObj.userProfileAttributes
						.add(userProfileAttributesObj);
				
			}
			
			if (user.fitnessPlanStartDate != null)
			{
				Map<String, Object> userProfileAttributesObj = UserSyncAttributes
						.createUserProfileAttributeObject(
								Enums.UserProfileAttributeKey.FitnessPlanStartDate
										.toString(),
								JSONUtil.getJSONStringForDate(user.fitnessPlanStartDate));
				userSettingsObj.userProfileAttributes
						.add(userProfileAttributesObj);
				
			}
			
			// The weight history comes from UserManager, not from the User passed in, and it is
			// attached only in this branch.
			userSettingsObj.weightHistory = UserManager
					.getWeightHistorySyncEntries();
		}
		
		
		return userSettingsObj;
	}
	
	
	public static SyncUserSettingsResponse deserialize(String raw)
	{
		
		return GsonHelper
				.deserialize(raw, SyncUserSettingsResponse.class, true);
	}
	
	/**
	 * Hand-written org.json parser for the same reply, marked deprecated. Every lookup uses a getX
	 * call, and these throw JSONException when a key is missing or its value cannot be converted.
	 * The first such failure stops the parse.
	 */
	@Deprecated
	public static SyncUserSettingsResponse deserializeBAD(String text)
	{
		
		SyncUserSettingsResponse syncSettingsResponse = new SyncUserSettingsResponse();
		
		UserSettings userSettings = new UserSettings();
		
		// Following steps do the actual parsing of the server response.
		JSONObject obj = null;
		try
		{
			obj = new JSONObject(text);
			syncSettingsResponse.build = obj.getString("Build");
			syncSettingsResponse.message = obj.getString("Message");
			syncSettingsResponse.responseStatus = obj.getInt("ResponseStatus");
			syncSettingsResponse.message = obj.getString("Version");
			
			if (obj.getString("UserSettings") != null)
			{
				// The settings object is attached before any of its fields are parsed, so a
				// failure partway through still returns it partly filled.
				syncSettingsResponse.userSettings = userSettings;
				
				// The nested value is read in its string form and parsed again into its own
				// JSONObject. This local named UserSettings shadows the class name, so within this
				// block calls such as UserSettings.getInt act on the JSON object.
				JSONObject UserSettings = new JSONObject(
						obj.getString("UserSettings"));
				
				// ActivityLevel is compared with JSONObject.NULL before use. Otherwise its string
				// form is parsed with Float.valueOf, so "1.5" becomes 1.5f.
				if (UserSettings.get("ActivityLevel") != JSONObject.NULL)
				{
					userSettings.activityLevel = Float.valueOf(UserSettings
							.getString("ActivityLevel"));
				}
				
				userSettings.birthDate = UserSettings.getString("BirthDate");
				userSettings.gender = UserSettings.getString("Gender");
				
				// HeightFt is read as an int only when its string form is not the text "null",
				// compared without regard to case; otherwise heightFt stays null.
				String sHeightFt = UserSettings.getString("HeightFt");
				if (sHeightFt != null
						&& sHeightFt.compareToIgnoreCase("null") != 0)
				{
					userSettings.heightFt = UserSettings.getInt("HeightFt");
				}
				userSettings.heightIn = UserSettings.getInt("HeightIn");
				userSettings.startingWeight = UserSettings
						.getInt("StartingWeight");
				userSettings.targetWeight = UserSettings.getInt("TargetWeight");
				userSettings.calorieTarget = UserSettings
						.getInt("CalorieTarget");
				
				userSettings.syncType = UserSettings.getInt("SyncType");
				
				if (UserSettings.getString("UserProfileAttributes") != null)
				{
					JSONArray UserProfileAttributes = new JSONArray(
							UserSettings.getString("UserProfileAttributes"));
					userSettings.userProfileAttributes = new ArrayList<Map<String, Object>>();
					// Each attribute entry is an object with a Key and a Value, and the key
					// decides how the Value is read. An entry whose key matches none of the
					// branches below is skipped without error.
					for (int i = 0; i < UserProfileAttributes.length(); i++)
					{
						String key = UserProfileAttributes.getJSONObject(i)
								.getString("Key");
						
						Map<String, Object> userProfileAttributesObj;
						if (key.equals("FitnessLevel"))
						{
							userProfileAttributesObj = UserSyncAttributes
									.createUserProfileAttributeObject(
											Enums.UserProfileAttributeKey.FitnessLevel
													.toString(),
											UserProfileAttributes
													.getJSONObject(i).getInt(
															"Value"));
							userSettings.userProfileAttributes
									.add(userProfileAttributesObj);
						}
						else if (key.equals("MealplanStartDate"))
						{
							// Date attributes store the result of getDateFromJSONString rather
							// than the raw string, which reverses the conversion done in
							// getUserSettings.
							userProfileAttributesObj = UserSyncAttributes
									.createUserProfileAttributeObject(
											Enums.UserProfileAttributeKey.MealplanStartDate
													.toString(),
											JSONUtil
													.getDateFromJSONString(UserProfileAttributes
															.getJSONObject(i)
															.getString(
																	"Value")));
							userSettings.userProfileAttributes
									.add(userProfileAttributesObj);
						}
						else if (key.equals("FirstName"))
						{
							userProfileAttributesObj = UserSyncAttributes
									.createUserProfileAttributeObject(
											Enums.UserProfileAttributeKey.FirstName
													.toString(),
											UserProfileAttributes
													.getJSONObject(i)
													.getString("Value"));
							userSettings.userProfileAttributes
									.add(userProfileAttributesObj);
						}
						else if (key.equals("LastName"))
						{
							userProfileAttributesObj = UserSyncAttributes
									.createUserProfileAttributeObject(
											Enums.UserProfileAttributeKey.LastName
													.toString(),
											UserProfileAttributes
													.getJSONObject(i)
													.getString("Value"));
							userSettings.userProfileAttributes
									.add(userProfileAttributesObj);
						}

                        else if (key.equals("FitnessPlan"))
                        {
                            // FitnessPlan, OxidizerLevel, CalorieLevelMax, CalorieLevelMin and Age
                            // are read with getInt, so a Value that cannot be read as a number
                            // throws and ends the loop.
                            userProfileAttributesObj = UserSyncAttributes
                                    .createUserProfileAttributeObject(
                                            Enums.UserProfileAttributeKey.FitnessPlan
                                                    .toString(),
                                            UserProfileAttributes
                                                    .getJSONObject(i)
                                                    .getInt("Value"));
                            userSettings.userProfileAttributes
                                    .add(userProfileAttributesObj);
                        }

                        else if (key.equals("OxidizerLevel"))
                        {
                            userProfileAttributesObj = UserSyncAttributes
                                    .createUserProfileAttributeObject(
                                            Enums.UserProfileAttributeKey.OxidizerLevel
                                                    .toString(),
                                            UserProfileAttributes
                                                    .getJSONObject(i)
                                                    .getInt("Value"));
                            userSettings.userProfileAttributes
                                    .add(userProfileAttributesObj);
                        }

                        else if (key.equals("CalorieLevelMax"))
                        {
                            userProfileAttributesObj = UserSyncAttributes
                                    .createUserProfileAttributeObject(
                                            Enums.UserProfileAttributeKey.CalorieLevelMax
                                                    .toString(),
                                            UserProfileAttributes
                                                    .getJSONObject(i)
                                                    .getInt("Value"));
                            userSettings.userProfileAttributes
                                    .add(userProfileAttributesObj);
                        }

                        else if (key.equals("CalorieLevelMin"))
                        {
                            userProfileAttributesObj = UserSyncAttributes
                                    .createUserProfileAttributeObject(
                                            Enums.UserProfileAttributeKey.CalorieLevelMin
                                                    .toString(),
                                            UserProfileAttributes
                                                    .getJSONObject(i)
                                                    .getInt("Value"));
                            userSettings.userProfileAttributes
                                    .add(userProfileAttributesObj);
                        }
						else if (key.equals("Zip"))
                        {
                            userProfileAttributesObj = UserSyncAttributes
                                    .createUserProfileAttributeObject(
                                            Enums.UserProfileAttributeKey.Zip
                                                    .toString(),
                                            UserProfileAttributes
                                                    .getJSONObject(i)
                                                    .getString("Value"));
                            userSettings.userProfileAttributes
                                    .add(userProfileAttributesObj);
                        }
						else if (key.equals("Age"))
                        {
                            userProfileAttributesObj = UserSyncAttributes
                                    .createUserProfileAttributeObject(
                                            Enums.UserProfileAttributeKey.Age
                                                    .toString(),
                                            UserProfileAttributes
                                                    .getJSONObject(i)
                                                    .getInt("Value"));
                            userSettings.userProfileAttributes
                                    .add(userProfileAttributesObj);
                        }
						else if (key.equals("FitnessPlanStartDate"))
						{
							userProfileAttributesObj = UserSyncAttributes
									.createUserProfileAttributeObject(
											Enums.UserProfileAttributeKey.FitnessPlanStartDate
													.toString(),
											JSONUtil
													.getDateFromJSONString(UserProfileAttributes
															.getJSONObject(i)
															.getString(
																	"Value")));
							userSettings.userProfileAttributes
									.add(userProfileAttributesObj);
						}
						
					}
				}
				
				UserSettings.getString("WeightHistory");
				
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// On a JSONException the trace is printed and whatever was parsed up to that point is
		// returned, so the caller never sees the exception.
		return syncSettingsResponse;
	}
}

/*
 * Builds a user-settings sync request from the current user and the app's environment properties,
 * sends it through SyncUserSettingsServiceTask, and writes the server's reply back into
 * UserManager.user. syncUserSettings starts the task with execute. syncUserSettingsNotAsynk
 * instead calls doInBackground directly on the caller's thread and passes the result, or any
 * exception, into onBaseServiceRequestFinished itself. Both methods first store the activity,
 * listener and save flag in instance fields, because onUserSettingSyncCompleted reads them when
 * the result arrives. If one facade runs two overlapping syncs, the completion sees only the later
 * call's values. The two static account-status methods only forward configuration to UserManager.
 */
package com.eh.jm.usersettings;

import android.app.Activity;
import android.content.Context;

import com.eh.android.utils.Convert;
import com.eh.android.utils.JSONUtil;
import com.eh.jm.app.JMApplication;
import com.eh.jm.appwidget.JMFitnessPlanWidgetProvider;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.eh.shared.appmanager.services.OnBaseServiceListener;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.Gender;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.appmanager.user.sync.settings.NutritionTargetType;
import com.eh.shared.appmanager.user.sync.settings.NutritionTargets;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsRequest;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsServiceTask;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsTransmission;

import java.util.Date;
import java.util.Map;

/**
 * This class contains helper methods for synchronizing settings between the app
 * and the server.
 *
 */
public class UserSettingFacade implements OnBaseServiceListener{

    public final static String LOGTAG = UserSettingFacade.class.getSimpleName();

    /**
     * Set by each sync call and used after completion only to refresh the fitness plan widget; the
     * refresh is skipped while this is null.
     */
    private Context context=null;
    /**
     * Receives the final response; when it is null, completion happens without notifying anyone.
     */
    private OnUserSettingsSyncListener userSyncSettingsListener = null;
	/**
	 * When true, a successful response overwrites the local user with the server's settings; when
	 * false, success only resets the local sync status and saves.
	 */
	private boolean saveUser = false;
    
    /**
     * Dispatches sync request to user settings sync service and waits for the result
     *
     * @param activity
     *            instance of activity
     */
    public void syncUserSettingsNotAsynk(User user, final Activity activity, boolean saveUser, OnUserSettingsSyncListener listener) {
    	// These fields must be set before the task runs, because the completion path reads them.
    	this.context=activity;
    	this.userSyncSettingsListener = listener;
    	this.saveUser = saveUser;
    	
        JMApplication app = (JMApplication)activity.getApplication();
        AppProperties props = app.getAppProperties();
        String tokenUrl = props.getEnvProperty("usersync.token_url");
        String syncUserSettingsUrl = props.getEnvProperty("usersync.service_url");
        // A missing synctype property defaults to "-1" so the check below rejects it; a
        // non-numeric value makes Integer.valueOf throw NumberFormatException instead.
        Integer syncType = Integer.valueOf(props.getEnvProperty("usersync.synctype", "-1"));   
        
        // All three configuration values are validated before any request object or task is
        // created.
        if (tokenUrl == null) {
            throw new IllegalArgumentException("Invalid Token url");
        }
        if (syncUserSettingsUrl == null) {
            throw new IllegalArgumentException("Invalid UserSettings Url");
        }
        if (syncType == -1) {
            throw new IllegalArgumentException("SyncType is invalid");
        }

        // prepare sync user settings request
        SyncUserSettingsRequest syncUserSettingsRequest = new SyncUserSettingsRequest();
        syncUserSettingsRequest.productId = app.getProductId();
        syncUserSettingsRequest.userID = user.sUserId;
        // pullSettings is false only when the user's status equals UserSettingsSyncUpdate; every
        // other status value requests a pull.
        boolean pullSettings = user.syncStatusId == UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue() ? false : true;
        // Unlike syncUserSettings, this path sets no lastSyncDate on the request.
        syncUserSettingsRequest.userSettings = SyncUserSettingsTransmission.getUserSettings(user, syncType, pullSettings);        
        
        
        SyncUserSettingsServiceTask syncUserSettingTask = new SyncUserSettingsServiceTask(activity, this, tokenUrl, syncUserSettingsUrl);
        syncUserSettingTask.setPrivateKey(JMApplication.getPrivateKey()).setContext(activity);
        try {        	
        	// doInBackground runs here on the calling thread, so this method blocks the caller
        	// until the service returns.
        	SyncUserSettingsResponse resp = syncUserSettingTask.doInBackground(syncUserSettingsRequest);
        	onBaseServiceRequestFinished(resp, true, SyncUserSettingsServiceTask.class);
        }
        catch(Exception ex) {
        	// Any exception is reported as a null response with failure, which
        	// onUserSettingSyncCompleted turns into a response with responseStatus 0 for the
        	// listener.
        	onBaseServiceRequestFinished(null, false, SyncUserSettingsServiceTask.class);
        }
    	
    	
    }
	public void syncUserSettings(User user, final Activity activity, boolean saveUser, OnUserSettingsSyncListener listener) {
		this.context=activity;
		this.userSyncSettingsListener = listener;
		this.saveUser = saveUser;
		
        JMApplication app = (JMApplication)activity.getApplication();
        AppProperties props = app.getAppProperties();
	    String tokenUrl = props.getEnvProperty("usersync.token_url");
	    String syncUserSettingsUrl = props.getEnvProperty("usersync.service_url");
	    Integer syncType = Integer.valueOf(props.getEnvProperty("usersync.synctype", "-1"));   
        
        if (tokenUrl == null) {
            throw new IllegalArgumentException("Invalid Token url");
        }
        if (syncUserSettingsUrl == null) {
            throw new IllegalArgumentException("Invalid UserSettings Url");
        }
        if (syncType == -1) {
            throw new IllegalArgumentException("SyncType is invalid");
        }

        // prepare sync user settings request
        SyncUserSettingsRequest syncUserSettingsRequest = new SyncUserSettingsRequest();
        syncUserSettingsRequest.productId = app.getProductId();
        syncUserSettingsRequest.userID = user.sUserId;
        // Sends the user's last sync time; when the conversion yields null, JSONUtil's distant
        // date string is sent instead.
        String lastSyncDate = JSONUtil.getJSONStringForDate(user.lastSynchDate);
        if (lastSyncDate == null)
        	lastSyncDate = JSONUtil.getDistantJSONString();
        syncUserSettingsRequest.lastSyncDate = lastSyncDate;
        boolean pullSettings = user.syncStatusId == UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue() ? false : true;
        syncUserSettingsRequest.userSettings = SyncUserSettingsTransmission.getUserSettings(user, syncType, pullSettings);        
        
        
        SyncUserSettingsServiceTask syncUserSettingTask = new SyncUserSettingsServiceTask(activity, this, tokenUrl, syncUserSettingsUrl);
        // execute returns at once; this facade was handed to the task's constructor as its
        // OnBaseServiceListener, and onBaseServiceRequestFinished is that listener's method.
        syncUserSettingTask.setPrivateKey(JMApplication.getPrivateKey()).setContext(activity)
            .execute(syncUserSettingsRequest);
	}
    /**
     * Listens for sync user settings completion event and provides results for handling
     *
     * @param statusResponse response from sync user settings
     */
    public void onUserSettingSyncCompleted(SyncUserSettingsResponse statusResponse, boolean loggedIn) {
    	
    	// A null response is replaced so the listener always gets an object. responseStatus 1
    	// means success; any other value changes nothing locally.
    	if (statusResponse == null) {
    		// If there is no response, set the response to a failure status
    		statusResponse = new SyncUserSettingsResponse();
    		statusResponse.responseStatus = 0;    		
    	}
    	else if (statusResponse.responseStatus == 1) {
			if (this.saveUser) {
				UserSettingFacade.saveUserFromSyncUserSettingsResponse(statusResponse);
			}
			else {
				UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncNone.getValue();
				UserManager.save();
			}
        }
        
        // The second argument is true only for responseStatus 1; a replaced null response
        // therefore yields false.
        if (this.userSyncSettingsListener != null) {
        	this.userSyncSettingsListener.onUserSettingsSyncFinished(statusResponse, 
        			statusResponse != null && statusResponse.responseStatus == 1);
        }
        
        // The widget is refreshed after every completion, success or failure, provided a context
        // was stored.
        if(this.context!=null){
        	JMFitnessPlanWidgetProvider.update(this.context.getApplicationContext());
        }
    }
    

    /**
     * Copies only the non-null fields the server sent onto UserManager.user, so absent fields keep
     * their local values, then stamps lastSynchDate and saves once at the end. When userSettings
     * is null nothing changes at all, not even the sync status or the save.
     */
    private static void saveUserFromSyncUserSettingsResponse(SyncUserSettingsResponse statusResponse) {
    	if (statusResponse.userSettings != null) {
    		UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncNone.getValue();
			if (statusResponse.userSettings.heightFt != null) {
				// Height is stored in inches: 5 ft and 10 in gives 5 * 12 + 10 = 70. An inches
				// value without feet is ignored.
				int htinFeet = statusResponse.userSettings.heightFt.intValue() * 12;
				if (statusResponse.userSettings.heightIn != null) htinFeet += statusResponse.userSettings.heightIn.intValue();
				UserManager.user.height = htinFeet;
			}
			if (statusResponse.userSettings.birthDate != null) {
				UserManager.user.birthdate = JSONUtil.getDateFromJSONString(statusResponse.userSettings.birthDate);
			}
			if (statusResponse.userSettings.targetWeight != null) {
				UserManager.user.goalWeight = statusResponse.userSettings.targetWeight.intValue();
			}
			if (statusResponse.userSettings.startingWeight != null) {
				UserManager.user.startingWeight = statusResponse.userSettings.startingWeight.intValue();
			}
			if (statusResponse.userSettings.activityLevel != null) {
				UserManager.user.activityLevel = Enums.ActivityLevel.fromValue(statusResponse.userSettings.activityLevel);
			}
			if (statusResponse.userSettings.gender != null) {
				UserManager.user.gender = Gender.fromString(statusResponse.userSettings.gender);
			}
			if (statusResponse.userSettings.userProfileAttributes != null) {
				// Profile attributes are read by key from a map. Each key that is present
				// overrides the local value, and numeric values are converted with
				// Convert.ToInteger.
				Map<String, Object> attributeMap = Convert.ToMap(statusResponse.userSettings.userProfileAttributes);
				Object tempObject = attributeMap.get(Enums.UserProfileAttributeKey.FitnessLevel.toString());
				if (tempObject != null) {
					UserManager.user.fitnessLevel = FitnessLevel.fromInt(Convert.ToInteger(tempObject));
				}
				tempObject = attributeMap.get(Enums.UserProfileAttributeKey.FirstName.toString());
				if (tempObject != null) {
					UserManager.user.firstName = tempObject.toString();
				}
				tempObject = attributeMap.get(Enums.UserProfileAttributeKey.LastName.toString());
				if (tempObject != null) {
					UserManager.user.lastName = tempObject.toString();
				}
				tempObject = attributeMap.get(Enums.UserProfileAttributeKey.FitnessPlan.toString());
				if (tempObject != null) {
					UserManager.user.workoutSchedule = Enums.WorkoutSchedule.fromValue(Convert.ToInteger(tempObject));
				}
				tempObject = attributeMap.get(Enums.UserProfileAttributeKey.CalorieLevelMin.toString());
				if (tempObject != null) {
					// Only the minimum calorie value is read; the second argument to
					// getCalorieLevel is always 0 here.
					UserManager.user.calorieLevel = UserManager.getCalorieLevel(Convert.ToInteger(tempObject), 0);
				}
				tempObject = attributeMap.get(Enums.UserProfileAttributeKey.OxidizerLevel.toString());
				if (tempObject != null) {
					UserManager.user.oxidizerLevel = Enums.OxidizerLevel.fromValue(Convert.ToInteger(tempObject));
				}
				tempObject = attributeMap.get(Enums.UserProfileAttributeKey.FitnessPlanStartDate.toString());
				if (tempObject != null) {
					UserManager.user.fitnessPlanStartDate = JSONUtil.getDateFromJSONString(tempObject.toString());
				}
				tempObject = attributeMap.get(Enums.UserProfileAttributeKey.MealplanStartDate.toString());
				if (tempObject != null) {
					UserManager.user.mealPlanStartDate = JSONUtil.getDateFromJSONString(tempObject.toString());
				}
				tempObject = attributeMap.get(Enums.UserProfileAttributeKey.Age.toString());
				if (tempObject != null) {
					UserManager.user.age = Convert.ToInteger(tempObject);
				}
				tempObject = attributeMap.get(Enums.UserProfileAttributeKey.Zip.toString());
				if (tempObject != null) {
					UserManager.user.zip = tempObject.toString();
				}
			}
			if (statusResponse.userSettings.nutritionTargets != null) {
				for (NutritionTargets target : statusResponse.userSettings.nutritionTargets) {
					NutritionTargetType targetType = NutritionTargetType.fromValue(target.nutritionId);
					// Target types without a case here leave the user unchanged, and each stored
					// value is narrowed to float.
					switch(targetType) {
						case NutritionTargetTypeProtein:
							UserManager.user.proteinTarget = (float)target.value;
							break;
						case NutritionTargetTypeCarbs:
							UserManager.user.carbohydrateTarget = (float)target.value;
							break;
						case NutritionTargetTypeFats:
							UserManager.user.fatTarget = (float)target.value;
							break;
						case NutritionTargetTypeCholestrol:
							UserManager.user.cholesterolTarget = (float)target.value;
							break;
						case NutritionTargetTypeSaturatedFat:
							UserManager.user.saturatedFatTarget = (float)target.value;
							break;
						case NutritionTargetTypeSodium:
							UserManager.user.sodiumTarget = (float)target.value;
							break;
						case NutritionTargetTypeFiber:
							UserManager.user.fiberTarget = (float)target.value;
							break;
						case NutritionTargetTypeSugar:
							UserManager.user.sugarTarget = (float)target.value;
							break;
					}
				}
			}
			// An empty history list is skipped, the same as a missing one.
			if (statusResponse.userSettings.weightHistory != null && !statusResponse.userSettings.weightHistory.isEmpty()) {
				UserManager.syncWeightHistory(statusResponse.userSettings.weightHistory);
			}
			// calorieLevel may already have been updated from CalorieLevelMin above, so this
			// fallback derives the target from the new level; this step must stay after the
			// attribute block.
			if (statusResponse.userSettings.calorieTarget != null) {
				UserManager.user.calorieTarget=statusResponse.userSettings.calorieTarget;
			}
			else{
				UserManager.setCalorieTarget(UserManager.user.calorieLevel);
			}
			// The device's current time is stored; the asynchronous sync later sends it as the
			// request's lastSyncDate.
			UserManager.user.lastSynchDate = new Date();
			UserManager.save();
    	}
    }
    
    /**
     * Blocking variant: reads the account-status and token URLs from the app properties and passes
     * them to UserManager together with the private key. The cast requires the application context
     * to be an AppManager, otherwise it throws ClassCastException.
     */
    public static void syncAccountStatusNotAsynk(Activity activity){
    	AppManager app = (AppManager) activity.getApplicationContext();
    	AppProperties props = app.getAppProperties();     	
        UserManager.syncUserAccountStatusOnConnectivityNotAsynk(   		
                activity,
                props.getEnvProperty("authentication.account_status_url"),
                props.getEnvProperty("authentication.token_url"),
                JMApplication.getPrivateKey());
    }

    /**
     * Asynchronous variant; unlike the blocking one, it passes no URLs, only the activity and the
     * private key.
     */
    public static void syncAccountStatus(Activity activity){
        UserManager.syncUserAccountStatusOnConnectivity(
                activity,
                JMApplication.getPrivateKey());
    }

	@Override
	public void onBaseServiceRequestFinished(BaseServiceResponse response, boolean isSuccess, Class<?> requestClass) {
		// The cast assumes this facade is registered only with user-settings sync tasks; a null
		// response passes through the cast and is replaced in onUserSettingSyncCompleted.
		SyncUserSettingsResponse statusResponse = (SyncUserSettingsResponse)response;
		this.onUserSettingSyncCompleted(statusResponse, isSuccess);
		
	}
}

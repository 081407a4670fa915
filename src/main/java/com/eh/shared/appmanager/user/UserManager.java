/*
 * Keeps the app's single current user in static state and ties it to three stores: a local
 * database repository, shared preferences holding the sign-in identifiers and subscription status,
 * and the weight tracker. initWithDatabaseAdapter must run first so that the adapter and
 * repository exist. After that, getUser lazily loads the user whose local id is saved in
 * preferences, or creates an unsaved blank one. signIn writes the user's ids to preferences, while
 * signOut clears them and resets the user. The account-status sync methods call a remote service
 * and store the returned account type and subscription status. The remaining methods derive
 * calorie ranges, BMR, weekly weight loss, exercise calories and healthy weight bounds from the
 * loaded user's fields.
 */
package com.eh.shared.appmanager.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.SharedPreferencesManager;
import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.NetworkUtils;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.login.GetAccountStatusRequest;
import com.eh.shared.appmanager.login.GetAccountStatusResponse;
import com.eh.shared.appmanager.login.GetAccountStatusTask;
import com.eh.shared.appmanager.login.UserAccountStatus;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.eh.shared.appmanager.user.sync.settings.WeightHistory;
import com.eh.shared.weighttracker.UserWeightHistory;
import com.eh.shared.weighttracker.WeightTrackerFacade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class UserManager {
	/**
	 * Kilograms in one pound; multiplying a weight in pounds by this gives kilograms.
	 */
	public static final float KG_IN_LBS = 0.45359236f;
    public static final String LOGTAG = UserManager.class.getSimpleName();

	/**
	 * The single current user shared by every static method here; most calculation methods read it
	 * without a null check, so it must be loaded first.
	 */
	public static User user = null;
	/**
	 * Set only by initWithDatabaseAdapter; the weight tracker, journal and repository calls all
	 * depend on it.
	 */
	private static BaseDBAdapter dbAdapter = null;
	private static UserDBRepository userDbRepos = null;

	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

	protected UserManager() {
	}

    /**
     * Must be called before any repository-backed method; it stores the adapter, builds the
     * repository, then loads or creates the current user.
     */
    public static User initWithDatabaseAdapter(BaseDBAdapter aDbAdapter) {
        dbAdapter = aDbAdapter;
        userDbRepos = new UserDBRepository(dbAdapter);
        initUser();

        return user;
    }
	
	public static User getUser() {
	    if (user == null) {
	        initUser();
	    }
	    return user;
	}
	
	/**
	 * Double-checked so concurrent first calls create only one user. A stored local id above zero
	 * means a saved user exists in the database; otherwise a blank User is created and left
	 * unsaved until save is called.
	 */
	private static void initUser() {
	    if (user == null) {
    		synchronized (UserManager.class) {
    			if (user == null) {
    			    int mUserId = getPreferenceMUserId();
    			    if (mUserId > 0) {
    			        // If we have saved user shared preferences then load the user from the database.
    			        user = userDbRepos.getmUser(mUserId);
    			    }
    			    else {
    			        // If we don't have saved user info then create a new blank user but don't save to the repository yet.
    			        user = new User();
    			    }
    			}
    		}
	    }
	}

	/**
	 * Dropping the cached user forces initUser to read the local id from preferences again.
	 */
	public static void resetUser() {
	    user = null;
	    initUser();
	}
	
	public static boolean userExists() {
		// True only when the repository is ready and holds the current user under either its local
		// id or its server id; a blank user with both ids at zero gives false.
		return (userDbRepos != null && user != null && ((user.mUserId > 0 && userDbRepos.getmUser(user.mUserId) != null) || (user.sUserId > 0 && userDbRepos.getsUser(user.sUserId) != null)));
	}

	public static void save() {
	    if (user != null) {
	        // Keeps the instance the repository returns, replacing the one passed in.
	        user = userDbRepos.save(user);
	    }
	}

    public static void syncUserAccountStatusOnConnectivity(Context activityContext, String tokenPrivateKey) {
    	AppManager app = (AppManager) activityContext.getApplicationContext();
    	AppProperties props = app.getAppProperties();
    	// Reads the status and token URLs from the environment properties and hands off to the
    	// asynchronous overload.
    	syncUserAccountStatusOnConnectivity(activityContext, 
    										props.getEnvProperty("authentication.account_status_url"), 
    										props.getEnvProperty("authentication.token_url"), 
    										tokenPrivateKey);
    }

	
	/**
	 * Does the same work as the asynchronous overload but calls doInBackground directly, so it
	 * blocks the calling thread until the service replies.
	 */
	public static void syncUserAccountStatusOnConnectivityNotAsynk(final Context activityContext, String accountStatusUrl, String tokenUrl, String tokenPrivateKey) {
        if (isLoggedIn() && NetworkUtils.hasNetworkConnection(activityContext)) {
        	GetAccountStatusRequest request = new GetAccountStatusRequest();
            request.userId = getUser().sUserId;
            request.productId = ((AppManager)activityContext.getApplicationContext()).getProductId();
            GetAccountStatusTask task = new GetAccountStatusTask(
            		activityContext, 
            		null, accountStatusUrl, tokenUrl, tokenPrivateKey);
            GetAccountStatusResponse statusResponse = null;
            try {
				statusResponse = task.doInBackground(request, (Void[])null);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
			// A responseStatus of 1 marks success; only then is the account provider stored as the
			// account type.
			if (statusResponse != null && statusResponse.responseStatus == 1) {
	            setUserAccountType(statusResponse.accountProvider);
	        } else if (statusResponse != null && !TextUtils.isEmpty(statusResponse.message)) {
        		Log.e(LOGTAG, "Fail to get account status from service: " + statusResponse.message);
	        }
			
	        // Success again gates the subscription update, so a failed reply leaves the stored
	        // subscription status unchanged.
	        if (statusResponse != null && statusResponse.responseStatus == 1) {
                UserAccountStatus accountStatus = UserAccountStatus.getUserAccountStatus(statusResponse.accountStatus);
                setSubscriptionStatus(accountStatus);
            } else {
            	Log.e(LOGTAG, "Fail to get account status from service. failed or empty response");
            }
        }
	}
	
	/**
	 * Does nothing unless the user is logged in and a network connection exists; the reply is
	 * handled in the listener when the task completes.
	 */
	public static void syncUserAccountStatusOnConnectivity(final Context activityContext, String accountStatusUrl, String tokenUrl, String tokenPrivateKey) {
        if (isLoggedIn() && NetworkUtils.hasNetworkConnection(activityContext)) {
            GetAccountStatusRequest request = new GetAccountStatusRequest();
            request.userId = getUser().sUserId;
            request.productId = ((AppManager)activityContext.getApplicationContext()).getProductId();
            GetAccountStatusTask task = new GetAccountStatusTask(activityContext, null, accountStatusUrl, tokenUrl, tokenPrivateKey);
            task.execute(request, new GetAccountStatusTask.GetAccountStatusListener() {
                @Override
                public void onGetAccountStatusListener(GetAccountStatusResponse status) {
                    // Same handling as the blocking variant: status 1 stores the account type and
                    // maps the account status to a subscription status.
                    if (status != null && status.responseStatus == 1) {
                        setUserAccountType(status.accountProvider);
                    } else if (status != null && !TextUtils.isEmpty(status.message)) {
                		Log.e(LOGTAG, "Fail to get account status from service: " + status.message);
                    }

                    if (status != null && status.responseStatus == 1) {
                        UserAccountStatus accountStatus = UserAccountStatus.getUserAccountStatus(status.accountStatus);
                        setSubscriptionStatus(accountStatus);
                    } else {
                        Log.e(LOGTAG, "Fail to get account status from service. failed or empty response");
                    }
                }
            });
        }
	}

	public static void load(int sUserId) {
	    // Without an initialized repository the current user is left as is.
	    if (userDbRepos != null) {
    	    user = userDbRepos.getsUser(sUserId);
    	}
	}
	
	public static void reload() {
	    // Only users that have a server id can be reloaded; user must be non-null here.
	    if (user.sUserId > 0) {
	        load(user.sUserId);
	    }
	}

	/**
	 * Upper bound of the daily calorie range for the user's level; any other level, including
	 * none, yields 0.
	 */
	public static int getCalorieLevelMax() {
		int value = 0;
		if (user.calorieLevel == Enums.CalorieLevel.Level1)
			value = 1399;
		else if (user.calorieLevel == Enums.CalorieLevel.Level2)
			value = 1599;
		else if (user.calorieLevel == Enums.CalorieLevel.Level3)
			value = 1900;

		return value;
	}

	public static int getCalorieLevelMin() {

		int value = 0;
		if (user.calorieLevel == Enums.CalorieLevel.Level1)
			value = 1200;
		else if (user.calorieLevel == Enums.CalorieLevel.Level2)
			value = 1400;
		else if (user.calorieLevel == Enums.CalorieLevel.Level3)
			value = 1600;

		return value;
	}

	/**
	 * Matches on either bound, checked from Level1 upward, and defaults to Level1 when nothing
	 * matches; for example (1400, 1900) returns Level2 because the minimum matches first.
	 */
	public static Enums.CalorieLevel getCalorieLevel(int minVal, int maxVal) {
		Enums.CalorieLevel level = Enums.CalorieLevel.Level1;

		if (minVal == 1200 || maxVal == 1399)
			level = Enums.CalorieLevel.Level1;
		else if (minVal == 1400 || maxVal == 1599)
			level = Enums.CalorieLevel.Level2;
		else if (minVal == 1600 || maxVal == 1900)
			level = Enums.CalorieLevel.Level3;
		return level;
	}
	
	public static float calculateBMR() {
	    int age;
	    // Accepts MM/dd/yyyy style text with -, space, / or . separators; when the birthdate's
	    // string form does not match, the stored age is used instead.
	    String regEx = "^(0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])[- /.](19|20)\\d{2}$";
	    if (user.birthdate != null && user.birthdate.toString().matches(regEx)) {
	        age = DateUtil.getDifferenceInYears(user.birthdate, DateUtil.getToday().getTime());
	    }
	    else {
	        age = user.age;
	    }
	    
		float bmr;
		// Example for a male at weight 180, height 70 and age 40: 66 + 1121.4 + 889 - 272 =
		// 1804.4, then scaled by the activity level value.
		if (user.gender == Gender.Male) {
			bmr = (float) (66 + (6.23 * user.currentWeight) + (12.7 * user.height) - (6.8 * age));
		} else {
			bmr = (float) (655 + (4.35 * user.currentWeight) + (4.7 * user.height) - (4.7 * age));
		}

		return bmr * (user.activityLevel.getValue());
	}

	public static float calculateWeightLossPerWeek() {
		float bmr = calculateBMR();

		// Divides the daily gap between BMR and calorie target by 500; for example, BMR 2100 and
		// target 1599 give 501 / 500 = 1.002.
		float diff = bmr - user.calorieTarget;
		diff = (float) (diff / 500.0);

		// Tiny negative results between -0.05 and 0 are reported as zero.
		if (diff < 0 && diff > -0.05)
			diff = 0;

		return diff;

	}
	
	public static int calculateExerciseCalories(int totalMins, float met)
	{
		return calculateExerciseCalories(totalMins, met, UserManager.getUser().currentWeight);
	}
	
	public static int calculateExerciseCalories(int totalMins, float met, float userWeight)
	{
		// Integer division splits total minutes into whole hours and leftover minutes; 90 minutes
		// gives hours 1 and minutes 30.
		float hours = totalMins / 60;
		float minutes = totalMins % 60;
		//converting pounds to kilograms to calculate the number of kcal
		int noOfCalBurn = Math.round((KG_IN_LBS * userWeight)*( (hours*met) + (minutes/60)*met));
		
		// Example: 90 minutes at MET 4 and weight 150 gives 68.04 * (4 + 2) = 408.2, rounded to
		// 408.
		return noOfCalBurn;		
	}

	public static boolean isLoggedIn() {
		// Requires both a stored email and a positive server user id.
		return getPreferencesEmail() != null && getPreferencesUserId() > 0;
	}
	
	public static boolean isSubscribed() {
	    return getSubscriptionStatus() == SubscriptionStatus.Subscribed;
	}
	
	/**
	 * Set the user email to the shared preferences
	 * 
	 * @param value
	 */
	public static void setPreferencesEmail(String value) {
		JMSharedPreferencesManager.saveUserEmail(value);
	}

	/**
	 * Get user email from the shared preferences
	 * 
	 * @return
	 */
	public static String getPreferencesEmail() {
		return JMSharedPreferencesManager.getUserEmail();
	}

	/**
	 * Set server user ID to shared preferences.
	 * 
	 * @param value
	 */
	public static void setPreferencesUserId(int value) {
		JMSharedPreferencesManager.saveSUserId(value);
	}

	/**
	 * Get server user ID from shared preferences.
	 * 
	 * @return
	 */
	public static int getPreferencesUserId() {
		return JMSharedPreferencesManager.getSUserId();
	}

	/**
	 * Set the local database user ID in shared prefereces.
	 * 
	 * @param value
	 */
	public static void setPreferencesMUserId(int value) {
		JMSharedPreferencesManager.saveMUserId(value);
	}

	/**
	 * Get local userID from shared prefreces/
	 * 
	 * @return
	 */
	public static int getPreferenceMUserId() {
		return JMSharedPreferencesManager.getMUserId();
	}
	
	/**
	 * Returns user account type, if any.
	 * @return
	 */
	public static String getUserAccountType()
	{
		return JMSharedPreferencesManager.getUserAccountType();
	}
	
	/**
	 * Stores the user account type in the shared preferences.
	 * @param accountType
	 */
	public static void setUserAccountType(String accountType)
	{
		JMSharedPreferencesManager.saveUserAccountType(accountType.toString());
	}
	
	public static void setSubscriptionStatus(UserAccountStatus accountStatus) {
	    SubscriptionStatus status = SubscriptionStatus.Unsubscribed;
	    // Only ActiveSubscription maps to Subscribed and only InactiveOrExpired maps to Expired;
	    // every other status is stored as Unsubscribed.
	    switch (accountStatus) {
        case ActiveSubscription:
            status = SubscriptionStatus.Subscribed;
            break;
        case InactiveOrExpired:
            status = SubscriptionStatus.Expired;
            break;
        case InCompletedRegistration:
            status = SubscriptionStatus.Unsubscribed;
            break;
        case NotInitiallyBilled:
            status = SubscriptionStatus.Unsubscribed;
            break;
        case TrialExpired:
            status = SubscriptionStatus.Unsubscribed;
            break;
        default:
            status = SubscriptionStatus.Unsubscribed;
            break;
	    }
        setSubscriptionStatus(status);
	}
	
	public static void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
		JMSharedPreferencesManager.saveUserSubscriptionStatus(subscriptionStatus.toString());
	}
	
	public static SubscriptionStatus getSubscriptionStatus() {
		String status = JMSharedPreferencesManager.getUserSubscriptionStatus();
		// Reads back the string written by setSubscriptionStatus; an empty or missing value counts
		// as Unsubscribed.
		return TextUtils.isEmpty(status) ? SubscriptionStatus.Unsubscribed : SubscriptionStatus.valueOf(status);
	}
	
	/**
	 * Stores the current user's email, server id and local id so isLoggedIn and initUser can find
	 * them later; user must be loaded.
	 */
	public static void signIn() {
		setPreferencesEmail(user.email);
		setPreferencesUserId(user.sUserId);
		setPreferencesMUserId(user.mUserId);
	}

	public static void signOut() {
		// Clear the shared preferences
		SharedPreferencesManager.clearAllSharedPreferences();

		// Next time this is accessed it will pick up a blank user.
		resetUser();
		// Runs after resetUser, so the repository is cleared only once the cached user has been
		// replaced.
		userDbRepos.clearUser();
	}
	
	/**
	 * Unlike the no-argument variant, this clears only this app's preferences and also deletes all
	 * custom foods from the journal before clearing the stored user.
	 */
	public static void signOut(Context context) {
		//Clearing only shared preferences specific to JM.
		JMSharedPreferencesManager.clearAllPrefs(context);
		
		// Next time this is accessed it will pick up a blank user.
		resetUser();
		
		JournalFacade aJournalFacade = new JournalFacade(dbAdapter);
		aJournalFacade.deleteAllCustomFoods();
		
		userDbRepos.clearUser();
	}

	public static int getMinHealthyWeightRange() {
		//Lower bound of the healthy weight range (BMI 19, imperial formula with factor 703)
		double height = user.height;
		// Example: height 65 gives 0.027027 * 4225 = 114.2, rounded to 114.
		double minHealthyWeight = 0.02702702702702703 * height * height;
		return (int) Math.round(minHealthyWeight);

	}

	public static int getMaxHealthyWeightRange() {
		//Upper bound of the healthy weight range (BMI 24, imperial formula with factor 703)
		double height = user.height;
		// With height 65: 0.034139 * 4225 = 144.2, rounded to 144.
		double maxHealthyWeight = 0.034139402560455195 * height * height;
		return (int) Math.round(maxHealthyWeight);

	}
	public static float getHealthyWeight() {
		// Midpoint of the two rounded bounds; for height 65 this is (114 + 144) / 2 = 129.0.
		return (float) ((getMinHealthyWeightRange() + getMaxHealthyWeightRange()) / 2.0);
	}
	
	public static void saveCurrentWeight() {
		WeightTrackerFacade wtFacade = new WeightTrackerFacade(dbAdapter);
		// Records the user's current weight against today's date under the local user id.
		wtFacade.UpdateUserWeight(user.mUserId, user.currentWeight, DateUtil.getToday());
	}
	
	public static  ArrayList<WeightHistory> getWeightHistorySyncEntries() {
	    WeightTrackerFacade wtFacade = new WeightTrackerFacade(dbAdapter);
	    return wtFacade.getWeightHistorySyncEntries(user.mUserId);
	}
	
	public static void syncWeightHistory(ArrayList<WeightHistory> weightEntriesDto) {
	    WeightTrackerFacade wtFacade = new WeightTrackerFacade(dbAdapter);
	    // Merges the given entries into the local weight history for the user's local id.
	    wtFacade.synchWeightHistoryEntries(user.mUserId, weightEntriesDto);
	    
	    // The current weight then follows the latest stored entry, or falls back to the starting
	    // weight when no entry exists.
	    UserWeightHistory currentWeight = wtFacade.getCurrentWeightEntry(user.mUserId);
	    if (currentWeight != null) {
	        user.currentWeight = currentWeight.getWeight();
	    }
	    else {
            user.currentWeight = user.startingWeight;
	    }
	}
	
	public static Calendar getFitnessLevelChangeDisplayDate() {
		return JMSharedPreferencesManager.getUserChangeFitnessLevelDate();
	}
	
	public static void setFitnessLevelChangeDisplayDate(Calendar date) {
		JMSharedPreferencesManager.saveUserChangeFitnessLevelDate(date);
	}
	
	/**
	 * 
	 * @param cl
	 * @return user selected calorie target for the given calorie level.
	 */
	public static int getCalorieTarget(Enums.CalorieLevel cl) {
		int tmpCals;
		// Level1 gives 1399, Level2 gives 1599, and anything else, including null, gives 1900;
		// these match getCalorieLevelMax.
		if (Enums.CalorieLevel.Level1 == (cl))
			tmpCals = 1399;
		else if (Enums.CalorieLevel.Level2 == (cl))
			tmpCals = 1599;
		else
			tmpCals = 1900;

		return (tmpCals);
	}

	public static void setCalorieTarget(Enums.CalorieLevel cl) {
		int tmpCals;
		if (Enums.CalorieLevel.Level1 == (cl))
			tmpCals = 1399;
		else if (Enums.CalorieLevel.Level2 == (cl))
			tmpCals = 1599;
		else
			tmpCals = 1900;
		
		// Uses the same mapping as getCalorieTarget; the target is written only when a user is
		// loaded and is not persisted until save is called.
		if (user != null) {
		    user.calorieTarget = tmpCals;
		}
	}
}

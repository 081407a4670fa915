/*
 * Base class for an app-wide controller that BaseApplication builds by reflection and initializes
 * with a context. initialize stores the context and loads the saved email address, and it must run
 * before setEmailAddress, which writes preferences through that stored context. getSettings
 * initializes BaseApplication's settings when they are still null. logoutUser clears the login
 * flag and the forum login id in the application property set, then marks the user as logged out
 * in settings. Subclasses supply the return-from-background hook and getPrivateKey.
 */
package com.eh.jm.forums;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public abstract class ApplicationControlCenter {

	private static final String PREFERENCES_KEY = "ApplicationControlCenter";
	private static final String KEY_EMAIL_ADDRESS = "EmailAddress";
	
	// Members
	private Context mContext = null;
	private String mEmailAddress = null;
	/**
	 * Nothing in this class assigns it, so isRegistrationEnabled returns false.
	 */
	private boolean mRegistrationEnabled = false;
	
	
	//  Interface
	public void initialize(Context context) {
		mContext = context;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		mEmailAddress = preferences.getString(KEY_EMAIL_ADDRESS, null);
	}
	
	public void initializeBackgroundTasks(Context context) {
		
	}
	
	public abstract void applicationReturnedFromBackground();
	
	public boolean isTitleBelowHeaderEnabled() {
		return true;
	}
	
	public SbdSettings getSettings() {
		SbdSettings settings = BaseApplication.getInstance().getSbdSettings();
		if (settings == null) {
			BaseApplication.getInstance().initialize();
			settings = BaseApplication.getInstance().getSbdSettings();
		}
		return settings;
	}
	
	public abstract String getPrivateKey();
	
	public void logoutUser() {
		EHPropertiesList prefSet = getSettings().getApplicationPrefSet();
		prefSet.beginEditing();
		prefSet.putBoolean("isUserLogedIn", false);
		prefSet.putString("forumLoginId", "");
		prefSet.commitEditing();
		
		BaseApplication.getInstance().getSbdSettings().setUserNotLoggedIn();
	}
	
	public String getEmailAddress() {
		return mEmailAddress;
	}
	
	public void setEmailAddress(String emailAddress) {
		mEmailAddress = emailAddress;
		SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the address has been persisted by the time this
		// returns.
		preferences.edit().putString(KEY_EMAIL_ADDRESS, mEmailAddress).commit();
	}
	
	public boolean isRegistrationEnabled() {
		return mRegistrationEnabled;
	}
	
	/**
	 * The overloads chain down, filling in message with null, requestCode with -1 and itemIndex
	 * with -1.
	 */
	public void launchLogin(Activity activity, ActivityModuleHost host) {
		launchLogin(activity, host, null);
	}
	
	public void launchLogin(Activity activity, ActivityModuleHost host, String message) {
		launchLogin(activity, host, message, -1);
	}
	
	public void launchLogin(Activity activity, ActivityModuleHost host, String message, int requestCode) {
		launchLogin(activity, host, message, requestCode, -1);
	}
	
	public void launchLogin(Activity activity, ActivityModuleHost host, String message, int requestCode, int itemIndex) {
		
	}
}

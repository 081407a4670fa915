/*
 * Application subclass that registers itself as a process-wide singleton, records whether the
 * database existed at launch, and loads the app properties. Properties come from an asset file and
 * are lazily merged with an optional override file whose keys replace the base values. It also
 * wraps Flurry and Omniture event tracking, reads version and name details, and restarts
 * navigation by broadcasting a close request and then launching a new activity.
 */
package com.eh.shared.appmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.eh.android.utils.database.DBManager;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.properties.AppProperties;
import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class AppManager extends Application {

	public static String LOGTAG = "ApplicatinManager";

	public static final String APP_PROPERTIES_PATH = "AppConfig.properties";
	public static final String APP_PROPERTIES_OVERRIDE_PATH = APP_PROPERTIES_PATH + ".local";

	public static final String EXERCISES_TAB_KEY = "EXERCISES_TAB_KEY";

	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	private static AppManager singleton;

	public static AppManager getInstance() {
		return singleton;
	}

	public static boolean IS_FRESH_INSTALL = false;

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;

		// Checked before initialize runs, so it reflects whether the database existed when the
		// process started.
		IS_FRESH_INSTALL = ! DBManager.isDatabaseExists(this);

		initialize();
	}

	/**
	 * Built once by getAppProperties and reused on later calls.
	 */
	private AppProperties mAppProperties = null;

	public void initialize() {
		Log.i(LOGTAG, "initialize()");
		getAppProperties();
	}

	public void initOmniture(String account,
			String trackingServer) {
		try {

			ADMS_Measurement measurement = null;

			// Measurement is configured only when both account and server are given; otherwise
			// nothing happens, and any exception is logged and swallowed.
			if (!TextUtils.isEmpty(account)
					&& !TextUtils.isEmpty(trackingServer)) {
				measurement = ADMS_Measurement.sharedInstance(AppManager.this);
				measurement.configureMeasurement(account, trackingServer);
				measurement.setDebugLogging(true);

			}
		} catch (Exception e) {
			Log.e(LOGTAG, "ERROR: OMNITURE FAILED TO INITIALIZE");
		}
	}

	public void omnitureTracking(final String moduleName, final String sectionName) {
		if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(sectionName)) {
			try {
				Hashtable<String, Object> contextData = new Hashtable<String, Object>();
				// The module name becomes the "channel" context value and the section name becomes
				// the tracked event.
				contextData.put("channel", moduleName);
				ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
				measurement.trackEvents(sectionName, contextData);
			} catch (Exception e) {
				Log.e("AppManager", "Failed to track omniture event", e);
			}
		}
	}

	public void initFlurry(String flurryKey, Context context) {
		FlurryAgent.onStartSession(context, flurryKey);
	}

	public void logFlurryPage(String eventName) {
		FlurryAgent.logEvent(eventName);
	}

	public void logTrackingEvent(String moduleName, String sectionName) {
		// Flurry receives only the section name; Omniture gets both names and skips the event if
		// either is empty.
		logFlurryPage(sectionName);
		omnitureTracking(moduleName, sectionName);
	}

	public AppProperties getAppProperties() {
		if (mAppProperties == null) {
			mAppProperties = new AppProperties(this, APP_PROPERTIES_PATH);

			boolean loadedOverrideProperties = false;
			InputStream inputStream = null;
			try {
				AssetManager assetManager = this.getAssets();
				// The stream is opened only to learn whether the override asset exists; a
				// FileNotFoundException leaves the base properties unchanged.
				inputStream = assetManager
						.open(APP_PROPERTIES_OVERRIDE_PATH);
				loadedOverrideProperties = true;

				// Load overrides
				AppProperties mAppPropertiesOverrides = new AppProperties(this,
						APP_PROPERTIES_OVERRIDE_PATH);
				// Override base properties with new values
				for (Enumeration<Object> keys = mAppPropertiesOverrides
						.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					// Each override key replaces the base value, and keys that exist only in the
					// base file are kept.
					mAppProperties.put(key,
							mAppPropertiesOverrides.getProperty(key));
					Log.i(LOGTAG, "Override app properties: " + key + " = "
							+ mAppPropertiesOverrides.getProperty(key));
				}

			} catch (FileNotFoundException ex) {
				Log.i(LOGTAG, "Override app properties not found");
			} catch (IOException e) {
				Log.e(LOGTAG, "Failed to load app properties override", e);
			} finally {
				// The flag is set only after open succeeded, so close is never called on a null
				// stream.
				if (loadedOverrideProperties) {
					try {
						inputStream.close();
					} catch (Exception f) {
					}
				}
			}
		}

		return mAppProperties;
	}

	public int getProductId() {
		// Relies on mAppProperties having been loaded in onCreate; a missing or non-numeric value
		// throws NumberFormatException.
		return Integer.valueOf(mAppProperties.getProperty(AppPropertiesConsts.ProductId));
	}

	public void closeAllActivities() {
		Intent i = new Intent("CLEAR_ALL_ACTIVITIES");
		i.setType("content://CLEAR_ALL_ACTIVITIES");
		sendBroadcast(i);
	}

	public void closeAllActivities(Class newActivityClass, LocationFrom location) {
		closeAllActivities();
		Log.i(LOGTAG, "closed all activities");
		Intent intent = new Intent(AppManager.this, newActivityClass);
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		if (location != null) {
			// Only FLEVEL and MUSCLE add the exercise tab extra, holding the enum constant's name.
			switch (location) {
			case FLEVEL:
			case MUSCLE:
				intent.putExtra(EXERCISES_TAB_KEY, location.name());
				break;

			default:
				break;
			}
		}
		startActivity(intent);
	}

	public String getAppVersion() {
		String version = "";
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// Example: versionName "2.1" with versionCode 14 gives "2.1.14"; when the package is
			// not found, the empty string is returned.
			version = pInfo.versionName + "." + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOGTAG, "Failed to get application version", e);
		}
		return version;
	}
	
	public String getAppName() {
		//default value is in case there is a problem reading the values from the properties file
		String defaultName = getPackageName(true);
		
		// The default is the package name from the properties, which itself falls back to the
		// manifest package name.
		return getAppProperties().getEnvProperty("application.name", defaultName);
	}//getAppName()
	
	
	/**
	 * Used to return the package name for this app
	 * 
	 * @param fromProperties Set to true when the package name should be returned 
	 * from the 'AppConfig.properties' file rather than from the APK manifest
	 * 
	 * @return Either the property from the APK properties or the package name set
	 * in the manifest.  IF for some reason the property values cannot be read then
	 * the manifest version is returned
	 */
	public String getPackageName(boolean fromProperties) {
		if (fromProperties == false) {
			return getPackageName();
		}
		return getAppProperties().getEnvProperty("application.package_name", getPackageName());
	}//getPackageName(boolean)
}

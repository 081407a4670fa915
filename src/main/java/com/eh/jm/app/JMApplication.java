/*
 * Application subclass that adds preference setup and install-date recording to the shared
 * AppManager startup, exposes two fixed key strings, and starts analytics services. initialize
 * runs the parent setup, then initializes the preferences manager, and only then asks it to save
 * the install date.
 */
package com.eh.jm.app;

import android.content.Context;
import android.util.Log;

import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.facebook.AppEventsLogger;

/**
 * 
 * @description Application class for <b> JMobile</b> application.
 *              Initialize shared preferences.
 *              Save install date.
 */
public class JMApplication extends AppManager {

    private final static String googlePublicKeyJM = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    private static final String privateKey = "YOUR_PRIVATE_KEY";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {
        super.initialize();
        // The preferences manager is initialized with this application before
        // saveInstallDateIfNeeded uses it, so these two lines must keep this order.
        JMSharedPreferencesManager.init(this);
        JMSharedPreferencesManager.saveInstallDateIfNeeded();
    }
    
    public static String getPrivateKey() {
    	return privateKey;
    }

    public static String getGooglePublicKey() {
        return googlePublicKeyJM;
    }
    
    public void initTrackingServices(Context context){
    	
    	// The account and the tracking server both come from environment properties. Any exception
    	// while reading them or inside initOmniture is logged under the inherited LOGTAG and not
    	// rethrown, so startup goes on without tracking.
    	AppProperties props = getAppProperties();
    	
        try {
            String omnitureID = props.getEnvProperty("tracking.omniture.account");
            String omnitureTrackingServer = props.getEnvProperty("tracking.omniture.trackingserver");
            initOmniture(omnitureID, omnitureTrackingServer);
        } catch (Exception e) {
            Log.e(LOGTAG, "Failed to initialize tracking.", e);
        }   		
    }
    
    public static void logFacebookEvent() {
        // Static, so it needs no application reference: the singleton instance supplies both the
        // context and the app-install id property passed to AppEventsLogger.activateApp.
        final AppManager app = AppManager.getInstance();
        final String facebookId = app.getAppProperties().getProperty("facebook.app_install_sdk_id");
        AppEventsLogger.activateApp(app, facebookId);
    }
}

/*
 * List-screen counterpart of BaseActivity built on SherlockListActivity: onCreate styles the
 * action bar for list navigation, registers the CLEAR_ALL_ACTIVITIES receiver that onDestroy
 * unregisters, loads a Flurry key into this class's own static field, and sets up
 * MobileAppTracker. onStart and onStop bracket a Flurry session, and onResume sends the subclass's
 * event id and group to Omniture and Flurry. Navigation differs from BaseActivity: starting by
 * class name clears the activities above the target, and onInitWithActivity finishes only the
 * given activity instead of asking AppManager to close them all.
 */
package com.eh.shared.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.properties.AppProperties;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public class BaseListActivity extends SherlockListActivity implements OnActivityNavigationListener {

    /**
     * Separate from BaseActivity.flurryApiKey, so list screens load the key on their own first
     * onCreate and share it afterwards.
     */
    public static String flurryApiKey;

    private static final Logger LOG = Logger.getLogger(BaseListActivity.class);

    /**
     * Registered in onCreate and unregistered in onDestroy; each must run exactly once per
     * instance.
     */
    private CloseActivityEventReceiver mCloseActivityReceiver;

    // HasOffers mobileapptracker object
    public MobileAppTracker mobileAppTracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar sherlockActionBar = this.getSupportActionBar();
        // hide home badge
        sherlockActionBar.setDisplayShowHomeEnabled(false);
        sherlockActionBar.setDisplayHomeAsUpEnabled(false);
        sherlockActionBar.setDisplayUseLogoEnabled(false);
        sherlockActionBar.setDisplayShowTitleEnabled(false);
        // use list navigation
        sherlockActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Same receiver type and filter as BaseActivity, so a matching CLEAR_ALL_ACTIVITIES
        // broadcast reaches list screens as well.
        mCloseActivityReceiver = new CloseActivityEventReceiver(BaseListActivity.this);
        registerReceiver(mCloseActivityReceiver,
                IntentFilter.create("CLEAR_ALL_ACTIVITIES", "content://CLEAR_ALL_ACTIVITIES"));
        if (flurryApiKey == null){
            flurryApiKey = ((AppManager) getApplication()).getAppProperties()
                .getEnvProperty("tracking.flurry.account");
        } 
        
        // Called after the Flurry key is loaded; both steps need the application to be an
        // AppManager.
        initHasOfferTracking();
        
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCloseActivityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened here and closed in onStop so each visible period is one Flurry session; onCreate
        // has set the key before this runs.
        FlurryAgent.onStartSession(this, flurryApiKey);
    }
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // No overridePendingTransition call here, so list screens keep the default resume
        // animation, unlike BaseActivity.
        this.trackOmnitureEvent();
        trackFlurryEvent();
    }

    protected void showActionBar(boolean show) {
        ActionBar sherlockActionBar = this.getSupportActionBar();
        if (show)
            sherlockActionBar.show();
        else
            sherlockActionBar.hide();
    }
   
    public void initActivity(Activity activityToClose, Class<?> activityToStart) {
        // Delegates to onInitWithActivity, which finishes just activityToClose.
        onInitWithActivity(activityToClose, activityToStart);
    }

    public void initActivity(Activity activityToClose, String activityName) {
        try {
            // constructs an explicit intend
            Intent intent = new Intent(getApplication(), Class.forName(activityName));
            // add flags
             intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
             // setFlags replaces all flags and addFlags ORs CLEAR_TOP in, so both are set: an
             // existing target instance is brought up with the activities above it finished,
             // without animation.
             intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e("BaseActivity", "Failed to launch new activity.",e);
        }
    }

    public void pushActivity(Activity activity) {
        // Starts a new instance of the given activity's class; the passed object itself is not
        // reused.
        Intent intent = new Intent(this.getApplication(), activity.getClass());
        startActivity(intent);

    }
    public void pushActivity(String activityClassName){
        try {
            // constructs an explicit intend
            Intent intent = new Intent(getApplication(), Class.forName(activityClassName));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e("BaseListActivity", "Failed to launch new activity.",e);

        }
    }
    
    public void popActivity() {
        // Finishing returns the user to the activity beneath this one in the task.
        finish();
    }

    @Override
    public void onPushAvtivity(Activity activity) {
        Intent myIntent = new Intent(getApplication(), activity.getClass());
        startActivity(myIntent);
    }

    @Override
    public void onInitWithActivity(Activity activityToClose, Class<?> activityToStart) {
        // Unlike BaseActivity, only activityToClose is finished, and that happens before the new
        // activity starts.
        Intent intent = new Intent(this.getApplication(), activityToStart);
        // add flags
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        activityToClose.finish();
        startActivity(intent);
    }

    public void initDefaultBrowserWithUrl(String url) {
        // Throws ActivityNotFoundException if no installed app can view the URL.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /************************************ TRACKING ********************************************/
    /**
     * first method need to override it
     * 
     * @return
     */
    public String getTrackingEventId() {
        // Null by default, so nothing is tracked unless a subclass overrides it.
        return null;
    }

    /**
     * Second method need to override it
     * 
     * @return
     */
    public String getTrackingEventGroup() {
        return null;
    }

    public void trackOmnitureEvent(){
        String eventId = this.getTrackingEventId();
        String eventGroup = this.getTrackingEventGroup();
        // Both values must be non-empty; TextUtils.isEmpty treats null and "" the same, so either
        // skips Omniture.
        if (TextUtils.isEmpty(eventId) == false && TextUtils.isEmpty(eventGroup) == false) {
            // No try block here, so an exception from omnitureTracking escapes onResume, unlike
            // the Flurry call below.
            AppManager app = (AppManager) getApplication();
            app.omnitureTracking(eventGroup, eventId);
        }
    }
    
    public void trackFlurryEvent() {
        String eventId = this.getTrackingEventId();
        if (TextUtils.isEmpty(eventId) == false) {
            try {
                FlurryAgent.logEvent(eventId);
            } catch (Exception e) {
                Log.e(BaseListActivity.class.getSimpleName(), "Flurry tracking filed", e);
            }
        }
    }

    public void restartActivity() {
        // The intent is read before finish so the relaunched instance gets the same component and
        // extras.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Initialize the HasOffer tracking session
     */
    private void initHasOfferTracking() {
        // The field is per instance and starts null, so only a repeat call on the same object
        // returns early.
        if (mobileAppTracker != null) {
            LOG.d("initHasOfferTracking(): session has already been initialized");
            return;
        }

        LOG.d("initHasOfferTracking(): start initialization");

        // read app settings
        AppProperties props = ((AppManager) getApplication()).getAppProperties();
        String advertiserId = props.getProperty("tracking.hasoffer.advertiser_id");
        String conversionKey = props.getProperty("tracking.hasoffer.conversion_key");

        // initialize the mobileapptracker
        MobileAppTracker.init(getApplicationContext(), advertiserId, conversionKey);
        // init sets up the library tracker from the two property values, and getInstance returns
        // it for the setters below.
        mobileAppTracker = MobileAppTracker.getInstance();

        // pass in the referral url to track the isntall source, if any
        mobileAppTracker.setDebugMode(false);
        mobileAppTracker.setReferralSources(this);

        // the advertising id lookup blocks, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.d("initHasOfferTracking(): success");
                    // get Google Adviser Id
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    // Set on the background thread once the blocking lookup returns, so it can
                    // land after onCreate has completed.
                    mobileAppTracker.setGoogleAdvertisingId(adInfo.getId());
                    mobileAppTracker.setLimitAdTrackingEnabled(adInfo.isLimitAdTrackingEnabled());
                } catch (IOException ioe) {
                    // I/O failures are logged at debug level and Play services problems at error
                    // level; nothing else is caught.
                    LOG.d(ioe, "initHasOfferTracking():");
                } catch (GooglePlayServicesNotAvailableException nae) {
                    LOG.e(nae, "initHasOfferTracking():");
                } catch (GooglePlayServicesRepairableException re) {
                    LOG.e(re, "initHasOfferTracking():");
                }
            }
        }).start();
    }
}

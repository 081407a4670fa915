/*
 * Base for the app's action-bar activities: onCreate styles the Sherlock action bar for list
 * navigation, registers a receiver for the CLEAR_ALL_ACTIVITIES broadcast that onDestroy
 * unregisters, loads the Flurry key into a static field shared by every subclass, and sets up
 * MobileAppTracker. The lifecycle drives tracking in a fixed order: onStart opens a Flurry
 * session, onResume sends the subclass's event id and group to Omniture and Flurry, and onStop
 * ends the session. Navigation helpers start activities by class, class name or URL and add
 * fragments. AppManager is reached through getApplication(), so the application object must be an
 * AppManager.
 */
package com.eh.shared.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.properties.AppProperties;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public abstract class BaseActivity extends SherlockFragmentActivity implements
        OnActivityNavigationListener {

    /**
     * Static, so only the first instance's onCreate reads it from the app properties; every later
     * BaseActivity subclass reuses that value until the process ends.
     */
    public static String flurryApiKey;

    private static final Logger LOG = Logger.getLogger(BaseActivity.class);

    /**
     * Created in onCreate and unregistered in onDestroy; the two calls must stay paired, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private CloseActivityEventReceiver mCloseActivityReceiver;

    // HasOffers mobileapptracker object
    public MobileAppTracker mobileAppTracker = null;

    /**
     * The Activity lifecycle callback onCreate(Bundle savedInstanceState) is invoked when the
     * Android system first creates the Activity after it has been started and where initial
     * CloseActivityEventReceiver is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bar is used without a null check, so the activity's theme must provide an action bar
        // or onCreate fails here.
        ActionBar sherlockActionBar = this.getSupportActionBar();
        // hide home badge
        sherlockActionBar.setDisplayShowHomeEnabled(false);
        // Up arrow, logo and title are all turned off, leaving the bar to the list-navigation
        // dropdown set below.
        sherlockActionBar.setDisplayHomeAsUpEnabled(false);
        sherlockActionBar.setDisplayUseLogoEnabled(false);
        sherlockActionBar.setDisplayShowTitleEnabled(false);
        // use list navigation
        sherlockActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // The receiver is handed this activity; IntentFilter.create builds a filter matching
        // broadcasts with the CLEAR_ALL_ACTIVITIES action and the second string as their MIME data
        // type.
        mCloseActivityReceiver = new CloseActivityEventReceiver(this);
        registerReceiver(mCloseActivityReceiver,
                IntentFilter.create("CLEAR_ALL_ACTIVITIES", "content://CLEAR_ALL_ACTIVITIES"));
        // Only the first onCreate reaches the lookup; the key comes from getEnvProperty, while the
        // tracker ids below use getProperty.
        if (flurryApiKey == null){
            flurryApiKey = ((AppManager) getApplication()).getAppProperties()
                .getEnvProperty("tracking.flurry.account");
        }

        // Each new activity object starts with a null tracker field, so every fresh instance
        // reaches MobileAppTracker.init here.
        initHasOfferTracking();
    }

    /**
     * Purpose: onDestroy() is a destructor for the class, and it is invoked by framework prior to
     * the Activity being destroyed. An Android Activity can be destroyed either because it is
     * finishing (i.e. call finish()) or because the system is temporarily destroying the Activity
     * to save space.
     */
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the close broadcast from reaching an activity
        // that is being torn down.
        unregisterReceiver(mCloseActivityReceiver);
        super.onDestroy();
    }

    /**
     * show/hide action bar
     * 
     * @param show
     */
    protected void showActionBar(boolean show) {
        // Only visibility changes; the navigation mode and display flags set in onCreate stay in
        // place.
        ActionBar sherlockActionBar = this.getSupportActionBar();
        if (show)
            sherlockActionBar.show();
        else
            sherlockActionBar.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing 0 for both animations suppresses the transition when this activity comes back to
        // the front.
        overridePendingTransition(0, 0);

        // tracking
        this.trackOmnitureEvent();
        // Tracking runs on every resume, so returning to the screen logs the event again; onStart
        // has already opened the Flurry session by this point.
        trackFlurryEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop; the key is the static value loaded in onCreate,
        // which always runs before onStart.
        FlurryAgent.onStartSession(this, flurryApiKey);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the zero-resource override applies to the transition started by
        // finishing this activity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    /**
     * Cool thing about this method: it does not take a reference to target Activity so it does not
     * tie an activity and its child activity.
     */
    public void initActivity(Activity activityToClose, Class<?> activityToStart) {
        // Delegates to onInitWithActivity, which asks AppManager to close all activities before
        // starting the target.
        onInitWithActivity(activityToClose, activityToStart);
    }

    /**
     * The class is resolved by its fully qualified name at run time; an unknown name is only
     * logged and nothing is started.
     */
    public void initActivity(Activity activityToClose, String activityName) {
        try {
            // constructs an explicit intend
            Intent intent = new Intent(getApplication(), Class.forName(activityName));
            // add flags
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // REORDER_TO_FRONT brings an existing instance of the target forward instead of
            // creating another, when one is already in the task.
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e("BaseActivity", "Failed to launch new activity.", e);
        }
    }

    public void pushActivity(Activity activity) {
        // Only the class of the given activity is used, so a new instance is started rather than
        // the passed object being shown.
        Intent intent = new Intent(this.getApplication(), activity.getClass());
        startActivity(intent);
    }

    public void pushActivity(String activityClassName) {
        try {
            // constructs an explicit intend
            Intent intent = new Intent(getApplication(), Class.forName(activityClassName));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e("BaseActivity", "Failed to launch new activity.", e);
        }
    }

    public void popActivity() {
        // Finishing returns the user to whatever activity sits below this one in the task.
        finish();
    }

    /**
     * The inflated layout is added as an extra full-window content view before the fragment is
     * added into the container id inside it; the layout must be attached first so the container
     * exists when the transaction runs.
     */
    public void initWithFragment(Activity activity, Fragment fragmet, int layout, int container) {
        LayoutInflater inflater = activity.getLayoutInflater();
        getWindow().addContentView(inflater.inflate(layout, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag is the class's toString, for example "class a.b.Foo", so a findFragmentByTag
        // lookup must use that exact form.
        fragmentTransaction.add(container, fragmet, fragmet.getClass().toString());
        // Putting the add on the back stack lets Back remove the fragment before leaving the
        // activity.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onPushAvtivity(Activity activity) {
        Intent myIntent = new Intent(getApplication(), activity.getClass());
        startActivity(myIntent);
    }

    @Override
    public void onInitWithActivity(Activity activityToClose, Class<?> activityToStart) {
        // The AppManager is taken from the activity to close, and closeAllActivities runs before
        // the new activity is started from this one.
        AppManager appManager = (AppManager) activityToClose.getApplication();
        appManager.closeAllActivities();
        Intent intent = new Intent(this.getApplication(), activityToStart);
        startActivity(intent);
    }

    public void initDefaultBrowserWithUrl(String url) {
        // Uri.parse does not validate the string; if no installed app handles the view intent,
        // startActivity throws ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * show/ hide key board
     * 
     * @param show
     */
    private void toggleKeyboard(boolean show) {
        // STATE_VISIBLE and STATE_HIDDEN apply when the window is reached by forward navigation,
        // unlike the ALWAYS_ variants that BaseFragment uses.
        if (show)
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        else
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /*
     * show keyboard
     */
    public void showKeyboard() {
        toggleKeyboard(true);
    }

    public void hideKeyboard() {
        toggleKeyboard(false);
    }

    /************************************ TRACKING ********************************************/
    /**
     * first method need to override it
     * 
     * @return
     */
    public String getTrackingEventId() {
        // Null by default, so neither tracker sends anything until a subclass returns a value.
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

    /**
     * Omniture needs both values non-empty: id "home" with a null group sends nothing here, while
     * trackFlurryEvent still logs "home".
     */
    public void trackOmnitureEvent(){
        String eventId = this.getTrackingEventId();
        String eventGroup = this.getTrackingEventGroup();
        if (TextUtils.isEmpty(eventId) == false && TextUtils.isEmpty(eventGroup) == false) {
            // Unlike the fragment versions, this call has no try block, so an exception from
            // omnitureTracking propagates out of onResume.
            AppManager app = (AppManager) getApplication();
            app.omnitureTracking(eventGroup, eventId);
        }
    }
    /**
     * Flurry tracking
     * 
     * @return
     */
    public void trackFlurryEvent() {
        String eventId = this.getTrackingEventId();
        if (TextUtils.isEmpty(eventId) == false) {
            try {
                // Any exception from Flurry is logged and swallowed so tracking cannot break
                // onResume.
                FlurryAgent.logEvent(eventId);
            } catch (Exception e) {
                Log.e(BaseActivity.class.getSimpleName(), "Flurry tracking filed", e);
            }
        }
    }

    public void restartActivity() {
        // The launching intent is captured before finish so the same component and extras are
        // started again as a new instance.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Initialize the HasOffer tracking session
     */
    private void initHasOfferTracking() {
        // mobileAppTracker is a per-instance field that starts null, so this returns early only
        // when the same object runs the method a second time.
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
        // init configures the library-wide tracker from the two property values; getInstance then
        // returns it for the setters below.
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
                    // These setters run on the background thread once the lookup returns, so the
                    // tracker can receive the id after onCreate has already finished.
                    mobileAppTracker.setGoogleAdvertisingId(adInfo.getId());
                    mobileAppTracker.setLimitAdTrackingEnabled(adInfo.isLimitAdTrackingEnabled());
                } catch (IOException ioe) {
                    // An I/O failure is logged only at debug level, while an absent or repairable
                    // Play services install is logged as an error; other exceptions are not caught
                    // here.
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

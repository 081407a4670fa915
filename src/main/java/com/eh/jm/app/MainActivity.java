/*
 * Launch screen that prepares the app and then routes the user. onCreate starts launchTask, which
 * sets up tracking, the user database and Yozio on a background thread; if the database step
 * fails, the screen shows a toast and finishes. On success the chain runs getActivePromoCode, then
 * an asynchronous restore of purchased items, whose listener calls displayNextScreen. That method
 * sends a logged-in user through a settings sync to FitnessPlannerActivity and anyone else to
 * WelcomeActivity. The isBackPressed flag is shared between onBackPressed and the restore
 * listener, so leaving the screen stops the pending navigation.
 */
package com.eh.jm.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.eh.android.utils.logger.Logger;
import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.jm.iap.IapFacade;
import com.eh.jm.registration.RegistrationFacade;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.promotions.allpromomotions.AllPromoCodesResponse;
import com.eh.shared.appmanager.promotions.allpromomotions.AllPromoCodesServiceListener;
import com.eh.shared.appmanager.promotions.allpromomotions.AllPromoCodesServiceTask;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;
import com.eh.shared.tracking.flurry.FlurryHelper;
import com.prilaria.android.billing.google.IabHelper;
import com.prilaria.android.billing.google.IabResult;
import com.prilaria.android.billing.google.Inventory;
import com.yozio.android.Yozio;

/**
 * 'Getting started' screen.
 * Performs user checking and opens the next screen.
 */
public class MainActivity extends JMActivity implements OnUserSettingsSyncListener {

    /**
     * class tag.
     */
    public static final String LOGTAG = MainActivity.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(LOGTAG);
    
    /**
     * Set by onBackPressed and read by the restore listener; it stays false until the user presses
     * back.
     */
    private boolean isBackPressed;
    /**
     * Created in onCreate and disposed in onDestroy.
     */
    private IapFacade inAppPurchasesFacade = null;
    
    /**
     * Restore inventory listener
     */
    private final IabHelper.QueryInventoryFinishedListener restoreInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// The restore result itself is ignored; this callback only decides whether to
			// navigate, and it skips navigation once back was pressed.
			if (!isBackPressed) {
			    displayNextScreen();
			}
		}

    };	
    
    /**
     * Launch info fetch task.
     */
    private AsyncTask<Void, Integer, Boolean> launchTask = new AsyncTask<Void, Integer, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
        	//Initialize tracking services
        	
        	JMApplication app = (JMApplication) getApplication();       	
        	// Tracking starts first on this background thread; its failures are logged inside
        	// initTrackingServices and never stop the launch.
        	app.initTrackingServices(app);
        	
            try {
                // Catches Error rather than Exception, so an error while creating or upgrading the
                // database closes the adapter and returns false. onPostExecute turns that false
                // into a toast and finish().
                UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(MainActivity.this));
            } catch (Error e) {
            	Log.w(LOGTAG, "Error while create/upgrade database:", e);
            	DBAdapter.closeDBAdapter();
            	return false;
            }
            
	        //Initialize Yozio tracking
	        try {
	        	// A Yozio failure is only logged, and the task still returns true.
	        	Yozio.configure(MainActivity.this,
	        	        "YOUR_YOZIO_APP_KEY",
	        	        "YOUR_YOZIO_SECRET_KEY");
	        } catch (Exception e) {
	            Log.e(LOGTAG, "Yozio tracking failed.", e);
	        }        	
            
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground returns.
            if (result) {
            	//Send data to MAT
            	LOG.d("onPostExecute(): HasOffer trackSession() mobileAppTracker - " + mobileAppTracker);
                // mobileAppTracker is inherited and may be null, in which case session tracking is
                // skipped; the existing-user flag is the inverse of AppManager.IS_FRESH_INSTALL.
                if (mobileAppTracker != null) {
                	mobileAppTracker.setExistingUser(!AppManager.IS_FRESH_INSTALL);
                	mobileAppTracker.trackSession();
                }
                //get promo code
                getActivePromoCode();
            } else {
            	Toast.makeText(MainActivity.this, R.string.fail_to_create_database, Toast.LENGTH_SHORT).show();
            	finish();
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        this.showActionBar(false);
        // Created before the launch task starts, because the chain that task begins ends in a
        // purchase restore through this facade.
        this.inAppPurchasesFacade = new IapFacade(this);
                
        // handleIntent runs right after the task is started, so widget tracking does not wait for
        // the background work.
        execureLaunchTask();
        handleIntent(getIntent());
    }
    
    @Override
    protected void onDestroy() {
        if (inAppPurchasesFacade != null) {
            this.inAppPurchasesFacade.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onUserSettingsSyncFinished(SyncUserSettingsResponse response, boolean settingsWereUpdated) {
        	
    	// Reached both from the asynchronous sync in displayNextScreen and from the local
    	// AsyncTask there; the response and the flag are not used.
    	initActivity(MainActivity.this, FitnessPlannerActivity.class);//First entry point to the app after app icon has been clicked
    	
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // The flag is set before super.onBackPressed, so a restore callback that arrives later
        // does not open another screen.
        isBackPressed = true;
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    private void execureLaunchTask() {
        // From Honeycomb on, plain execute() runs tasks one at a time on a single serial thread;
        // the thread pool lets the launch work run without waiting behind other AsyncTasks. An
        // AsyncTask instance executes only once, and launchTask is created with each activity
        // instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            launchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            launchTask.execute();
        }
    }
    
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // TextUtils.equals accepts a null action, so an intent without an action is simply not
            // tracked.
            final boolean startedFromWidget = (TextUtils.equals(action, "com.eh.jm.appwidget.ACTION_NOT_REGISTERED_CLICK"));
			if (startedFromWidget) {
			    // track that the app was opened using the widget
			    FlurryHelper.WidgetEventTracker.trackAppWidgetEvent(false);
			}
        }
    }    
	
	/**
	 * Perform service call to receive 'active' and 'owned' items "known" by Google
	 */
	private void getActiveBillingProducts (){
    	        
        // Asynchronous; completion goes to restoreInventoryListener, which decides whether to
        // navigate.
        inAppPurchasesFacade.restorePurchasedItemsAsynk(restoreInventoryListener, false);

	}
	
	/**
	 * Check current promo and query for any others.
	 * Call getActiveBillingProducts() afterwards.
	 */
	private void getActivePromoCode (){
		
		// The promo fetch runs only with a network connection, for a user who is not logged in or
		// not subscribed. On every path getActiveBillingProducts runs next, either directly or
		// after the promo task finishes, and the promo response is never inspected.
		if ((!UserManager.isLoggedIn() || !UserManager.isSubscribed()) 
		        && NetworkUtils.hasNetworkConnection(MainActivity.this)) {
	        //the user is not subscribed, so we make sure we check for any current promotion
	        new AllPromoCodesServiceTask(MainActivity.this, new AllPromoCodesServiceListener() {
	            @Override
	            public void onFinished(AllPromoCodesResponse response) {
	                getActiveBillingProducts();
	            }
	        }).execute();
		} 
		else {
			getActiveBillingProducts(); 
		}
	}
	
	private void displayNextScreen() {
		if (UserManager.isLoggedIn() ) {// Check if someone is already logged in

			// The user is logged in but the local record is missing. The user is rebuilt from
			// preference values with syncStatusId 0. With a network connection it is synced, and
			// the sync callback opens FitnessPlannerActivity; offline, that screen opens directly.
			if (!UserManager.userExists()) {
				Log.i(LOGTAG,"restoring user settings from sync");
				UserSettingFacade uFacade = new UserSettingFacade();
				User u = UserManager.getUser();
				u.sUserId = UserManager.getPreferencesUserId(); 
				u.mUserId = UserManager.getPreferenceMUserId();
				u.email = UserManager.getPreferencesEmail(); 
				u.syncStatusId = 0; // flag to assume sync did not occur
				if (NetworkUtils.hasNetworkConnection(this)) {
					uFacade.syncUserSettings(u, this, true,
							MainActivity.this);
				} else {
					initActivity(MainActivity.this, FitnessPlannerActivity.class);//First entry point to the app after app icon has been clicked
				}
			} 
			else {			
				// If loading the stored user leaves getUser() null, the method returns and the
				// screen stays as it is.
				UserManager.load(UserManager.getPreferencesUserId());
				if (UserManager.getUser() == null) {
					return;
				}

				//Successor of the Login screen performs the heavy tasks needed
	        	//So, add this similar functionality here in order to sync with server, and/or any other important checks.

	        	new AsyncTask<Void, Void, Void>() {
	            // Stays null if showing the dialog throws, so onPostExecute then skips dismiss.
	            private ProgressDialog progressDialog;

	            @Override
	            protected void onPreExecute() {
	                try {
	                    progressDialog = ProgressDialog.show(MainActivity.this, "Syncing...", "This may take a moment", false);
	                } catch (Exception e) {
	                }
	            }

	            @Override
	            protected Void doInBackground(Void... params) {
	                // On the background thread, the receipt update, the settings sync and the
	                // account-status sync are called in this order.
	                RegistrationFacade facade = new RegistrationFacade(MainActivity.this.getApplicationContext());
	                facade.updateSubscriptionReceipt(MainActivity.this);	            	
	                
	                UserSettingFacade uFacade = new UserSettingFacade();
	                
					uFacade.syncUserSettingsNotAsynk(UserManager.getUser(),
							MainActivity.this, true, null);
					
					//fetch users account status
					UserSettingFacade.syncAccountStatusNotAsynk(MainActivity.this);					
	                
	                return null;
	            }

	            @Override
	            protected void onPostExecute(Void result) {
	                if (progressDialog != null) {
	                    try {
	                        progressDialog.dismiss();
	                    } catch (Exception e) {
	                    }
	                }
	                // Navigates only if the task was not cancelled; passing null and true reuses
	                // the same route as the asynchronous sync.
	                if (!isCancelled()) {
	                	onUserSettingsSyncFinished(null, true);
	                }
	            }
	        	}.execute();
				
			}
		} 
		else {
			// redirect user to Welcome activity (where registration/login process can be started)
			this.finish();
			// This activity is finished before the welcome screen starts without a transition
			// animation, so it is no longer in the back stack.
			Intent welcome = new Intent(getApplication(), WelcomeActivity.class);
			welcome.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(welcome);
		}
	}

}

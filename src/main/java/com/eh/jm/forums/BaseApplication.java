/*
 * Holds process-wide state for the forums module as a singleton. The first instance constructed
 * becomes instance, creates the database and settings, and reflectively builds the control center
 * from a fixed class name. Static helpers track the current tab activity and resolve drawables
 * from asset PNGs or drawable resources. A pause posts a runnable that marks the app as in the
 * background after five seconds; a resume cancels it and, if it already ran, notifies the control
 * center. As a login-task listener, it decides from the response whether to schedule a delayed
 * newsletter check.
 */
package com.eh.jm.forums;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import com.eh.shared.appmanager.user.UserManager;

public class BaseApplication implements ForumsLoginTask.Listener 
{
	protected static Activity currentTabSubActivity;
	protected static Activity currentTabActivity;
	protected static String currentTabPname;

	public static final String OMNITURE_SERVER = "metrics.tracking.example";

	public static final String LOGTAG = "EDH::BaseApplication";
	public static final String ADMOB_ANALYTICS_ID = "YOUR_ADMOB_ANALYTICS_ID";
	public static final String ADMOB_ANALYTICS_APP_LAUNCH = "applaunch";
	public static final BaseApplicationEnvironment APPLICATION_ENVIRONMENT = BaseApplicationEnvironment.Release;
	private static final boolean APPMEASUREMENT_LOGGING = false;
	
	public static boolean topicsSelected = true;

	private ApplicationControlCenter mApplicationControlCenter = null;
	/**
	 * Set only by the first constructor call; instances built afterwards keep database, settings
	 * and control center null.
	 */
	private static BaseApplication instance = null;
	private int horizontalScrollX;
	private SbdDatabase sbdDatabase;
	public Context applicationContext;
	private SbdSettings sbdSettings;
	private String aboutModulePName;
	/**
	 * getDensity returns this value, which stays 1.0 because nothing in this class assigns it.
	 */
	private float mDensity = 1.0f;
	private int mListHighlightColor = -1;
	
	public BaseApplication(Context context) {
		// Set the Application Control Center
		final String applicationControllerClass = "com.eh.jm.forums.MCCApplicationControlCenter";
		
		this.applicationContext = context;
		if (instance == null) {
			BaseApplication.instance = this;
			sbdDatabase = new SbdDatabase(context);
			initialize();
			if (applicationControllerClass != null && applicationControllerClass.length() > 0) {
				try {
					// Any failure while loading, casting or initializing leaves the control center
					// null, so callers of getApplicationControlCenter must handle null, as
					// applicationReturnedFromBackground does.
					mApplicationControlCenter = (ApplicationControlCenter) Class.forName(applicationControllerClass).newInstance();
					mApplicationControlCenter.initialize(context);
				} catch (Exception e) {
					mApplicationControlCenter = null;
					Log.e(LOGTAG, "Failed to instantiate Application Control Center. Check the key \"application_control_center_class\" in res/values/strings", e);
				}
			} else {
				Log.w(LOGTAG, "No Application Control Center. Check the key \"application_control_center_class\" in res/values/strings");
			}
		}
	}

	/**
	 * Settings are created only while they are null, so repeated calls, such as those from
	 * ApplicationControlCenter.getSettings, do nothing.
	 */
	public void initialize() {
		if (sbdSettings == null) {
			// Initialize the base module
			initializeSettings();
		}
	}

	private void initializeSettings() {
		assert sbdSettings == null;
		this.sbdSettings = new SbdSettings(applicationContext);
		sbdSettings.initialize();
	}
	
	public SbdDatabase getSbdDatabase() {
		return sbdDatabase;
	}

	public SbdSettings getSbdSettings() {
		assert sbdSettings != null;
		return sbdSettings;
	}

	/**
	 * Registering a different pname finishes the previous tab activity and its stored
	 * sub-activity. Registering the same pname again finishes nothing and only replaces the stored
	 * activity.
	 */
	public static void setCurrentActivity(Activity act, String pname) {
		// Destroy all other tab subactivities and activities
		if (BaseApplication.currentTabPname != null && currentTabActivity != null) {
			if (BaseApplication.currentTabPname.compareTo(pname) != 0) {// Tab switching
				currentTabActivity.finish();
				if (currentTabSubActivity != null) {
					currentTabSubActivity.finish();
				}
			}
		}
		BaseApplication.currentTabPname = pname;
		BaseApplication.currentTabActivity = act;
	}

	public static void setCurrentSubActivity(Activity subActivity) {
		BaseApplication.currentTabSubActivity = subActivity;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public int getHorizontalScrollX() {
		return horizontalScrollX;
	}

	public void setHorizontalScrollX(int x) {
		this.horizontalScrollX = x;
	}

	public void initOmniture() {
	
	}

	public void setAboutModulePname(String pname) {
		this.aboutModulePName = pname;
	}

	public String getAboutModulePname() {
		return aboutModulePName;
	}

	/**
	 * Looks for a PNG in assets first, adding ".png" when the name lacks it, then falls back to a
	 * drawable resource with the extension stripped: "logo" loads the asset "logo.png" or else the
	 * resource "logo". A null name, or no match in either place, returns null.
	 */
	public static Drawable getDrawableFromResourceName(String resurceName, Context context) {
		Drawable drawable = null;
		if (resurceName != null) {
			String assetContentName = resurceName;
			boolean isPng = assetContentName.toLowerCase().endsWith(".png");
			if (!isPng) {
				assetContentName = String.format("%s.png", assetContentName);
			}
			Bitmap assetContentImage = SbdActivityHelper.getAssetContentBitmap(context, assetContentName);
			if (assetContentImage != null) {
				drawable = new BitmapDrawable(getInstance().applicationContext.getResources(), assetContentImage);
			} else {
				String resourceName = isPng ? resurceName.substring(0, resurceName.length() - 4) : resurceName;
				int resId = getResourceFromDrawableName(resourceName, context);
				if (resId != 0) {
					drawable = context.getResources().getDrawable(resId);
				}
			}
		}
		return drawable;
	}
	
	/**
	 * Returns true only when a drawable was found and applied. With setWidhtHeight, the button is
	 * sized to the drawable's intrinsic size, and layout params are created if the button had
	 * none.
	 */
	public static boolean setButtonBackgroundDrawable(Context context, Button button, String resurceName, boolean setWidhtHeight) {
		boolean res = false;
		Drawable drawable = getDrawableFromResourceName(resurceName, context);
		if (drawable != null) {
			button.setBackgroundDrawable(drawable);
			if (setWidhtHeight) {
				ViewGroup.LayoutParams params = button.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(0, 0);
				}
				params.width = drawable.getIntrinsicWidth();
				params.height = drawable.getIntrinsicHeight();
			
				button.setLayoutParams(params);
			}
			res = true;
		}
		return res;
	}

	public static float getDensity() {
		BaseApplication baseApp = BaseApplication.getInstance();
		return baseApp.mDensity;
	}

	public static int getResourceFromDrawableName(String resName, Context context) {
		// A null name returns the platform ic_delete id. Otherwise the text before the first dot
		// is looked up, so "icon.png" becomes "icon", and getIdentifier returns 0 when no drawable
		// has that name.
		int resId = android.R.drawable.ic_delete;
		if (resName == null) {
			Log.e(LOGTAG,"getResourceFromDrawableName() ASSERT! Resource not found!");				
		} else { 
			String [] split = resName.split("\\." );
			String onlyResourceName = (split.length > 0) ? split[0] : resName;
			
			resId = context.getResources().getIdentifier(onlyResourceName, "drawable", context.getPackageName());			
		}
		return resId;
	}

 	@Override
	public void setResponse(ForumsLoginTask.Response response) {
 		// A null response counts as needing the check; otherwise the check is needed when the
 		// response is an error or its raw text does not contain ">0</string>".
 		boolean needCheckPost = true;
 		if (response != null) {
 			needCheckPost = response.error || !response.rawResponse.contains(">0</string>");
 		}
 		
 		if (needCheckPost) {
 			try {
 				// The thread waits 60 seconds, then runs checkNeedsNewsLetterPost while holding
 				// the application property set's lock, so it cannot overlap other blocks
 				// synchronized on that object. Any exception, including an interrupt during the
 				// sleep, is swallowed.
 				Thread postCheckThread = new Thread() {
 					@Override
 					public void run() {
 						try {
 							Thread.sleep(60000);
 							synchronized (BaseApplication.getInstance().getSbdSettings().getApplicationPrefSet()) {
 								checkNeedsNewsLetterPost();
 							}
 							
 						} catch (Exception e) {
 						}
 					}
 				};
 				postCheckThread.start();
 			} catch (Exception e) {
 			}
 		} else {
 			synchronized (BaseApplication.getInstance().getSbdSettings().getApplicationPrefSet()) {
 				Log.i(LOGTAG, "SENT NEWSLETTER");
			}
 		}
 		
 	}
	
	public void checkNeedsNewsLetterPost() {
		
	}

	public ApplicationControlCenter getApplicationControlCenter() {
		return mApplicationControlCenter;
	}

	public boolean isUserRegistered() {
		return UserManager.isLoggedIn();
	}
	
	public int getListHighlightColor() {
		// -1 marks the color as not yet computed; the opaque color is built on the first call and
		// cached.
		if (mListHighlightColor == -1) {
			mListHighlightColor = Color.argb(255, 122, 175, 255);
		}
		return mListHighlightColor;
	}
	
	private static final int ACTIVITY_BACKGROUND_TIMEOUT = 5000; // 5 seconds
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs BaseApplication,
	 * so that thread must have one.
	 */
	private Handler mActivityResumeHandler = new Handler();
	private boolean mApplicationInBackground = false;
	private Runnable mActivityInBackgroundRunnable = new Runnable() {
		
		@Override
		public void run() {
			Log.v(LOGTAG, "Application in background");
			mApplicationInBackground = true;
		}
	};
	
	public void activityPaused() {
		// Each pause schedules the background marker ACTIVITY_BACKGROUND_TIMEOUT ms later; a
		// resume within 5 s removes every pending copy, so moving between activities does not
		// count as leaving the app.
		mActivityResumeHandler.postDelayed(mActivityInBackgroundRunnable, ACTIVITY_BACKGROUND_TIMEOUT);
	}
	
	public void activityResumed() {
		mActivityResumeHandler.removeCallbacks(mActivityInBackgroundRunnable);
		// True only if the runnable ran, meaning no resume came within 5 s of a pause.
		if (mApplicationInBackground) {
			applicationReturnedFromBackground();
			mApplicationInBackground = false;
		}
	}
		
	public void applicationReturnedFromBackground() {
		Log.v(LOGTAG, "Application returned from background");
		ApplicationControlCenter controlCenter = getApplicationControlCenter();
		if (controlCenter != null) {
			controlCenter.applicationReturnedFromBackground();
		}
	}
}

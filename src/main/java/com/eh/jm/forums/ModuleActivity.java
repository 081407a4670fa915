/*
 * Abstract base for module screens. onCreate takes the module name from the intent, builds an
 * SbdActivityHelper and resolves pref sets from SbdSettings, loading the app first if the settings
 * are null; then it inflates the layout and sets up the title bar. The static title helpers (text,
 * gradient, right-side button or view) are shared with ModuleListActivity, which delegates to
 * them. The back key and onBackPressed both go through the abstract handleBackButton. onResume and
 * onStop attach and detach this activity as the action bar's list-navigation listener.
 */
package com.eh.jm.forums;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.base.SherlockActionBarHelper;

public abstract class ModuleActivity extends L4AdActivity implements
		ActivityModuleHost {

	private static final String LOGTAG = "EDH::BaseApplication::ModuleActivity";

	private String modulePrefSetName;
	private EHPropertiesList modulePrefSet;
	private EHPropertiesList activityPrefSet;
	private String activityPrefSetName;
	private SbdActivityHelper helper;
	private boolean mHasTitleBar = false;

	/**
	 * The name must be stored before delegating, because the three-argument onCreate uses it for
	 * the module pref set lookups.
	 */
	protected void onCreate(Bundle savedInstanceState, Intent intent,
			int contentViewLayoutId, String activitySettingNameKey) {
		modulePrefSetName = getModulePrefSetName(intent);

		Log.v(LOGTAG,
				String.format("activity modulePrefSetName: %s",
						modulePrefSetName));

		onCreate(savedInstanceState, contentViewLayoutId, activitySettingNameKey);
	}

	public String getModulePrefSetName(Intent intent) {
		// Yields null when the "module_pname" extra is absent.
		String modulePrefSetName = intent.getStringExtra("module_pname");

		return modulePrefSetName;
	}

	public void onStop() {
		super.onStop();
		
		// Only when the superclass flag isUserLeaveHint is false does this keep the navigation
		// adapter but drop this activity as its listener.
		if (!super.isUserLeaveHint) {
			getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseApplication.getInstance().activityResumed();

		// Rebinds this activity as listener on each resume; getMenuIndex returns -1 when no
		// "Community" entry exists, in which case the selection is left alone.
		getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), this);

		int communityIndex = SherlockActionBarHelper.getMenuIndex(this, "Community");
		if (communityIndex != -1) {
			getSupportActionBar().setSelectedNavigationItem(communityIndex);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		BaseApplication.getInstance().activityPaused();
	}

	protected void onCreate(Bundle savedInstanceState, int contentViewLayoutId,
			String activitySettingNameKey) {

		// The helper is created before super.onCreate; getWindowTitleBackgroundDrawable yields a
		// gradient only once it is non-null.
		helper = new SbdActivityHelper(this);

		super.onCreate(savedInstanceState);

		if (getSbdSettings() == null) {
			BaseApplication.getInstance().initialize();
		}

		// With modules enabled, both pref sets come from the module named by modulePrefSetName;
		// otherwise only activityPrefSet is filled and modulePrefSet stays null.
		if (isModuleEnabled()) {
			modulePrefSet = getSbdSettings().getModulePrefSet(
					modulePrefSetName);
			activityPrefSet = getSbdSettings().getModulePrefSet(
					modulePrefSetName, activitySettingNameKey);
		} else {
			activityPrefSet = getSbdSettings().getPrefSetForNonModule(
					activitySettingNameKey);
		}
		// Both branches must return a non-null set, or this dereference throws.
		activityPrefSetName = activityPrefSet.getName();

		int orientation = getResources().getConfiguration().orientation;
		// The layout has to be inflated before configureWindowTitle, which looks up
		// R.id.window_title.
		setContentView(contentViewLayoutId);
		configureWindowTitle();
		
	}

	public void setContentView(int contentViewLayoutId) {
		super.setContentView(contentViewLayoutId);

		if (!BaseApplication.getInstance().getApplicationControlCenter().isTitleBelowHeaderEnabled())
		{
			View old = findViewById(R.id.old_title_row);
			
			if(old != null)
				old.setVisibility(View.GONE);
		}
	}
	
	// This defaults to enabled and requires no additional setup.
	// override this method to provide custom back button
	public void onBackPressed() {
		 // handleBackButton returns true when it consumed the press; only otherwise does the
		 // default back behaviour run.
		 if (!handleBackButton()) {
			 super.onBackPressed();
		 }
	}

	// ABSTRACT
	public abstract boolean handleBackButton();

	// ~ "Module" Helper Methods
	// ---------------------------------------------------------------------
	public static BaseApplication getSbdApp() {
		return SbdActivityHelper.getSbdApp();
	}

	public static SbdSettings getSbdSettings() {
		return SbdActivityHelper.getSbdSettings();
	}

	public String getModulePrefSetName() {
		return modulePrefSetName;
	}

	/**
	 * Sets the module pref set name
	 * 
	 * WARNING: Be sure to call this method before calling any of the
	 * configureButton methods
	 * 
	 * @param modulePrefSetName
	 */
	public void setModulePrefSetName(String modulePrefSetName) {
		this.modulePrefSetName = modulePrefSetName;
	}

	public EHPropertiesList getModulePrefSet() {
		return modulePrefSet;
	}

	public EHPropertiesList getActivityPrefSet() {
		return activityPrefSet;
	}

	public SbdActivityHelper getHelper() {
		return helper;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one; the activity finishes 500 ms later.
	 */
	public static void delayedFinish(final Activity activity) {
		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		}, 500);
	}

	/**
	 * Nothing happens when the view is missing or the listener is null; the button is never hidden
	 * here.
	 */
	public void setBackButton(int res, View.OnClickListener l) {
		ImageView b = (ImageView) findViewById(R.id.navigation_back_button);
		if (b != null) {
			if (l != null) {
				b.setVisibility(View.VISIBLE);
				b.setImageResource(res);
				b.setOnClickListener(l);
			}
		}
	}
	
	public void setBackButton(Drawable d, View.OnClickListener l) {
		ImageView b = (ImageView) findViewById(R.id.navigation_back_button);
		if (b != null) {
			if (l != null) {
				b.setVisibility(View.VISIBLE);
				b.setImageDrawable(d);
				b.setOnClickListener(l);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;

		// The back key is always reported as consumed. When it is not handled, the activity
		// finishes directly, bypassing onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!handleBackButton()) {
				finishWithoutTransition();
			}

			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;

	}

	public void finishWithoutTransition() {
		finish();
	}

	/**
	 * Returns false when there is no ConnectivityManager or no active network; a connection still
	 * being set up counts as online.
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnectedOrConnecting();
			}
		}
		return false;
	}

	public boolean isOnline() {
		return isOnline(this);
	}
	
	/**
	 * Should be overridden by derived classes to give a descriptive title for the activity.  
	 */
	public void configureWindowTitle()
	{
		configureWindowTitle(this);
	}
	
	public void setHasTitleBar(boolean hasTitleBar)
	{
		mHasTitleBar = hasTitleBar;
	}

	public boolean hasTitleBar()
	{
		return mHasTitleBar;
	}

	/**
	 * A non-empty title is written into the title bar, marks the host as having a title bar and
	 * applies the gradient. A null or empty title hides R.id.window_title. Activities that are
	 * neither ModuleActivity nor ModuleListActivity always get a null title, so their bar is
	 * hidden.
	 */
	public static void configureWindowTitle(Activity activity)
	{
		if (activity != null) 
		{
			String title = null;
			ActivityModuleHost abh = null;
			
			if (activity instanceof ActivityModuleHost) {
				abh = (ActivityModuleHost) activity;
			}
			if (activity instanceof ModuleActivity) {
				title = ((ModuleActivity) activity).getWindowTitleText();
			} else if (activity instanceof ModuleListActivity) {
				title = ((ModuleListActivity) activity).getWindowTitleText();
			} 
	
			if ((title != null) && (title.length() != 0)) 
			{
				if (abh != null) 
				{
					View windowTitle = activity.findViewById(R.id.window_title);
					if(windowTitle != null)
					{
						TextView t = (TextView) windowTitle.findViewById(R.id.window_title_text);
						if (t != null) 
						{
							t.setText(title);
						}
						
						// hasTitleBar becomes true only here, once the window_title view exists;
						// configureWindowTitleRightView refuses to add views until then.
						abh.setHasTitleBar(true);
		
						ImageView background = (ImageView) windowTitle.findViewById(R.id.window_title_bg_image);

						if(background != null)
						{
							Drawable backgroundDrawable = getWindowTitleBackgroundDrawable(activity);

							if (backgroundDrawable != null)
							{
								background.setBackgroundDrawable(backgroundDrawable);
							}
						}
					}
				}
			} 
			else
			{
				// NOTE: turn off the window title bar
				View windowTitle = activity.findViewById(R.id.window_title);
				if(windowTitle != null)
				{
					windowTitle.setVisibility(View.GONE);
				}
			}
		} 
	}
	
	/**
	 * This pulls the gradient that is used for the window header
	 * This can also be overridden to get custom backgrounds
	 * 
	 * @return the header gradient, or null if no helper is available
	 */
	public Drawable getWindowTitleBackgroundDrawable()
	{
		return getWindowTitleBackgroundDrawable(this);
	}
	
	public static Drawable getWindowTitleBackgroundDrawable(Activity activity)
	{
		GradientDrawable g = null;
		
		if (activity != null)
		{
			SbdActivityHelper h = null;
			
			if (activity instanceof ModuleActivity) {
				h = ((ModuleActivity) activity).getHelper();
			} 
			else if (activity instanceof ModuleListActivity) {
				h = ((ModuleListActivity) activity).getHelper();
			} 
			
			if (h != null)
			{
				// Each color is read from the helper by key, and the literal is used when the key
				// is missing. With BOTTOM_TOP orientation, colors[0] is drawn at the bottom edge
				// and colors[2] at the top.
				int topColor = h.getIntFromColorString("header_bg_start_color", -5189048);
				int middleTopColor = h.getIntFromColorString("header_bg_middle_color", -7098308);
				int bottomColor = h.getIntFromColorString("header_bg_end_color", -5649850);
				int colors[] = new int[3];
				colors[0] = topColor;
				colors[1] = middleTopColor;
				colors[2] = bottomColor;		
				g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
			}
		}
		
		return g;
	}
	
	public String getWindowTitleText()
	{
		EHPropertiesList prefSet = getActivityPrefSet();
		// Tries "title", then "channel", then "". For example, no "title" and channel "News" gives
		// "News", and neither key gives "", which hides the bar.
		String title = prefSet.getString("title", prefSet.getString("channel", ""));
		
		return title;
	}	
	
	public void configureWindowTitleButton(String text, View.OnClickListener onClickListener) 
	{
		configureWindowTitleButton(this, text, onClickListener);
	}
	
	public static void configureWindowTitleButton(Activity activity,String text, View.OnClickListener onClickListener)
	{
		// Each call adds another Button aligned to the right edge, so repeated calls stack
		// buttons. The button area is assumed to exist whenever window_title does.
		View windowTitle = activity.findViewById(R.id.window_title);
		
		if(windowTitle != null)
		{
			RelativeLayout buttonArea = (RelativeLayout)activity.findViewById(R.id.window_title_button_area);
			
			Button b = new Button(activity);
			b.setText(text);
			b.setOnClickListener(onClickListener);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			b.setLayoutParams(params);
			
			buttonArea.addView(b);
		}
	}

	public void configureWindowTitleRightView(View view)
	{
		configureWindowTitleRightView(this, view);
	}
	
	/**
	 * Needs hasTitleBar() to be true, which only configureWindowTitle sets, so call this after the
	 * title is configured. Otherwise it only logs a warning and the view is not added.
	 */
	public static void configureWindowTitleRightView(Activity activity, View view)
	{
		ActivityModuleHost abh = null;
		
		if (activity instanceof ActivityModuleHost)
		{
			abh = (ActivityModuleHost) activity;
		}
		
		if (abh != null && abh.hasTitleBar())
		{
			View windowTitle = activity.findViewById(R.id.window_title);

			if (windowTitle != null)
			{
				RelativeLayout buttonArea = (RelativeLayout) activity.findViewById(R.id.window_title_button_area);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				view.setLayoutParams(params);
				
				buttonArea.addView(view);
			}
		}
		else
		{
			Log.w(LOGTAG, "You must configure the title bar correctly to place a view in the top right");
		}
	}

	public String getActivityPrefSetName() {
		return activityPrefSetName;
	}

	@Override
	public String getAdVariables() {
		//Unique Ad Vars
		String vars = activityPrefSet.getString("admarvel_vars", ""); 

		return vars;
	}

	
}

/*
 * List-screen counterpart of ModuleActivity, with the same pref set resolution, back-key routing
 * and action bar navigation wiring. Title text, gradient, button and right-view setup delegate to
 * ModuleActivity's static helpers, which recognise this class by instanceof. Unlike
 * ModuleActivity, onCreate reads the module name only when modules are enabled and does not call
 * setContentView.
 */
package com.eh.jm.forums;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.eh.jm.R;
import com.eh.jm.base.SherlockActionBarHelper;

public abstract class ModuleListActivity extends L4AdListActivity implements
		ActivityModuleHost {

	private String modulePrefSetName;
	private EHPropertiesList modulePrefSet;
	private EHPropertiesList activityPrefSet;
	private String activityPrefSetName;
	private SbdActivityHelper helper;
	private boolean mHasTitleBar = false;

	protected void onCreate(Bundle savedInstanceState, Intent intent, int contentViewLayoutId, String activitySettingNameKey) {
		// A BaseApplication is built from the application context on every create, before the
		// helper and super.onCreate.
		new BaseApplication(getApplicationContext());
		helper = new SbdActivityHelper(this);
		super.onCreate(savedInstanceState);

		if (getSbdSettings() == null) {
			BaseApplication.getInstance().initialize();
		}

		if (isModuleEnabled()) {
			// On the non-module path the name stays null unless setModulePrefSetName supplies it.
			modulePrefSetName = intent.getStringExtra("module_pname");
			modulePrefSet = getSbdSettings().getModulePrefSet(
					modulePrefSetName);
			activityPrefSet = getSbdSettings().getModulePrefSet(
					modulePrefSetName, activitySettingNameKey);
		} else {
			activityPrefSet = getSbdSettings().getPrefSetForNonModule(
					activitySettingNameKey);
		}
		// activityPrefSet must be non-null from either branch, or this throws.
		activityPrefSetName = activityPrefSet.getName();
		
		int orientation = getResources().getConfiguration().orientation;
		// Must follow pref set resolution, since getWindowTitleText reads activityPrefSet.
		configureWindowTitle();
	}

	public void onStop() {
		super.onStop();
		
		// Only when isUserLeaveHint is false is this activity detached as the navigation listener,
		// keeping the adapter.
		if (!super.isUserLeaveHint) {
			getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseApplication.getInstance().activityResumed();
		// Reattaches this activity on each resume and preselects "Community" when getMenuIndex
		// finds it (not -1).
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
	
	public void setContentView(int layoutID) {
		super.setContentView(layoutID);
		
		// Hides the old title row unless the control center enables a title below the header.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed; when unhandled, the activity finishes without going
			// through onBackPressed.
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

	public void setHasTitleBar(boolean hasTitleBar)
	{
		mHasTitleBar = hasTitleBar;
	}

	public boolean hasTitleBar()
	{
		return mHasTitleBar;
	}
	
	/**
	 * Should be overridden by derived classes to give a descriptive title for the activity.  
	 */
	public void configureWindowTitle()
	{
		// The shared static helper gets the title through its instanceof ModuleListActivity
		// branch.
		ModuleActivity.configureWindowTitle(this);
	}
	
	public void configureWindowTitleButton(String text, View.OnClickListener onClickListener) 
	{
		ModuleActivity.configureWindowTitleButton(this, text, onClickListener);
	}

	public void configureWindowTitleRightView(View view)
	{
		ModuleActivity.configureWindowTitleRightView(this, view);
	}
	
	public String getWindowTitleText()
	{
		EHPropertiesList prefSet = getActivityPrefSet();
		String title = prefSet.getString("title", prefSet.getString("channel", ""));
		
		return title;
	}	

	/**
	 * This pulls the gradient that is used for the window background
	 * This can also be overridden to get custom backgrounds
	 * 
	 * @return the header gradient, or null if no helper is available
	 */
	public Drawable getWindowTitleBackgroundDrawable()
	{
		// Returns null until onCreate has created the helper.
		return ModuleActivity.getWindowTitleBackgroundDrawable(this);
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

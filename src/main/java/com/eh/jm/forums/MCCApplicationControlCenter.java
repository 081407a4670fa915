/*
 * Supplies this app's application-level settings on top of ApplicationControlCenter. initialize
 * runs the base setup and keeps the context, isTitleBelowHeaderEnabled always answers false, and
 * getPrivateKey returns a fixed constant.
 */
package com.eh.jm.forums;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Handles application level logic. 
 *
 */
public class MCCApplicationControlCenter extends ApplicationControlCenter {
	
private static final String LOGTAG = "EDH::BaseApplication::MCC::ApplicationControlCenter";
	private static final String PREFERANCES = "MCCPreferences";
	private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
	
	private Context mContext = null;
	
	@Override
	public void initialize(Context applicationContext)	
	{	
		super.initialize(applicationContext);
		
		// Save off the context so later on we can use it for anything we need it for.
		mContext = applicationContext;
	}

	public void applicationReturnedFromBackground() 
	{
	}

	public void initializeBackgroundTasks(Context applicationContext) 
	{
		Log.d(LOGTAG, "::initializeBackgroundTasks(START)");
	}

	public String getPrivateKey() 
	{ 
		return PRIVATE_KEY; 
	}

	public boolean isTitleBelowHeaderEnabled()
	{
		// Because this is false, the setContentView overrides in ModuleActivity and
		// ModuleListActivity hide R.id.old_title_row whenever the layout has one.
		return false;
	}
	
	private SharedPreferences getSharedPreferences()
	{
		// Reads through the BaseApplication singleton's applicationContext, so that context must
		// already be set.
		return BaseApplication.getInstance().applicationContext.getSharedPreferences(PREFERANCES, Context.MODE_PRIVATE);
	}

}

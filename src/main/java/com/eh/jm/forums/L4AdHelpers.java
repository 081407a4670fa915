/*
 * Keeps the activity it serves ads for. The L4Ad activity base classes call its lifecycle handlers
 * from their own callbacks. getAdTargetParams builds targeting key-value pairs from the activity's
 * variables or, failing that, an application preference.
 */
package com.eh.jm.forums;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class L4AdHelpers {
	
	/** Name of class for logging purposes. */
	private static final String LOGTAG = "EDH::BaseApplication::L4AdHelpers";
	
	protected boolean medialetsInitialized = false;
	
	private ImageView footer;
	
	private boolean adIsVisible = false;
	private Activity activity;

	
	public L4AdHelpers(Activity activity) {
		Log.d(LOGTAG, "Ads: About to start AdManager from AdActivity");		
		this.activity=activity;
	}
	
	
	private void refreshAd() {
	}	
	
	public void handleActivityOnResume() {
	}
	
	public void handleActivityOnStart(){		
	}
		
	private void startAd() {
	}
		
	
	public void handleActivityOnStop() {
	}
	
 	public void handleActivityOnPause() {
	}
	
	private static SbdSettings getSbdSettings() {
		return SbdActivityHelper.getSbdSettings();
	}
	
	private Map<String, String> getAdTargetParams() {
		Map<String, String> useMap = new HashMap<String, String>();
		
		//gather ad targeting data  
		String list = ((L4AdActivityBaseInterface)activity).getAdVariables();
		// An activity that returns no variables falls back to the application-wide preference.
		if (list.equals("")) {
			list = getSbdSettings().getApplicationPrefSet().getString("admarvel_vars", "");
		}
		// Expects comma-separated key=value pairs: "age=30,sex=m" gives {age=30, sex=m}, and a
		// repeated key keeps its last value.
		String[] vars = list.split(",");
		for (String keyBundle : vars) {
			String key = keyBundle.split("\\=")[0];
			String value = keyBundle.split("\\=")[1];
			useMap.put(key, value);			
		}
		
		return useMap;
	}
	
}

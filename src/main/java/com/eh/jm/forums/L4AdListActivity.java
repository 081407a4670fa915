/*
 * Gives list activities the same ad lifecycle as L4AdActivity. It creates an L4AdHelpers in
 * onCreate and forwards onStart, onResume, onPause and onStop to it after each super call.
 * onCreate must run before the others, which dereference the helper.
 */
package com.eh.jm.forums;

import android.os.Bundle;

import com.eh.jm.base.JMListActivity;

/**
 * Base list activity that forwards its lifecycle to L4AdHelpers.
 */
public abstract class L4AdListActivity extends JMListActivity implements L4AdActivityBaseInterface {
	
	private L4AdHelpers adHelpers;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adHelpers = new L4AdHelpers(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adHelpers.handleActivityOnResume();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		adHelpers.handleActivityOnStart();
	}
	
	@Override
	public void onStop() {		
		super.onStop();
		adHelpers.handleActivityOnStop();
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		adHelpers.handleActivityOnPause();
	}
	
	public boolean isModuleEnabled() {
		return true;
	}	
						
}

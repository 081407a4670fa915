/*
 * Base activity for the app's list screens, mirroring JMActivity: the settings menu item, a
 * switchable options menu that starts hidden, the leave-hint flag, action-bar navigation through
 * SherlockActionBarHelper and a Facebook event on each resume. Unlike JMActivity it has no user
 * check, fragment helpers or keyboard helpers.
 */
package com.eh.jm.base;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eh.jm.R;
import com.eh.jm.app.JMApplication;
import com.eh.jm.usersettings.UserSettingsActivity;
import com.eh.shared.appmanager.BaseListActivity;

public abstract class JMListActivity extends BaseListActivity implements ActionBar.OnNavigationListener {	
	/**
	 * Starts false and onCreate sets it false again, so the menu stays hidden unless a subclass
	 * enables it after super.onCreate.
	 */
	private boolean mIsMenuOptionEnabled = false;
	
	/**
	 * True between onUserLeaveHint and the next onStart.
	 */
	protected boolean isUserLeaveHint = false;

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isActionBarItemClick = false;
        // Only the settings item is handled here; every other item goes to the superclass.
        if (item != null && item.getItemId() == R.id.menuitemUserSettings) {
        	Intent intent = new Intent(this, UserSettingsActivity.class);
        	startActivity(intent);
        	isActionBarItemClick = true;
        } else {
        	isActionBarItemClick = super.onOptionsItemSelected(item);
        }
        return isActionBarItemClick;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		//Actionbar menu button will be created if we can show menu option
		showMenuOption(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		isUserLeaveHint = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.isTaskRoot();
    	JMApplication.logFacebookEvent();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		isUserLeaveHint = true;
	}	
	
	//ActionBar Navigation
	//----------------------------------------------------------
    @Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		SherlockActionBarHelper.onNavigationItemSelected(this, itemPosition);
		// Always reports the event as handled.
		return true;
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result = false;
    	//Check if we can show menu option
    	if (showMenuOption()) {
			getSupportMenuInflater().inflate(R.menu.jm_main_activity, menu);
			result = true;
		}
		return result;
	}
    
    public boolean showMenuOption(boolean enabled) {
    	mIsMenuOptionEnabled = enabled;
    	return mIsMenuOptionEnabled;
    }
    
    public boolean showMenuOption() {
    	return mIsMenuOptionEnabled;
    }
}

/*
 * Base activity for the app's non-list screens. On creation it applies a fade transition, hides
 * the options menu until re-enabled, and sends the user to MainActivity when no user exists,
 * unless already on MainActivity or WelcomeActivity. It also handles the settings menu item and
 * action-bar navigation (through SherlockActionBarHelper), logs a Facebook event on each resume,
 * and offers fragment and keyboard helpers.
 */
package com.eh.jm.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eh.jm.R;
import com.eh.jm.app.JMApplication;
import com.eh.jm.app.MainActivity;
import com.eh.jm.app.WelcomeActivity;
import com.eh.jm.usersettings.UserSettingsActivity;
import com.eh.shared.appmanager.BaseActivity;
import com.eh.shared.appmanager.user.UserManager;

public abstract class JMActivity extends BaseActivity implements ActionBar.OnNavigationListener {
	private InputMethodManager manager;
	private View rootView;
	/**
	 * Starts true but onCreate sets it false before the menu is built, so a subclass that wants
	 * the menu must re-enable it after super.onCreate.
	 */
	private boolean mIsMenuOptionEnabled = true;
	
	/**
	 * Set true in onUserLeaveHint and reset in onStart, so it reads true only between the user
	 * leaving the screen and its next start.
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
		
		Log.d("JMActivity", "need to reinit user manager class activity -" + this.getClass().getSimpleName());
		// The redirect runs after super.onCreate, and the rest of onCreate still runs afterwards.
		if (!UserManager.userExists()) {
			if ((this instanceof MainActivity) || (this instanceof WelcomeActivity)) {
				//do nothing
			} else {
				Log.d("JMActivity", "user NOT exists - launch main activity");
				initActivity(this, MainActivity.class);
			}
		} else {
			Log.d("JMActivity", "user exists");
		}
		
		// Get an instance of the Input Manager
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		   
		// Get a reference to the layout 
		rootView = getWindow().getDecorView().findViewById(android.R.id.content);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		isUserLeaveHint = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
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

    // ---- Fragment Utils ----
    public void initWithFragment(Activity a, final Fragment f) 
    {
    	// Uses the shared single-container layout and its container id.
    	initWithFragment(a, f, R.layout.main_fragment, R.id.main_fragment_container);
    }
    
    public void showFragment(final Fragment fragment, int layoutId) 
    {
    	// A null fragment is ignored. The tag is the fragment's simple class name, so two
    	// fragments of one class share a tag. commitAllowingStateLoss lets this run after state is
    	// saved, at the cost of the transaction possibly being lost on restore.
    	if (fragment != null) {
    		hideKeyboard();
    		String tag = fragment.getClass().getSimpleName();
    		FragmentManager fm = getSupportFragmentManager(); 
    		FragmentTransaction ft = fm.beginTransaction();
    		ft.add(layoutId, fragment,tag);
    		ft.addToBackStack(tag);
    		ft.commitAllowingStateLoss(); 
    	}
    }

    public void clearFragmentsBackStack() {
    	FragmentManager fm = getSupportFragmentManager();
    	// The count is read once; popBackStack is asynchronous, so each call only queues a pop.
    	// With 3 entries, 3 pops are queued.
    	int fragmentsInStack = fm.getBackStackEntryCount();
    	for(int i=0; i<fragmentsInStack; i++){
    	    fm.popBackStack();
    	}
    }
    // ---- End of Fragment Utils ----

	//ActionBar Navigation
	//----------------------------------------------------------	
    @Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Always reports the event as handled.
		SherlockActionBarHelper.onNavigationItemSelected(this, itemPosition);
		return true;
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning false leaves the screen without an options menu.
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
    
    protected View createTabIndicator(String title) {
    	// Inflated with no parent, so the caller attaches the view.
    	View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(title);
        return view;
    }
    
    
    //Easier way to hide keyboard
    public void hideKeyboardForce() {
    	if (manager != null && rootView != null) {
    		 manager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    	}   	
    }
}

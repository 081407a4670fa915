/*
 * List-fragment variant of BaseFragment: it retains its instance unless getRetainState is
 * overridden, logs Omniture and Flurry events on each resume from the subclass's event id and
 * group, and wraps push, pop and remove transactions on the host activity's support
 * FragmentManager. onCreateView stores the host activity as the navigation listener before
 * delegating to SherlockListFragment.
 */
package com.eh.shared.appmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.flurry.android.FlurryAgent;

/**
 * Base fragment class with preset default navigation controller!
 */
public class BaseListFragment extends SherlockListFragment {
	/**
	 * Assigned on each onCreateView, so it is null until the first view is created.
	 */
	protected OnActivityNavigationListener navigationController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// true by default, which keeps this fragment object across the host's configuration
		// changes.
		setRetainInstance(getRetainState());
	}

	@Override
	public void onResume() {
		super.onResume();
		trackOmnitureEvent();
		trackFlurryEvent();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Throws ClassCastException if the host activity does not implement
	    // OnActivityNavigationListener.
	    navigationController = ((OnActivityNavigationListener) getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	protected void popFragment() {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		// Runs the pop at once rather than queuing it, so the previous fragment is showing when
		// this returns.
		fragmentManager.popBackStackImmediate();
	}

	protected void removeFragment(Fragment fragment) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Removed without a back-stack entry, so Back cannot bring it back.
		fragmentTransaction.remove(fragment);

		fragmentTransaction.commit();
	}

	protected void pushFragment(Fragment fragmet, int container) {

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// replace clears the container, and the back-stack entry below lets Back restore what was
		// there; the tag is the class's toString.
		fragmentTransaction.replace(container, fragmet, fragmet.getClass()
				.toString());
		fragmentTransaction.addToBackStack(null);

		fragmentTransaction.commit();
	}

	public void initDefaultBrowserWithUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	/************************************ TRACKING ********************************************/
	/**
	 * first method need to override it
	 * 
	 * @return
	 */
	public String getTrackingEventId() {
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

	public void trackOmnitureEvent(){
		String eventId = this.getTrackingEventId();
		String eventGroup = this.getTrackingEventGroup();
		// Skipped unless both strings are non-empty; failures, including a null activity after
		// detach, are logged rather than thrown.
		if (TextUtils.isEmpty(eventId) == false
				&& TextUtils.isEmpty(eventGroup) == false) {
			try {
				AppManager app = (AppManager) getActivity().getApplication();
				app.omnitureTracking(eventGroup, eventId);
			} catch (Exception e) {
				Log.e("BaseActivity", "Omniture tracking filed", e);
			}
		}
	}

	public void trackFlurryEvent() {
		String eventId = this.getTrackingEventId();
		if (TextUtils.isEmpty(eventId) == false) {
			try {
				FlurryAgent.logEvent(eventId);
			} catch (Exception e) {
				Log.e("BaseActivity", "Flurry tracking filed", e);
			}
		}
	}
	
	/**
     * override this to change the default, retain setting for this fragment 
     * @return
     */
    protected boolean getRetainState(){
        return true;
    }
}

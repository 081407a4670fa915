/*
 * Base for support fragments that log a screen event to Omniture and Flurry on each resume and
 * give subclasses back-stack helpers on the host activity's support FragmentManager. Subclasses
 * override getTrackingEventId and getTrackingEventGroup to turn tracking on, and getRetainState to
 * opt out of instance retention. onCreateView stores the host activity as an
 * OnActivityNavigationListener in navigationController for subclasses to navigate through.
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
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;

public class BaseFragment extends SherlockFragment {
    /**
     * Set on every onCreateView, so it is null before the view is first created.
     */
    protected OnActivityNavigationListener navigationController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained by default, so the same fragment object survives configuration changes of the
        // host activity; override getRetainState to return false to opt out.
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
        // The cast throws ClassCastException if the host activity does not implement
        // OnActivityNavigationListener.
        navigationController = ((OnActivityNavigationListener) getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void popAllFragments() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // popBackStack only queues the pop, so the count does not shrink during the loop and one
        // pop is queued per entry; all of them run after this method returns.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    protected void popFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Pops synchronously, so the previous fragment is back in place when this returns.
        fragmentManager.popBackStackImmediate();
    }

    protected void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // No back-stack entry is added, so Back cannot undo this removal.
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    protected void pushFragment(Fragment fragmet, int container) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever sits in the container, and the back-stack entry lets Back
        // restore it; the tag is the class's toString.
        fragmentTransaction.replace(container, fragmet, fragmet.getClass().toString());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void initDefaultBrowserWithUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * show/hide keyboard
     * 
     * @param show
     */
    private void toggleKeyboard(boolean show) {
        // The ALWAYS_ modes apply whenever the window gains focus, and the mode is set on the
        // activity's window, so it stays in effect after this fragment is gone.
        if (show)
            this.getActivity()
                .getWindow()
                .setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            
        else
            this.getActivity()
                .getWindow()
                .setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showKeyboard() {
        toggleKeyboard(true);
    }

    public void hideKeyboard() {
        toggleKeyboard(false);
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
        // Both id and group must be non-empty; getActivity() returns null once the fragment is
        // detached, and that NullPointerException is caught and logged along with any other
        // failure.
        if (TextUtils.isEmpty(eventId) == false && TextUtils.isEmpty(eventGroup) == false) {
            try {
                AppManager app = (AppManager) getActivity().getApplication();
                app.omnitureTracking(eventGroup, eventId);
            } catch (Exception e) {
                Log.e(BaseFragment.class.getSimpleName(), "Omniture tracking filed", e);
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

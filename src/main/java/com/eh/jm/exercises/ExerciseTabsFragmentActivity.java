package com.eh.jm.exercises;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.SherlockActionBarHelper;
import com.eh.jm.iap.IapFacade;
import com.eh.jm.subscription.SubscriptionFacade;
import com.eh.jm.subscription.SubscriptionSelectedListener;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.tracking.flurry.FlurryHelper;
import com.prilaria.android.billing.BillingProduct;
import com.prilaria.android.billing.BillingReceipt;
import com.prilaria.android.billing.OnBillingRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View is responsible for displaying the Tablet UI or the allowing the Handheld user
 * to navigate through the tabs to the desired list to be displayed.
 */
public class ExerciseTabsFragmentActivity extends JMActivity implements TabHost.OnTabChangeListener, SubscriptionSelectedListener {
	public static final String TAG = ExerciseTabsFragmentActivity.class.getName();

	private static final String TAB_SPEC_FITNESS_LEVEL_TAG = "FITNESS LEVEL";
	private static final String TAB_SPEC_MUSCLE_TAG = "MUSCLE TYPE";

	public IapFacade iapFacade;
	public SubscriptionFacade subscriptionFacade;

	private TabHost mTabHost;
	// Maintain a list of the tab information that will be used by the View
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	private TabInfo currentTab = null;
	/**
	 * After a successful purchase, the visible list is refreshed so the newly unlocked exercises
	 * appear. Any other fragment type is left unchanged.
	 */
	private final OnBillingRequestListener successPurchaseListener = new OnBillingRequestListener() {
	
		@Override
		public void OnRestoreRequestCompleted(ArrayList<BillingReceipt> receiptList) {}
		
		@Override
		public void OnPurchaseRequestCompleted(BillingReceipt receipt) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);

			if (fragment instanceof BaseTabFragment) {
				BaseTabFragment tabFragment = (BaseTabFragment) fragment;
				tabFragment.updateExercises();
			} else if(fragment instanceof ExercisesListByBaseFragment) {
				ExercisesListByBaseFragment f = (ExercisesListByBaseFragment) fragment;
				f.updateExercises();
			}
		}
	};

	 /**
     * The Class TabFactory is required by TabHost so it can generate the content view to be diaplayed for a tab
     * when it is clicked.  As the actual View comes from the Fragment, a dummy View is returned.
     *
     */
    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        /**
         * Instantiates a new tab factory.
         *
         * @param context the context
         */
        public TabFactory(Context context) {
            mContext = context;
        }

        /* (non-Javadoc)
         * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
         */
        @Override
        public View createTabContent(String tag) {
            // TabHost requires a content view, but the real content is a fragment in
            // realtabcontent. A zero-size placeholder is returned instead.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    /**
     * The Class TabInfo defines an object that well be used to store information for a specific tab.
     */
    private class TabInfo
    {
    	private String tag;
    	private Class fragmentClass;
    	private Bundle args;
    	private Fragment fragment;
    	private LocationFrom location;

    	/**
    	 * The fragment is left null here. addTab() and onTabChanged() fill it in.
    	 */
    	TabInfo(String tag, Class clazz, Bundle args, LocationFrom location)
    	{
    		this.tag = tag;
    		this.fragmentClass = clazz;
    		this.args = args;
    	
    		this.location = location;
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate");
		
		setContentView(R.layout.exercise_tabs);

		// Initialise the TabHost
		initialiseTabHost();
		if (savedInstanceState != null) {
			// The tabs must exist before the saved tag can be selected. Selecting a different tag
			// fires onTabChanged() through the listener.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		iapFacade = new IapFacade(this);
		subscriptionFacade = new SubscriptionFacade(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The navigation callbacks are registered on every resume because onStop() may clear them.
		getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), this);

		int index = SherlockActionBarHelper.getMenuIndex(this, "Exercises");

		// An index of -1 means the navigation list has no "Exercises" entry, so the selection is
		// left unchanged.
		if (index != -1) {
			getSupportActionBar().setSelectedNavigationItem(index);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The facades are created at the end of onCreate(), so each one is checked before it is
		// disposed.
		if(subscriptionFacade != null)
			subscriptionFacade.dispose();
		if(iapFacade != null)
			iapFacade.dispose();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (! isUserLeaveHint)
			getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The subscription facade gets the first chance at the result. The in-app purchase facade
		// sees it only when the subscription facade returns false.
		if(!subscriptionFacade.handleActivityResult(requestCode, resultCode, data))
			iapFacade.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSubscriptionSelected(BillingProduct subscription) {
		if(subscriptionFacade != null)
			subscriptionFacade.makePurchaseForProduct(this, subscription);
	}

	public LocationFrom getActiveLocation() {
		// This returns null until a known tab has been selected.
		return currentTab != null ? currentTab.location : null;
	}

	public void purchaseItem(String sku, FlurryHelper.FlurryEventInfo eventInfo) {
		if(iapFacade != null)
			iapFacade.purchaseItemAsynk(sku, eventInfo, successPurchaseListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// onCreate() reads this tag back to reselect the tab after the activity is recreated.
		outState.putString("tab", mTabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Initialise the Tab Host.
	 */
	private void initialiseTabHost()
	{
		Log.i(TAG, "initialiseTabHost()");

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		TabInfo tabInfo = null;

		// The assignment inside the call lets the following line register the same TabInfo under
		// its tag.
		addTab(this, mTabHost, mTabHost.newTabSpec(TAB_SPEC_FITNESS_LEVEL_TAG).setIndicator(createTabView(mTabHost.getContext(),  TAB_SPEC_FITNESS_LEVEL_TAG)), (tabInfo = new TabInfo(TAB_SPEC_FITNESS_LEVEL_TAG, FitnessLevelListFragment.class, null, LocationFrom.FLEVEL)));
		mapTabInfo.put(tabInfo.tag, tabInfo);

		addTab(this, mTabHost, mTabHost.newTabSpec(TAB_SPEC_MUSCLE_TAG).setIndicator(createTabView(mTabHost.getContext(),  TAB_SPEC_MUSCLE_TAG)), (tabInfo = new TabInfo(TAB_SPEC_MUSCLE_TAG, MuscleGroupListFragment.class, null, LocationFrom.MUSCLE)));
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Default to first tab
		mTabHost.setOnTabChangedListener(this);

		String tabToDislpay = getTabFromIntent();

		if(TextUtils.isEmpty(tabToDislpay)) {
			onTabChanged(TAB_SPEC_FITNESS_LEVEL_TAG);
		} else {
			// onTabChanged() runs first so the fragment is in place. setCurrentTabByTag() then
			// fires the listener again, and because currentTab already matches, that call only
			// clears the back stack.
			onTabChanged(tabToDislpay);
			mTabHost.setCurrentTabByTag(tabToDislpay);
		}
	}

	/**
	 * This maps the "EXERCISES_TAB_KEY" extra, a LocationFrom name, to a tab tag. A missing, empty
	 * or unknown name, and any other LocationFrom value, all give null. valueOf() throws for
	 * unknown names, and the catch turns that into null.
	 */
	private String getTabFromIntent() {
		String tabToDisplay = null;

		Intent intent = getIntent();

		if(intent != null && intent.hasExtra("EXERCISES_TAB_KEY")) {
			String key = intent.getStringExtra("EXERCISES_TAB_KEY");

			if(!TextUtils.isEmpty(key)) {
				try {
					LocationFrom from = LocationFrom.valueOf(key);

					switch (from) {
						case FLEVEL: 
								tabToDisplay = TAB_SPEC_FITNESS_LEVEL_TAG;
								break;
						case MUSCLE:
								tabToDisplay = TAB_SPEC_MUSCLE_TAG;
								break;
						default: tabToDisplay = null;
					}
				} catch(Exception ex) {
					tabToDisplay = null;
				}
			}
		}

		return tabToDisplay;
	}

	/**
	 * Helper method to create a new tab view given its content and label to display
	 * 
	 * @param context The context
	 * @param text The label to display
	 * @return A view to use as a tab indicator
	 */
	private static View createTabView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	/**
	 * Add Tab Content.
	 *
	 * @param activity
	 * @param tabHost
	 * @param tabSpec
	 * @param tabInfo
	 */
	private static void addTab(ExerciseTabsFragmentActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
	{
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		String tag = tabSpec.getTag();

		// Check to see if we already have a fragment for this tab, probably from a previously saved state.  If so, deactivate it, because our initial state is that a tab is not shown.
		tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// Removing it keeps a restored fragment from drawing over the one onTabChanged() creates,
		// and from piling up in the saved state.
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached())
		{
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.remove(tabInfo.fragment);
			ft.commit();
			// Running the transaction now completes the removal before the tab is added and
			// selected.
			activity.getSupportFragmentManager().executePendingTransactions();
		}

		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tag) {
		Log.i(TAG, "change to tab... " + tag);

		// An unknown tag gives null. The old content is then removed and nothing replaces it.
		TabInfo newTab = this.mapTabInfo.get(tag);

		// Clear the fragment back stack before switching tabs
		clearFragmentsBackStack();

		if (currentTab != newTab) {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

			// Both the tab's list fragment and whatever now fills the container, such as a pushed
			// detail view, are removed.
			if (currentTab != null && currentTab.fragment != null) {
				ft.detach(currentTab.fragment);
				ft.remove(currentTab.fragment);

				Fragment detailFrag = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
				if(detailFrag != null)
				{
					ft.detach(detailFrag);
					ft.remove(detailFrag);
				}
			}

			if (newTab != null) {
				// Each switch builds a fresh fragment, so a tab's scroll and list state is not
				// kept. Its args are null, as they always were on a fresh start.
				newTab.fragment = Fragment.instantiate(this, newTab.fragmentClass.getName(), newTab.args);
				ft.replace(R.id.realtabcontent, newTab.fragment, newTab.tag);
			}

			currentTab = newTab;
			ft.commit();

			// Running the transaction synchronously lets findFragmentById() see the new fragment
			// straight away, for example in the purchase listener or in onSearchRequested().
			this.getSupportFragmentManager().executePendingTransactions();
		}		
	}

	@Override
	public boolean onSearchRequested()
	{
		//get the fragment in the action bar currently
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);

		boolean onSearchRequested = false;

		//test if it's a search fragment
		if(frag != null && frag instanceof BaseSearchListFragment)
		{
			BaseSearchListFragment searchFragment = (BaseSearchListFragment) frag;
			onSearchRequested = searchFragment.onSearchRequested();
		}

		// This returns false whenever the visible fragment is not a search list.
		return onSearchRequested;
	}
}

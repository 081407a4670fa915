/*
 * Hosts the add-food screen for one journal and meal type: two tabs (frequently added food and
 * more options), a search fragment, and a top container for the chosen food. The journal and meal
 * type come from intent extras and are read while the title is built. Child fragments report picks
 * back through OnUserSelectFoodListener. A pick with food id 0 opens the custom-food form, and any
 * other id opens food details. Changing tabs, tapping the current tab again or picking a food
 * hides the search view and clears the fragment back stack.
 */
package com.eh.jm.journal.food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.TabHost;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.journal.JournalAddBaseActivity;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.MealType;
import com.eh.shared.appmanager.journal.model.RecentlyAddedFood;

import java.util.List;

public class JournalAddFoodActivity extends JournalAddBaseActivity implements
		OnUserSelectFoodListener, TabHost.OnTabChangeListener {

	private final static Logger LOG = Logger
			.getLogger(JournalAddFoodActivity.class);

	/**
	 * Assigned only in parseIntent, which runs from getActivityTitle, so it can still be null;
	 * getMealType guards against that.
	 */
	private MealType mealType;
	private Journal journal;
	private JournalFoodTabHost tabs;
	/**
	 * Tab labels also serve as tab tags, so setCurrentTabByTag must receive these same localized
	 * strings.
	 */
	private String addFoodFreqTab;
	private String addFoodMoreTab;

	/**
	 * Packs the journal and meal type under the base class keys and starts this screen with
	 * request code 65280; the caller's onActivityResult must check that code to pick up the
	 * result.
	 */
	public static void startForResult(Activity activity, Journal journal, MealType mealType) {

		Intent startIntent = new Intent(activity,
				JournalAddFoodActivity.class);
		startIntent.putExtra(JournalAddBaseActivity.ADD_FOOD_JOURNAL_KEY,
				journal);
		startIntent.putExtra(JournalAddBaseActivity.ADD_FOOD_MEAL_TYPE_KEY, mealType);
		activity.startActivityForResult(startIntent,
				65280);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journal_add_food_activity);
		initUI();
	}

	@Override
	protected String getActivityTitle() {

		// parseIntent sets journal and mealType as a side effect. For a null intent it finishes
		// the activity, and the title gets an empty meal name instead of reading mealType.
		boolean isSuccess = parseIntent(getIntent());
		return getString(R.string.add_food_title, isSuccess ? mealType.getMealType() : "");
	}

	public String getMealType() {

		return mealType != null ? mealType.getMealType() : "";
	}

	@Override
	protected void initSearchFragment(final String query) {

		LOG.d("initSearch() query = " + query);

		FragmentManager fm = getSupportFragmentManager();
		SearchFoodFragment searchFragment = (SearchFoodFragment) fm
				.findFragmentByTag(SearchFoodFragment.TAG);

		// An empty query with no search fragment yet does nothing, so no empty results page is
		// created. Once the fragment exists, every query, including an empty one, is forwarded to
		// it.
		if (TextUtils.isEmpty(query) && searchFragment == null) {
			return;
		}

		if (searchFragment == null) {

			// The new search fragment reports picks to this activity and is placed in the tab
			// container, not the top one.
			searchFragment = SearchFoodFragment.getInstance(query, this);
			showFragment(searchFragment);

		} else {
			searchFragment.updateSearchQuery(query);
		}
	}

	@Override
	public void onUserSelectFood(FoodHistory selectedFood) {

		LOG.d("onUserSelectFood()");
		if (selectedFood == null) {

			LOG.w("onUserSelectFood(): selected food is NULL");

		} else {

			LOG.d("onUserSelectFood(): selected food - " + selectedFood);
			// dismiss search view if opened
			clearFragmentsBackStack();
			hideSearchView();
			// display foodDetails
			Fragment fragment;
			// A food id of 0 routes to the custom-food form prefilled from the selection. Any
			// nonzero id opens FoodDetailsFragment bound to this journal and meal type.
			if (selectedFood.getMFoodId() == 0) {
				// open CreateCustomFoodFragment
				fragment = CreateCustomFoodFragment.getInstance(selectedFood);
			} else {
				// open FoodDetailsFragment
				fragment = FoodDetailsFragment.getAddInstance(journal, mealType, selectedFood);
			}
			showFragmentOnTop(fragment);
		}
	}

	@Override
	public void onUserSelectedFoods(List<RecentlyAddedFood> foodList) {

		LOG.d("onUserSelectFoods()");
		// A multi-selection only dismisses search and the back stack; the list is logged but not
		// stored or shown here.
		if (foodList == null || foodList.isEmpty()) {

			LOG.w("onUserSelectFoods(): selected foods is NULL or EMPTY");

		} else {

			LOG.d("onUserSelectFoods(): selected foods - " + foodList);
			// dismiss search view if opened
			clearFragmentsBackStack();
			hideSearchView();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		
		LOG.d("onTabChanged(): selected tab - " + tabId);
		hideSearchView();
		clearFragmentsBackStack();
		
	}

	/**
	 * Food details and custom-food forms use the top container so they cover the tabs, while
	 * showFragment puts lists and search in the tab container.
	 */
	public void showFragmentOnTop(Fragment fragment) {

		showFragment(fragment, R.id.top_fargments_container);
	}

	public void showFragment(Fragment fragment) {

		showFragment(fragment, R.id.tab_fargment_container);
	}

	/**
	 * Returns false only for a null intent, after finish() is called. A non-null intent counts as
	 * success even if an extra is missing, which leaves that field null.
	 */
	private boolean parseIntent(Intent intent) {
		
		boolean isSuccess = true;
		
		if (intent == null) {
			LOG.w("parseIntent(): start intent is NULL, finish activity");
			finish();
			isSuccess = false;
		} else {
			journal = intent.getParcelableExtra(ADD_FOOD_JOURNAL_KEY);
			mealType = intent.getParcelableExtra(ADD_FOOD_MEAL_TYPE_KEY);
		}

		return isSuccess;
	}

	private void initUI() {

		LOG.d("initUI()");

		tabs = (JournalFoodTabHost) findViewById(android.R.id.tabhost);
		// The TabHost is taken from the layout rather than from a TabActivity, so setup() must run
		// before any tab is added.
		tabs.setup();

		addFoodFreqTab = getString(R.string.add_food_freq_tab);
		addFoodMoreTab = getString(R.string.add_food_more_tab);

		TabHost.TabSpec spec;

		spec = tabs.newTabSpec(addFoodFreqTab);
		spec.setContent(R.id.journal_tab_freq_added_food);
		spec.setIndicator(createTabIndicator(addFoodFreqTab));
		tabs.addTab(spec);

		spec = tabs.newTabSpec(addFoodMoreTab);
		spec.setContent(R.id.journal_tab_more_food);
		spec.setIndicator(createTabIndicator(addFoodMoreTab));
		tabs.addTab(spec);

		tabs.setOnTabChangedListener(this);
		// addTab has already made the first tab current, so this call takes JournalFoodTabHost's
		// same-tag branch. The re-tap listener is attached only afterwards, so nothing fires here.
		tabs.setCurrentTabByTag(addFoodFreqTab);
		tabs.setOnSelectedTabClicListener(new JournalFoodTabHost.OnSelectedTabClicListener() {
			
			@Override
			public void onSelectedTabClick() {
				
				LOG.d("onSelectedTabClick(): clead fragments back stack");
				hideSearchView();
				clearFragmentsBackStack();
			}
		});

		// The frequent-food fragment is looked up by the frequent tab's content id. Without this
		// listener, its selections would reach no one.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.journal_tab_freq_added_food);
		if(fragment != null) {
			
			FrequentlyFoodFragment foodFragment = (FrequentlyFoodFragment) fragment;
			foodFragment.setOnFoodSelectedListener(this);
			
		} else {
			
			LOG.w("initUI(): FrequentlyFoodFragment is NULL, fail to set foodListener");
		}
	}
}

/*
 * Hosts three tabs of exercise lists plus an on-demand search fragment, and turns a picked
 * exercise into a details screen. startForResult passes the Journal as a parcelable extra, and
 * onCreate parses it before building the UI, so journal is set before any selection arrives. The
 * activity registers itself as OnUserSelectExerciseListener on each tab fragment found in the
 * layout and on the search fragment. A selection opens ExerciseDetailsFragment in the top
 * container. Changing tabs, or tapping the tab already selected, hides the search view and clears
 * the fragment back stack.
 */
package com.eh.jm.journal.exercise;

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
import com.eh.jm.journal.food.JournalFoodTabHost;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;

public class JournalAddExerciseActivity extends JournalAddBaseActivity
		implements TabHost.OnTabChangeListener, OnUserSelectExerciseListener {

	private static final Logger LOG = Logger.getLogger(JournalAddExerciseActivity.class);
	
	private Journal journal;
	private JournalFoodTabHost tabs;
	private String frequentlyExercisesTab;
	private String categoryExercisesTab;
	private String exercisesFromAtoZTab;

	/**
	 * The journal travels under ADD_FOOD_JOURNAL_KEY, and the caller gets the outcome in
	 * onActivityResult under request code 65280.
	 */
	public static void startForResult(Activity activity, Journal journal) {
		Intent intent = new Intent(activity, JournalAddExerciseActivity.class);
		intent.putExtra(ADD_FOOD_JOURNAL_KEY, journal);
		activity.startActivityForResult(intent, 65280);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.add_exercise_title);
	}

	@Override
	protected void initSearchFragment(String query) {
		LOG.d("initSearchFragment(): query - " + query);
		FragmentManager fm = getSupportFragmentManager();
		SearchExercisesFragment searchFragment = (SearchExercisesFragment) fm
				.findFragmentByTag(SearchExercisesFragment.TAG);
		// An empty query creates no fragment but still reaches an existing one, so clearing the
		// text empties its results. For example, "" with no fragment does nothing; "run" with none
		// creates and shows one; a later "" calls updateSearchQuery(""), which clears the list.
		if (!TextUtils.isEmpty(query) || searchFragment != null) {
			if (searchFragment == null) {
				searchFragment = SearchExercisesFragment.getInstance(query, this);
				showFragment(searchFragment);
			} else {
				searchFragment.updateSearchQuery(query);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent(getIntent());
		setContentView(R.layout.journal_add_exercise_activity);
		initUI();
	}

	@Override
	public void onTabChanged(String tabId) {
		LOG.d("onTabChanged(): selected tab - " + tabId);
		hideSearchView();
		clearFragmentsBackStack();
	}

	@Override
	public void onUserSelectExercise(Exercise exercise) {
		LOG.d("onUserSelectFood()");
		// A null selection is logged and ignored, and no details fragment is shown.
		if (exercise == null) {
			LOG.w("onUserSelectExercise(): selected food is NULL");
			return;
		}
		LOG.d("onUserSelectExercise(): selected food - " + exercise);
		ExerciseJournalEntry exerciseJournalEntry = new ExerciseJournalEntry();
		exerciseJournalEntry.setmExerciseId(exercise.getmExerciseId());
		exerciseJournalEntry.setDurationMins(15.0F);
		// Details open in the top container, above the tab container used by showFragment, and get
		// the journal from the start intent.
		ExerciseDetailsFragment fragment = ExerciseDetailsFragment.getAddInstance(journal, exercise);
		showFragmentOnTop(fragment);
	}

	public void showFragmentOnTop(Fragment fragment) {
		showFragment(fragment, R.id.top_fargments_container);
	}

	public void showFragment(Fragment fragment) {
		showFragment(fragment, R.id.tab_fargment_container);
	}
	
	/**
	 * Each tab uses the same localized string as both its tag and its label. setup() must run
	 * before addTab on a TabHost found by id.
	 */
	private void initUI() {
		tabs = (JournalFoodTabHost) findViewById(android.R.id.tabhost);
		tabs.setup();
		frequentlyExercisesTab = getString(R.string.add_exercises_freq_tab);
		categoryExercisesTab = getString(R.string.add_exercises_category_tab);
		exercisesFromAtoZTab = getString(R.string.add_exercises_from_a_to_z_tab);
		
		TabHost.TabSpec spec = tabs.newTabSpec(frequentlyExercisesTab);
		spec.setContent(R.id.journal_tab_freq_added_exercises);
		spec.setIndicator(createTabIndicator(frequentlyExercisesTab));
		tabs.addTab(spec);
		spec = tabs.newTabSpec(categoryExercisesTab);
		spec.setContent(R.id.journal_tab_category_exercises);
		spec.setIndicator(createTabIndicator(categoryExercisesTab));
		tabs.addTab(spec);
		spec = tabs.newTabSpec(exercisesFromAtoZTab);
		spec.setContent(R.id.journal_tab_more_exercises_from_a_to_z);
		spec.setIndicator(createTabIndicator(exercisesFromAtoZTab));
		tabs.addTab(spec);
		
		tabs.setOnTabChangedListener(this);
		tabs.setCurrentTabByTag(frequentlyExercisesTab);
		tabs.setOnSelectedTabClicListener(new JournalFoodTabHost.OnSelectedTabClicListener() {
			@Override
			public void onSelectedTabClick() {
				LOG.d("onSelectedTabClick(): clead fragments back stack");
				hideSearchView();
				clearFragmentsBackStack();
			}
		});
		
		// The tab fragments come from the layout, so they are looked up by container id and cast
		// to their expected types. A null lookup leaves that tab without a selection listener.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.journal_tab_freq_added_exercises);
		if (fragment != null) {
			FrequentlyExercisesListFragment freqFragment = (FrequentlyExercisesListFragment) fragment;
			freqFragment.setOnUserSelectExerciseListener(this);
		}
		fragment = getSupportFragmentManager().findFragmentById(R.id.journal_tab_category_exercises);
		if (fragment != null) {
			CategoriesExercisesFragment catFragment = (CategoriesExercisesFragment) fragment;
			catFragment.setOnUserSelectExerciseListener(this);
		}
		fragment = getSupportFragmentManager().findFragmentById(R.id.journal_tab_more_exercises_from_a_to_z);
		if (fragment != null) {
			FromAtoZExercisesListFragment azFragment = (FromAtoZExercisesListFragment) fragment;
			azFragment.setOnUserSelectExerciseListener(this);
		}
	}
	
	/**
	 * finish() does not stop onCreate, so setContentView and initUI still run after this returns.
	 */
	private void parseIntent(Intent intent) {
		if (intent == null) {
			LOG.w("parseIntent(): start intent is NULL, finish activity");
			finish();
			return;
		}
		// A missing extra leaves journal null, and that null is passed on to
		// ExerciseDetailsFragment.
		journal = (Journal) intent.getParcelableExtra(ADD_FOOD_JOURNAL_KEY);
	}
	
}

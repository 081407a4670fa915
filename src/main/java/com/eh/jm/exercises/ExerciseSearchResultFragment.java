/*
 * Shows a list of chest exercises and opens a detail fragment for the one the user taps.
 * onActivityCreated loads the rows and builds the adapter, which onListItemClick reads by
 * position. onCreateOptionsMenu adds a collapsible search field whose edits and editor actions
 * show toasts with the typed text. The fragment is retained across configuration changes, so the
 * adapter field outlives each activity.
 */
package com.eh.jm.exercises;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.BaseListFragment;
import com.eh.shared.appmanager.exercises.BaseExercise;
import com.eh.shared.appmanager.exercises.ExerciseDBRepository;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;

import java.util.ArrayList;

public class ExerciseSearchResultFragment extends BaseListFragment {

	public static final String TAG = ExerciseSearchResultFragment.class.getName();
	private ArrayAdapter<BaseExercise> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the framework never calls onCreateOptionsMenu, so no search item would
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A retained instance keeps mAdapter through rotation; onCreate is not run again then, but
		// onActivityCreated is.
		this.setRetainInstance(true);

		DBAdapter db = DBAdapter.getDBAdapter(getActivity());

		// The query runs on every call, even when the retained rows replace its result below.
		ArrayList<BaseExercise> exercises = new ExerciseDBRepository(db).getBaseExerciseByMuscleGroup("Chest", null, false);

		// On a retained instance the existing adapter's rows are kept, so the rows queried above
		// are only used the first time. The adapter itself is rebuilt on the current activity.
		if (mAdapter != null) {
			exercises = new ArrayList<BaseExercise>();
			for (int i = 0; i < mAdapter.getCount(); i++)
				exercises.add(mAdapter.getItem(i));
		}
		mAdapter = new ExerciseSearchAdapter(getActivity(), R.layout.table_row_title_subtitle_thumbnail, exercises, false);

		setListAdapter(mAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		final MenuItem menuItem = menu.add("Search");

		// SHOW_AS_ACTION_ALWAYS keeps the icon in the action bar, and COLLAPSE_ACTION_VIEW shows
		// the search_field view only while the item is expanded.
		menuItem.setIcon(R.drawable.ic_action_search)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return false;
					}
				})
				.setActionView(R.layout.search_field)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// The search_field layout must hold an EditText with id menu_search, or the cast or the
		// listener calls below fail.
		final EditText searchText = (EditText) menuItem.getActionView().findViewById(R.id.menu_search);

		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// actionId and event are not checked, so any editor action runs this; returning true
			// marks it handled.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// "go" button
				if (getActivity() != null)
					Toast.makeText(getActivity(), "Search from search button " + v.getText(), Toast.LENGTH_SHORT).show();
				
				menuItem.collapseActionView();

				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

				return true;
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			// Runs once per edit, so typing "abc" shows three toasts: a, ab, then abc. The
			// getActivity check skips the toast once the fragment is detached.
			@Override
			public void afterTextChanged(Editable s) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), String.format("Search input updated ... %s", s), Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		FragmentTransaction trans = getFragmentManager().beginTransaction();

		BaseExercise ex = mAdapter.getItem(position);

		ExerciseDetailFragment frag = new ExerciseDetailFragment();

		// Stays null unless the host is ExerciseTabsFragmentActivity, whose active tab supplies
		// the location; getArgument is then given null.
		LocationFrom from = null;

		//Set the from path
		if (getActivity() instanceof ExerciseTabsFragmentActivity)
		{
			ExerciseTabsFragmentActivity activity = (ExerciseTabsFragmentActivity) getActivity();
			from = activity.getActiveLocation();
		}

		frag.setArguments(ExerciseDetailFragment.getArgument(ex.getId(), from));

		trans.replace(R.id.realtabcontent, frag, ExerciseDetailFragment.TAG);
		// The back stack entry lets Back remove the detail and bring this list back.
		trans.addToBackStack(null);
		trans.commit();
	}
}

/*
 * Lists the exercises of one fitness level and plugs that level into the base fragment's hooks.
 * The level arrives as a 1-based int argument and selects a FitnessLevelItemType by index. That
 * item type supplies the IAP key, the free-videos flag and the display name. The free type loads
 * every free exercise; other levels load by level number from ExerciseDBRepository.
 * setArgumentFitnessLevel must run before onCreate, which reads the argument before the base
 * onCreate.
 */
package com.eh.jm.exercises;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.exercises.ExerciseDBRepository;
import com.eh.shared.appmanager.inapppurchases.FitnessLevelItemType;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;

/**
 * Fragment for showing Exercises by selected Fitness Level
 * 
 *
 */
public class ExercisesListByFitnessLevelFragment extends ExercisesListByBaseFragment{
	
	public static final String TAG = ExercisesListByFitnessLevelFragment.class.getName();
	
	private int mFitnessLevel;
	
	@Override
	protected LocationFrom getLocationFrom() {
		return LocationFrom.FLEVEL;
	}

	@Override
	protected String getExerciseName() {
		final FitnessLevelItemType itemType = getFitnessLevelViewItemType();
		// Keeps the constant's first character and lowercases the rest, e.g. FREE_VIDEOS becomes
		// "Free_videos".
		return itemType.toString().substring(0, 1) + itemType.toString().substring(1).toLowerCase();
	}


	@Override
	protected String getExerciseKey() {
        final FitnessLevelItemType itemType = getFitnessLevelViewItemType();
        return itemType.getIapKey();
	}

	@Override
	protected boolean isFreeVideos() {
		return getFitnessLevelViewItemType() == FitnessLevelItemType.FREE_VIDEOS;
	}

	private String getFitnessLevelKey() {
		return "FitnessLevel";
	}

	public void setArgumentFitnessLevel(final int fitnessLevel) {
		final Bundle args = new Bundle();
		args.putInt(getFitnessLevelKey(), fitnessLevel);
		setArguments(args);
	}

	private int getArgumentFitnessLevel() {
		// Falls back to level 1 when the key is absent; the arguments Bundle itself must have been
		// set.
		return getArguments().getInt(getFitnessLevelKey(), 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Read before the base onCreate, so the level is available to anything the base class
		// triggers.
		mFitnessLevel = getArgumentFitnessLevel();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// With the instance retained, mAdapter survives recreation, and the null check below
		// reuses it rather than building a new one.
		this.setRetainInstance(true);
		
		final DBAdapter realDatabaseAdapter = DBAdapter
				.getDBAdapter(getActivity());
		
		final ExerciseDBRepository exerciseDbRepos = new ExerciseDBRepository(
				realDatabaseAdapter);

		if (isFreeVideos()) {
			
			exercises = exerciseDbRepos.getAllFreeExercises(null, (AppManager) getActivity().getApplication());
			
		} else {
			exercises = exerciseDbRepos.getBaseExerciseByFitnessLevel(
				mFitnessLevel, null, isPurchased());
		}	
		if (mAdapter == null)
			mAdapter = new ExerciseSearchAdapter(getActivity(),
				R.layout.table_row_title_subtitle_thumbnail, exercises, isPurchased());

		setListAdapter(mAdapter);
		
	}
	
	// levels are 1-based, item types are 0-based
	private FitnessLevelItemType getFitnessLevelViewItemType(){
		// Level 1 maps to values()[0]; a level below 1 or above the number of constants throws
		// ArrayIndexOutOfBoundsException.
		return FitnessLevelItemType.values()[mFitnessLevel-1];
	}
	

	@Override
	protected void updateSearchResults(String searchTerm){
		
		final DBAdapter realDatabaseAdapter = DBAdapter
				.getDBAdapter(getActivity());
		
		final ExerciseDBRepository exerciseDbRepos = new ExerciseDBRepository(
				realDatabaseAdapter);
		
		if (isFreeVideos()) {
			exercises = exerciseDbRepos.getAllFreeExercises(searchTerm, (AppManager) getActivity().getApplication());			
		} else {
			exercises = exerciseDbRepos.getBaseExerciseByFitnessLevel(mFitnessLevel, searchTerm, isPurchased());
		}
		
		// Each search builds a new adapter over the new list, unlike onActivityCreated, which
		// keeps an existing one.
		mAdapter = new ExerciseSearchAdapter(getActivity(),
				R.layout.table_row_title_subtitle_thumbnail, exercises, isPurchased());
			
		setListAdapter(mAdapter);
	}
	
	@Override
	public TextView.OnEditorActionListener getOnSearchEditorActionListener(final MenuItem menuItem, final InputMethodManager inputMethodManager, final EditText searchField) {
		final TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView v, int keyId, KeyEvent event) {
	        	// Shows the typed search text in a toast, then collapses the search action and
	        	// hides the keyboard.
	        	Toast.makeText(getActivity(), "Search from search button " + v.getText(), Toast.LENGTH_SHORT).show();
	        	menuItem.collapseActionView();
	        	inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	        	return false;
	        }
	    };
	    return listener;
	}
}

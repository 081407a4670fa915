/*
 * Lists the exercises of one muscle group, passed in as a name string, and fills the base
 * fragment's hooks with it. The name is used as-is for display and tracking. With slashes and
 * spaces removed and uppercased, it also selects the MuscleGroupItemType that supplies the IAP key
 * and the free-videos flag. The free type loads all free exercises; other groups load by name from
 * ExerciseDBRepository. setArgumentMuscleGroup must run before onCreate.
 */
package com.eh.jm.exercises;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.exercises.ExerciseDBRepository;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.inapppurchases.MuscleGroupItemType;

/**
 * Fragment for showing Exercises by selected Muscle Group
 * 
 *
 */
public class ExercisesListByMuscleGroupFragment extends ExercisesListByBaseFragment {
	
	public static final String TAG = ExercisesListByMuscleGroupFragment.class.getName();
	
	private String mMuscleGroup; 
	
	@Override
	protected LocationFrom getLocationFrom() {
		return LocationFrom.MUSCLE;
	}
	
	@Override
	protected String getExerciseName() {
		return mMuscleGroup;
	}

	@Override
	protected String getExerciseKey() {	
		final MuscleGroupItemType itemType = getMuscleGroupViewItemType();
		return itemType.getIapKey();
	}

	@Override
	protected boolean isFreeVideos() {
		return getMuscleGroupViewItemType() == MuscleGroupItemType.FREE_VIDEOS;
	}

	public static String getMuscleGroupKey() {
		return "MuscleGroup";
	}

	public void setArgumentMuscleGroup(final String muscleGroup) {
		final Bundle args = new Bundle();
		args.putString(getMuscleGroupKey(), muscleGroup);
		setArguments(args);
	}

	private String getArgumentMuscleGroup() {
		String muscleGroup = getArguments().getString(getMuscleGroupKey());
		if (TextUtils.isEmpty(muscleGroup)) {
			// Both a missing and an empty argument fall back to this group.
			muscleGroup = "Arms"; // default muscle group
		}
		
		return muscleGroup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before the base onCreate so the group is known to anything the base class triggers.
		mMuscleGroup = getArgumentMuscleGroup();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Retaining the instance keeps mAdapter across recreation; it is only built below when
		// still null.
		this.setRetainInstance(true);
		
		final DBAdapter realDatabaseAdapter = DBAdapter
				.getDBAdapter(getActivity());
		
		final ExerciseDBRepository exerciseDbRepos = new ExerciseDBRepository(
				realDatabaseAdapter);

		if (isFreeVideos()) {
			exercises = exerciseDbRepos.getAllFreeExercises(null, (AppManager) getActivity().getApplication());
		} else {
			exercises = exerciseDbRepos.getBaseExerciseByMuscleGroup(mMuscleGroup, null, isPurchased());
		}			

		// Only the first call builds the adapter; searches later replace it.
		if (mAdapter == null)
			mAdapter = new ExerciseSearchAdapter( 
										getActivity(),
										R.layout.table_row_title_thumbnail,
										exercises,
										isPurchased());

		setListAdapter(mAdapter);		
	}

	// maps the group name to its enum constant, e.g. "Free Videos" -> FREEVIDEOS
	private MuscleGroupItemType getMuscleGroupViewItemType(){
		// For example, "Abs / Core" becomes "ABSCORE". valueOf throws IllegalArgumentException
		// when the result is not a constant name, and so do getExerciseKey and isFreeVideos, which
		// call this.
		return MuscleGroupItemType.valueOf(
				mMuscleGroup.replace("/", "").replace(" ", "").toUpperCase());
	}
	
	@Override
	protected void updateSearchResults(String searchTerm){
	
		final DBAdapter realDatabaseAdapter = DBAdapter.getDBAdapter(getActivity());
		final ExerciseDBRepository exerciseDbRepos = new ExerciseDBRepository(
				realDatabaseAdapter);
		
		if (isFreeVideos()) {
			exercises = exerciseDbRepos.getAllFreeExercises(searchTerm, (AppManager) getActivity().getApplication());
		} else {
			exercises = exerciseDbRepos.getBaseExerciseByMuscleGroup(mMuscleGroup, searchTerm, isPurchased());
		}
		
		// Each search swaps in a new adapter over the freshly loaded list.
		mAdapter = new ExerciseSearchAdapter(
										getActivity(),
										R.layout.table_row_title_thumbnail, 
										exercises,
										isPurchased());
		setListAdapter(mAdapter);
	}
	
	@Override
	public TextView.OnEditorActionListener getOnSearchEditorActionListener(final MenuItem menuItem, final InputMethodManager inputMethodManager, final EditText searchField) {
		final TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView v, int keyId, KeyEvent event) {
	        	// Collapses the search action view and hides the soft keyboard without consuming
	        	// the action.
	        	menuItem.collapseActionView();
	        	inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	        	return false;
	        }
	    };
	    return listener;
	}
}

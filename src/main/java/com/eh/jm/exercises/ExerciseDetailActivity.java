package com.eh.jm.exercises;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;

/**
 * Shows ExerciseDetailFragment on its own screen, for the fitness plan, the planner and the
 * widget. The intent extras are the fragment's arguments.
 */
public class ExerciseDetailActivity extends JMActivity {

	/**
	 * @param from where the detail was opened from; may be null
	 */
	public static Bundle getArguments(int mExerciseId, LocationFrom from) {
		return ExerciseDetailFragment.getArgument(mExerciseId, from);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);

		if (savedInstanceState == null) {
			ExerciseDetailFragment fragment = new ExerciseDetailFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_fragment_container, fragment, ExerciseDetailFragment.TAG)
					.commit();
		}
	}
}

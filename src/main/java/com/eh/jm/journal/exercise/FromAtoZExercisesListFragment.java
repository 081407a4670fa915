/*
 * Loads the exercises returned by getAtoZExercises for the current user on a background database
 * task and hands them to the inherited list adapter. onViewCreated calls the superclass first so
 * that list, progressBar and adapter exist before loadAtoZExercises touches them. The task hides
 * the empty view and shows the progress bar, builds the facade and the user on demand off the main
 * thread, then hides the progress bar and passes any non-null list to the adapter.
 */
package com.eh.jm.journal.exercise;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.user.UserManager;

import java.util.List;

public class FromAtoZExercisesListFragment extends BaseExercisesListFragment {
	
	private static final Logger LOG = Logger.getLogger(FromAtoZExercisesListFragment.class.getSimpleName());

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list.setFastScrollEnabled(true);
		loadAtoZExercises();
		AppManager.getInstance().logTrackingEvent("Journal", "Exercise - AtoZ");
	}
	
	@Override
	protected BaseExercisesAdapter getAdapter() {
		return new FromAtoZExercisesAdapter(getActivity());
	}
	
	private void loadAtoZExercises() {
		LOG.d("loadAtoZExercises(): activity - " + getActivity());
		// The application context is captured here on the main thread, so the background step
		// never calls getActivity, which returns null once the fragment is detached.
		final Context appContext = getActivity().getApplicationContext();
		new DatabaseAsyncTask<Void, Void, List<Exercise>>() {
			
			@Override
			protected void onPreExecute() {
				LOG.d("loadAtoZExercises(): onPreExecute()");
				list.getEmptyView().setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected List<Exercise> doInBackground(Void... params) {
				LOG.d("loadAtoZExercises(): doInBackground()");
				if (journalFacade == null) {
					journalFacade = new JournalFacade(DBAdapter.getDBAdapter(appContext));
				}
				// The user is loaded from the database when absent because mUserId is read right
				// after.
				if (UserManager.user == null) {
					UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(appContext));
				}
				return journalFacade.getAtoZExercises(UserManager.user.mUserId);
			};

			@Override
			protected void onPostExecute(List<Exercise> result) {
				LOG.d("loadAtoZExercises(): onPostExecute()");
				progressBar.setVisibility(View.GONE);
				// On a null result the progress bar is still hidden, but the adapter keeps
				// whatever it showed before.
				if (result != null) {
					LOG.d("loadAtoZExercises(): load %d entities", result.size());
					adapter.setExercises(result);
				}
			};
		}.executeTask();
	}
}

/*
 * Runs the user's text through getExerciseMatchedUserQuery on a background task and shows the
 * matches. getInstance stores the first query in the arguments, onViewCreated runs it, and the
 * activity then calls updateSearchQuery as the text changes. At most one task runs at a time. A
 * query arriving meanwhile only sets a flag; when the task ends, its result is dropped and the
 * latest query runs instead.
 */
package com.eh.jm.journal.exercise;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.journal.JournalAddBaseActivity;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.user.UserManager;

import java.util.List;

public class SearchExercisesFragment extends BaseExercisesListFragment {

	public static final String TAG = SearchExercisesFragment.class.getSimpleName();
	private static final Logger LOG = Logger.getLogger(TAG);
	/**
	 * The argument key is prefixed with the class name.
	 */
	private static final String QUERY_KEY = TAG.concat(".QUERY_KEY");

	private String query;
	
	/**
	 * isQuerying is set from onPreExecute until onPostExecute; isNeedToRequery records that the
	 * query changed inside that window.
	 */
	private boolean isQuerying;
	private boolean isNeedToRequery;
	
	protected JournalFacade journalFacade;

	public static SearchExercisesFragment getInstance(String query, OnUserSelectExerciseListener exerciseListener) {
		SearchExercisesFragment fragment = new SearchExercisesFragment();
		Bundle args = new Bundle(1);
		args.putString(QUERY_KEY, query);
		fragment.setArguments(args);
		fragment.setOnUserSelectExerciseListener(exerciseListener);
		return fragment;
	}
	
	@Override
	protected ExercisesAdapter getAdapter() {
		return new ExercisesAdapter(getActivity());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateSearchQuery(parseArgsQuery(getArguments()));
		AppManager.getInstance().logTrackingEvent("Journal", "Exercise - Search");
	}
	
	public void updateSearchQuery(String query) {
		LOG.d("updateSearchQuery(): query - " + query);
		this.query = query;
		// Null or "" clears the displayed exercises without touching the database.
		if (TextUtils.isEmpty(query)) {
			LOG.d("updateSearchQuery(): query is Empty");
			adapter.clearDisplayedExercises();
		} else {
			loadExercises();
		}
	}
	
	private String parseArgsQuery(Bundle args) {
		return args == null ? null : args.getString(QUERY_KEY);
	}

	private void loadExercises() {
		LOG.d("loadExercises(): activity - " + getActivity());
		// For example, typing "r", "ru", "run" quickly: "r" starts a task, and "ru" and "run" only
		// set the flag. When "r" finishes, one new task runs with "run", because the query field
		// holds the newest text.
		if (isQuerying) {
			LOG.d("loadExercises(): exercises load process already in progress");
			isNeedToRequery = true;
		} else {
			final Context appContext = getActivity().getApplicationContext();
			new DatabaseAsyncTask<Void, Void, List<Exercise>>() {
	
				@Override
				protected void onPreExecute() {
					LOG.d("loadExercises(): onPreExecute()");
					isQuerying = true;
					((JournalAddBaseActivity) getActivity()).showProgressInSearchView();
					list.getEmptyView().setVisibility(View.GONE);
				}
	
				@Override
				protected List<Exercise> doInBackground(Void... params) {
					LOG.d("loadExercises(): doInBackground()");
					if (journalFacade == null) {
						journalFacade = new JournalFacade(DBAdapter.getDBAdapter(appContext));
					}
					if (UserManager.user == null) {
						UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(appContext));
					}
					// The query field is read at run time, not captured when the task was created.
					return journalFacade.getExerciseMatchedUserQuery(query, UserManager.user.mUserId);
				}
	
				@Override
				protected void onPostExecute(List<Exercise> result) {
					LOG.d("loadExercises(): onPostExecute()");
					isQuerying = false;
					// a newer query arrived while this one was running
					if (isNeedToRequery) {
						isNeedToRequery = false;
						if (getActivity() != null) {
							loadExercises();
						}
					} else if (getActivity() != null) {  // the fragment may be detached from its activity by now
						((JournalAddBaseActivity) getActivity()).hideProgressInSearchView();
						// Matches are shown only while the query is still non-empty, so a search
						// cleared during the run does not refill the list.
						if (result != null && !TextUtils.isEmpty(query)) {
							LOG.d("loadExercises(): load %d entities", result.size());
							adapter.setExercises(result);
						}
					}
				};
			}.executeTask();
		}
	}


}

/*
 * Loads the user's frequently added exercises from the local database on a background task and
 * fills the list when the task finishes. A progress bar replaces the empty view while loading. The
 * journal facade and the current user are created lazily inside the task if they do not exist yet.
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

public class FrequentlyExercisesListFragment extends BaseExercisesListFragment {

    private static final Logger LOG = Logger.getLogger(FrequentlyExercisesListFragment.class.getSimpleName());

//
// LIFECYCLE
//

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppManager.getInstance().logTrackingEvent("Journal", "Exercise - Frequent");
        loadFrequenltyExercises();
    }

//
// OVERRIDE METHODS
//

    @Override
    protected ExercisesAdapter getAdapter() {
        return new ExercisesAdapter(getActivity());
    }

//
// PRIVATE METHODS
//

    private void loadFrequenltyExercises() {
        LOG.d("loadFrequenltyExercises(): activity - " + getActivity());
        // The application context is taken once on the main thread, so the background work does
        // not call getActivity.
        final Context appContext = getActivity().getApplicationContext();
        new DatabaseAsyncTask<Void, Void, List<Exercise>>() {

            @Override
            protected void onPreExecute() {
                LOG.d("loadFrequenltyExercises(): onPreExecute()");
                // The empty view is hidden while loading so an empty message does not flash before
                // results arrive.
                list.getEmptyView().setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<Exercise> doInBackground(Void... params) {
                LOG.d("loadFrequenltyExercises(): doInBackground()");
                // The facade is created on first use and then kept in the field for later loads.
                if (journalFacade == null) {
                    journalFacade = new JournalFacade(DBAdapter.getDBAdapter(appContext));
                }
                // The user is loaded from the database when it is not set yet, because the query
                // below needs mUserId.
                if (UserManager.user == null) {
                    UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(appContext));
                }
                return journalFacade.getFrequentlyAddedExercises(UserManager.user.mUserId);
            }

            @Override
            protected void onPostExecute(List<Exercise> result) {
                LOG.d("loadFrequenltyExercises(): onPostExecute()");
                progressBar.setVisibility(View.GONE);

                // A null result leaves the adapter's current list unchanged; only the progress bar
                // is hidden.
                if (result != null) {
                    LOG.d("loadFrequenltyExercises(): load %d entities", result.size());
                    adapter.setExercises(result);
                }
            }
        }.executeTask();
    }
}

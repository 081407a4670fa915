/*
 * Fills the inherited food list with the current user's frequently added foods and logs a tracking
 * event named after the meal type. The query runs on a background DatabaseAsyncTask. Before it
 * starts, the empty view is hidden and the progress bar is shown, and the results are handed to
 * the inherited adapter afterwards. The journal facade and the user are created on demand inside
 * the background step, so loading works even when neither was set up earlier.
 */
package com.eh.jm.journal.food;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.user.UserManager;

import java.util.List;

public class FrequentlyFoodFragment extends BaseFoodListFragment {

    private static final Logger LOG = Logger.getLogger(FrequentlyFoodFragment.class);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts from onViewCreated because the task touches the list, progress bar and
        // adapter, which must already exist.
        loadFrequenltyFood();

        String mealType = getMealType();
        AppManager.getInstance().logTrackingEvent("Journal", mealType + " Frequently Added");
    }

    private void loadFrequenltyFood() {
        LOG.d("loadFrequenltyFood(): activity - " + getActivity());
        final Context appContext = getActivity().getApplicationContext();
        new DatabaseAsyncTask<Void, Void, List<FoodHistory>>() {

            @Override
            protected void onPreExecute() {
                LOG.d("loadFrequenltyFood(): onPreExecute()");
                // The empty view is hidden while loading so it does not show before any data has
                // arrived.
                list.getEmptyView().setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<FoodHistory> doInBackground(Void... params) {
                LOG.d("loadFrequenltyFood(): doInBackground()");
                if (journalFacade == null) {
                    journalFacade = new JournalFacade(DBAdapter.getDBAdapter(appContext));
                }
                if (UserManager.user == null) {
                    // When no user is loaded, UserManager is initialized from the database first,
                    // because the query below reads UserManager.user's id.
                    UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(appContext));
                }
                return journalFacade.getFrequentlyAddedFood(UserManager.user.mUserId);
            }

            @Override
            protected void onPostExecute(List<FoodHistory> result) {
                LOG.d("loadFrequenltyFood(): onPostExecute()");

                progressBar.setVisibility(View.GONE);

                // A null result only hides the progress bar and leaves whatever the adapter
                // already held.
                if (result != null) {
                    LOG.d("loadFrequenltyFood(): load %d entities", result.size());
                    adapter.setFoods(result);
                }
            }
        }.executeTask();
    }
}

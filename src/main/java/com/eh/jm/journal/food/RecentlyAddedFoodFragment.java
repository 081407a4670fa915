/*
 * Shows the user's recently added foods and passes a tapped food to the selection listener.
 * onCreateView logs a tracking event and inflates the shared list layout; onViewCreated then
 * creates the adapter and click handling before starting the database load, since the load's
 * result is handed to that adapter. The load hides the empty view, shows the progress bar, creates
 * the journal facade and current user if they are missing, queries recent food for that user and
 * fills the adapter with the result.
 */
package com.eh.jm.journal.food;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.RecentlyAddedFood;
import com.eh.shared.appmanager.user.UserManager;

import java.util.List;

/**
 * Displays a list of user recently added food. Provide user functionality of choosing suggested food.
 *<p>
 *   You should use {@link #getInstance} to init instance of RecentlyAddedFoodFragment.
 * </p>
 *
 */
public class RecentlyAddedFoodFragment extends BaseFoodListFragment {

    /**
     * Log tag of the class.
     */
    private static final String TAG = RecentlyAddedFoodFragment.class.getSimpleName();

    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * @return new instance of RecentlyAddedFoodFragment.
     */
    public static RecentlyAddedFoodFragment getInstance() {
        // Returns a fragment with no arguments and no listener set.
        return new RecentlyAddedFoodFragment();
    }
    /**
     * Created in initUI and read both by the click handler and when the load finishes.
     */
    private RecentlyAddedFoodAdapter adapter;

    //-------------------- LIFE CYCLE METHODS -------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String mealType = getMealType();
        // Example: meal type "Lunch" logs the event "Lunch Recently added" under "Journal".
        AppManager.getInstance().logTrackingEvent("Journal", mealType + " Recently added");
        return inflater.inflate(R.layout.journal_add_food_base_food_list_fragment,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before the load: onPostExecute calls adapter.setFoods.
        initUI();
        loadRecentlyAddedFood();
    }

    // -------------------- INIT METHODS --------------------------------------------------------------------

    private void initUI() {

        LOG.d("initUI()");
        // The adapter also receives foodListener as it is at this moment.
        list.setAdapter(adapter = new RecentlyAddedFoodAdapter(getActivity(), foodListener));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentlyAddedFood food = adapter.getItem(position);
                LOG.d("onItemClick(): item clicked - " + food);
                // Without a listener a tap is only logged.
                if(foodListener != null) {
                    foodListener.onUserSelectFood(food);
                }
            }
        });
    }

    private void loadRecentlyAddedFood() {

        LOG.d("loadRecentlyAddedFood(): activity - " + getActivity());
        // Requires the fragment to be attached, as getActivity() is dereferenced directly.
        final Context appContext = getActivity().getApplicationContext();
        new DatabaseAsyncTask<Void, Void, List<RecentlyAddedFood>>() {
            @Override
            protected void onPreExecute() {
                LOG.d("loadRecentlyAddedFood(): onPreExecute()");
                // Requires the list to have an empty view; it stays hidden while loading so it
                // does not flash before results arrive.
                list.getEmptyView().setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<RecentlyAddedFood> doInBackground(Void... params) {
                LOG.d("loadRecentlyAddedFood(): doInBackground()");
                // The facade is created lazily in the background, on the context taken before the
                // task started.
                if (journalFacade == null) {
                    journalFacade = new JournalFacade(DBAdapter
                            .getDBAdapter(appContext));
                }
                // Loads the current user from the database when none is held, so the next line can
                // read its id.
                if(UserManager.user == null) {
                    UserManager.initWithDatabaseAdapter(DBAdapter
                            .getDBAdapter(appContext));
                }
                return journalFacade.getRecentlyAddedFood(UserManager.user.mUserId);
            }

            @Override
            protected void onPostExecute(List<RecentlyAddedFood> result) {
                LOG.d("loadRecentlyAddedFood(): onPostExecute()");
                progressBar.setVisibility(View.GONE);
                // The progress bar is hidden either way; a null result leaves the rows already
                // shown unchanged.
                if (result != null) {
                    LOG.d("loadFrequenltyFood(): load %d entities", result.size());
                    adapter.setFoods(result);
                }
            }
        }.executeTask();
    }

    // -------- OnUserSelectedFoodSection interface ---------------------------------------

    public interface OnUserSelectedFoodSection {

        /**
         * Receives a list of recently added foods for a chosen section.
         */
        void onUserSelectFoodSection(List<RecentlyAddedFood> foods);
    }
}

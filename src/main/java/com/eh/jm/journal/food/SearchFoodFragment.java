package com.eh.jm.journal.food;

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
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.user.UserManager;

import java.util.List;

/**
 * Fragment shown food, that filtered by user query. Allow user make new search
 * by updating search query by {@link #updateSearchQuery(String)}
 *<p>
 * For initialization of SearchFoodFragment should use {@link #getInstance(String, OnUserSelectFoodListener)}
 * </p>
 *
 */
public class SearchFoodFragment extends BaseFoodListFragment {

    /**
     * Tag of the current class
     */
    public static final String TAG = SearchFoodFragment.class.getSimpleName();

    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Prefixing with the class tag keeps the key distinct inside the arguments bundle.
     */
    private static final String QUERY_KEY = TAG.concat(".QUERY_KEY");

    private String query;


    /**
     * Use this method for creating new instance of SearchFoodFragment.
     *
     * @param query is search query for filtering food collection
     * @param foodListener of user selecting food action
     * @return new instance of SearchFoodFragment with specific search query.
     */
    public static SearchFoodFragment getInstance(String query, OnUserSelectFoodListener foodListener) {

        SearchFoodFragment fragment = new SearchFoodFragment();
        Bundle args = new Bundle(1);
        args.putString(QUERY_KEY, query);
        fragment.setArguments(args);
        // The listener is kept on the instance only, not in the arguments, so a fragment recreated
        // by the system has none.
        fragment.setOnFoodSelectedListener(foodListener);
        return fragment;
    }

    //-------------------- LIFE CYCLE METHODS -------------------------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing or empty query in the arguments clears the list rather than loading.
        updateSearchQuery(parseArgsQuery(getArguments()));

        String mealType = getMealType();
        AppManager.getInstance().logTrackingEvent("Journal", mealType + " Search");
    }

    /**
     * Use this method for filtering food list by specific query. Query can be a pattern of food name (for exampe "bee...").
     * @param query of search
     */
    public void updateSearchQuery(String query) {
        LOG.d("updateSearchQuery(): query - " + query);
        this.query = query;
        // TextUtils.isEmpty treats both null and "" as empty.
        if(TextUtils.isEmpty(query)) {
            LOG.d("updateSearchQuery(): query is Empty");
            // nothing to search for, so clear the displayed food
            adapter.clearDisplayedFood();
        } else {
            loadFood();
        }
    }

    private String parseArgsQuery(Bundle args) {
        return args == null ? null : args.getString(QUERY_KEY);
    }

    private void loadFood() {
        LOG.d("loadFood(): activity - " + getActivity());
        // Only one query runs at a time. Newer queries just set a flag, and the rerun reads the
        // latest this.query, so intermediate queries are skipped.
        if(isQuerying) {
            LOG.d("loadFood(): food load process already in progress");
            isNeedToRequery = true;
        } else {
            final Context appContext = getActivity().getApplicationContext();
            new DatabaseAsyncTask<Void, Void, List<FoodHistory>>() {
                @Override
                protected void onPreExecute() {
                    LOG.d("loadFood(): onPreExecute()");
                    // Both flags are changed only in onPreExecute and onPostExecute, which run on
                    // the UI thread.
                    isQuerying = true;
                    ((JournalAddBaseActivity)getActivity()).showProgressInSearchView();
                    list.getEmptyView().setVisibility(View.GONE);
                }

                @Override
                protected List<FoodHistory> doInBackground(Void... params) {
                    LOG.d("loadFood(): doInBackground()");
                    if (journalFacade == null) {
                        journalFacade = new JournalFacade(DBAdapter
                                .getDBAdapter(appContext));
                    }
                    if(UserManager.user == null) {
                        UserManager.initWithDatabaseAdapter(DBAdapter
                                .getDBAdapter(appContext));
                    }

                    // The query is read when the background step runs, not when the task was
                    // created.
                    return journalFacade.getFoodMatchedUserQuery(query, UserManager.user.mUserId);
                }

                @Override
                protected void onPostExecute(List<FoodHistory> result) {
                    LOG.d("loadFood(): onPostExecute()");
                    isQuerying = false;
                    // Results of an outdated query are dropped and the search progress stays
                    // visible until the rerun finishes.
                    if(isNeedToRequery) {
                        isNeedToRequery = false;
                        if(getActivity() != null) {
                            loadFood();
                        }
                    } else {
                        // the fragment may be detached from its activity by now
                        JournalAddBaseActivity activity = (JournalAddBaseActivity)getActivity();
                        if(activity != null) {
                            activity.hideProgressInSearchView();
                            // The query may have been cleared while loading; results are not shown
                            // for an empty query.
                            if (result != null && !TextUtils.isEmpty(query)) {
                                LOG.d("loadFrequenltyFood(): load %d entities", result.size());
                                adapter.setFoods(result);
                            }
                        }
                    }
                }
            }.executeTask();
        }
    }
}

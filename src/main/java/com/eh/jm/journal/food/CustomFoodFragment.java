/*
 * Shows the signed-in user's custom foods in the inherited list and lets the user delete them.
 * When the view is created, a delete callback goes into a CustomFoodAdapter and a background
 * database load fills the list. A delete marks the food and its history entry for delete sync,
 * sets the history entry inactive and sends the request through JournalRequestsFacade. The
 * broadcast receiver is registered only between onResume and onPause, and any successful journal
 * request reported through it reloads the list.
 */
package com.eh.jm.journal.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.journal.data.JournalRequestsFacade;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.CustomFood;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.IJournalRequestListener;
import com.eh.shared.appmanager.user.sync.journal.JournalBroadcastReceiver;
import com.eh.shared.appmanager.user.sync.journal.JournalDataMapper;

import java.util.List;

/**
 * Listens for journal request results so the list can be refreshed after a delete finishes.
 */
public class CustomFoodFragment extends BaseFoodListFragment implements IJournalRequestListener {
    private static final String TAG = CustomFoodFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    private CustomFoodAdapter adapter;
    private JournalBroadcastReceiver broadcastReceiver;

    private JournalRequestsFacade journalRequestFacade;

    public static CustomFoodFragment getInstance() {
        CustomFoodFragment fragment = new CustomFoodFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The tracking label combines the meal type with a fixed suffix, for example a meal type
        // of "Lunch" logs "Lunch Custom Food".
        String mealType = getMealType();
        AppManager.getInstance().logTrackingEvent("Journal", mealType + " Custom Food");

        // Both objects are created once per fragment instance, so onResume and onPause register
        // and unregister the same receiver each time.
        broadcastReceiver = new JournalBroadcastReceiver(this);
        journalRequestFacade = new JournalRequestsFacade(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_add_food_base_food_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new CustomFoodAdapter(getActivity(), new CustomFoodAdapter.OnUserDeleteCustomFoodListener() {
            @Override
            public void onUserDeleteCustomFood(CustomFood customFood) {
                if (customFood == null) {
                    LOG.w("onUserDeleteCustomFood(): customFood entry is NULL - do nothing");
                } else {
                    LOG.d("onUserDeleteCustomFood(): user try to delete customFood - " + customFood.getFoodHistory().getName());
                    // The food and its history entry both get the delete action's sync status, so
                    // the request carries the state for both records.
                    int syncStatus = JournalDataMapper.getActionTypeFromRequest(JournalRequestType.JournalRequestTypeDelete);
                    customFood.setmSyncStatusId(syncStatus);
                    customFood.getFoodHistory().setmSyncStatusId(syncStatus);
                    // Setting the history entry inactive as well means later history queries can
                    // treat it as removed.
                    customFood.getFoodHistory().setActive(false);
                    // The list is not changed here; it reloads only when the result broadcast
                    // reports success.
                    journalRequestFacade.customFoodEntryRequest(JournalRequestType.JournalRequestTypeDelete,
                            customFood);
                }
            }
        });
        list.setAdapter(adapter);
        // Loading starts only after the adapter is attached, because onPostExecute writes into
        // this adapter.
        loadCustomFood();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering in onPause means results that arrive while the fragment is paused trigger
        // no reload.
        if (broadcastReceiver != null) {
            broadcastReceiver.registerForBroadcast(broadcastReceiver, getActivity());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (broadcastReceiver != null) {
            broadcastReceiver.unregisterForBroadcast(broadcastReceiver, getActivity());
        }
    }

    private void loadCustomFood() {
        LOG.d("loadCustomFood(): activity - "+ getActivity());
        // Only the application context is captured, so the background step does not keep a
        // reference to the activity.
        final Context appContext = getActivity().getApplicationContext();

        new DatabaseAsyncTask<Void, Void, List<CustomFood>>() {
            @Override
            protected void onPreExecute() {
                LOG.d("loadCustomFood(): onPreExecute()");
                // The empty view and the progress bar swap roles while loading, so "no items" is
                // not shown before the query finishes.
                list.getEmptyView().setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<CustomFood> doInBackground(Void... params) {
                LOG.d("loadCustomFood(): doInBackground()");
                // The facade and the user are created lazily on the background thread, so the
                // database query can run even if neither is set up yet.
                if (journalFacade == null) {
                    journalFacade = new JournalFacade(DBAdapter.getDBAdapter(appContext));
                }
                if (UserManager.user == null) {
                    UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(appContext));
                }
                // The query is scoped to the current user's id, so another user's custom foods are
                // never loaded here.
                return journalFacade.getUserCustomFood(UserManager.user.mUserId);
            }

            @Override
            protected void onPostExecute(List<CustomFood> result) {
                LOG.d("loadCustomFood(): onPostExecute()");
                progressBar.setVisibility(View.GONE);
                // A null result leaves the adapter's previous contents in place; only the progress
                // bar is hidden.
                if (result != null) {
                    LOG.d("loadFrequenltyFood(): load %d entities", result.size());
                    adapter.setFoods(result);
                }
            }
        }.executeTask();
    }

    @Override
    public void OnJournalRequestCompleted(Intent intent) {
        boolean success = JournalBroadcastReceiver.getRequestStatus(intent);
        if (!success) {
            LOG.w("OnJournalRequestCompleted(): DELETE CUSTOM FOOD FAILED");
        } else {
            LOG.d("OnJournalRequestCompleted(): CUSTOM FOOD DELETED SUCCESSFULLY");
            loadCustomFood();
        }
    }
}

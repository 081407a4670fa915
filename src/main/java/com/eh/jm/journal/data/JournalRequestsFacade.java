/*
 * Drives journal requests from an Activity. Each call records the request type (and the dates for
 * reads), shows a shared progress dialog for writes, and hands the work to a JournalDBWrapper.
 * When the local result arrives in onDBRequestFinished, it decides whether to follow up with a
 * server sync through JournalSyncWrapper. Results go out as Intents via JournalBroadcastReceiver:
 * for local data, for sync data, or both. Both wrappers call back into this object, so
 * requestType, startDate and endDate describe the most recent request when the callbacks arrive.
 */
package com.eh.jm.journal.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.eh.android.utils.NetworkUtils;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.CustomFood;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.eh.shared.appmanager.user.sync.journal.JournalBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

public class JournalRequestsFacade implements OnJournalRequestListener {

    public static final String TAG = JournalRequestsFacade.class
        .getSimpleName();

    private Activity activity;

    private JournalSyncWrapper syncWrapper;
    private JournalDBWrapper dbWrapper;
    /**
     * Read by both callbacks to label the broadcast, so it holds the type of the most recent
     * request started here.
     */
    private JournalRequestType requestType;
    private ProgressDialog progressDialog;

    /**
     * Kept so that onDBRequestFinished can repeat the same read against the server; a null endDate
     * marks a single-day read.
     */
    private Date startDate;
    private Date endDate;

    public JournalRequestsFacade(Activity activity) {
        super();
        this.activity = activity;

        // Both wrappers report back to this object through OnJournalRequestListener.
        dbWrapper = new JournalDBWrapper(this);
        syncWrapper = new JournalSyncWrapper(this);

    }

    public void cancelExistingRequests() {
        dbWrapper.cancelGetRequest();

        // The sync task is cancelled only while a sync is flagged as running; the database range
        // task is cancelled unconditionally.
        if (syncWrapper.isSyncing()) {
            syncWrapper.cancelRequest();
        }
    }

    /*
     * Will Sync data for the past 3 months if this is a fresh install
     */
    public boolean syncFreshInstallJournalData() {

        boolean needsSync = false;
        AppProperties props = AppManager.getInstance().getAppProperties();
        // History sync needs the property set to true (in any case) and no app version stored as
        // having synced history. The sync wrapper stores that version after a successful initial
        // sync, which turns this off for later calls.
        boolean getJournalHistory = props.getProperty("database.get_past_journal_data")
            .equalsIgnoreCase("true");

        // sync last 3 months data if this is a fresh install
        if (getJournalHistory && JMSharedPreferencesManager.getJournalHistoryDataSyncedForVersion() == null) {
            needsSync = true;
            // The dialog stays up until onSyncRequestFinished hides it, because
            // onDBRequestFinished does not hide it when this method returns true.
            showProgressDialog();
            requestType = JournalRequestType.JournalRequestTypeGet;
            syncWrapper.syncFreshInstallJournalData(activity);
        }

        return needsSync;
    }

    /********** FOOD ENTRY  METHODS ***********/
    // Get Journal for Date
    public void getJournalForDate(Date date, boolean showDeleted) {

        // Reads cancel in-flight range and sync work before recording their own dates; unlike
        // writes, they show no progress dialog.
        cancelExistingRequests();
        requestType = JournalRequestType.JournalRequestTypeGet;
        startDate = date;
        // Clearing endDate makes the follow-up sync use the single-date server call.
        endDate = null;

        dbWrapper.getJournalForDate(date, showDeleted);
    }

    // Get Journal for Date Range
    public void getJournalForDateRange(Date startDate, Date endDate,
                                       boolean showDeleted) {

        cancelExistingRequests();
        requestType = JournalRequestType.JournalRequestTypeGet;
        this.startDate = startDate;
        this.endDate = endDate;

        dbWrapper.getJournalForDateRange(startDate, endDate, showDeleted);
    }

    public void foodJournalEntryRequest(JournalRequestType requestType, JournalEntry journalEntry,
                                        Journal journal) {

        showProgressDialog();

        // A delete is passed to the database layer as an update, and the broadcast labels it as an
        // update too.
        if (requestType == JournalRequestType.JournalRequestTypeDelete) {
            requestType = JournalRequestType.JournalRequestTypeUpdate;
        }

        this.requestType = requestType;

        dbWrapper.foodJournalEntryRequest(requestType, journalEntry, journal);
    }

    public void addFoodJournalEntryForDate(JournalEntry journalEntry, Date journalDate) {

        showProgressDialog();
        requestType = JournalRequestType.JournalRequestTypeAdd;

        dbWrapper.addFoodJournalEntryForDate(journalEntry, journalDate);
    }

    public void updateDateForfoodJournalEntry(JournalEntry journalEntry,
                                              Journal oldJournal, Date newJournalDate) {

        showProgressDialog();
        requestType = JournalRequestType.JournalRequestTypeUpdate;

        dbWrapper.updateDateForfoodJournalEntry(journalEntry, oldJournal,
            newJournalDate);
    }

    /********** EXERCISE METHODS ***********/

    public void exerciseJournalEntryRequest(JournalRequestType requestType, ExerciseJournalEntry journalEntry,
                                            Journal journal) {

        showProgressDialog();

        // Same delete-to-update rewrite as for food entries.
        if (requestType == JournalRequestType.JournalRequestTypeDelete) {
            requestType = JournalRequestType.JournalRequestTypeUpdate;
        }

        this.requestType = requestType;

        dbWrapper.exerciseJournalEntryRequest(requestType, journalEntry, journal);
    }

    public void addExerciseJournalEntryForDate(ExerciseJournalEntry exerciseEntry,
                                               Date journalDate) {

        showProgressDialog();
        requestType = JournalRequestType.JournalRequestTypeAdd;

        dbWrapper.addExerciseJournalEntryForDate(exerciseEntry, journalDate);
    }

    public void updateDateForExerciseJournalEntry(ExerciseJournalEntry exerciseEntry,
                                                  Journal oldJournal, Date newJournalDate) {

        showProgressDialog();
        requestType = JournalRequestType.JournalRequestTypeUpdate;

        dbWrapper.updateDateForExerciseJournalEntry(exerciseEntry, oldJournal,
            newJournalDate);
    }

    /*********** Custom Food Methods *******************/
    public void customFoodEntryRequest(JournalRequestType requestType,
                                       CustomFood customFood) {

        showProgressDialog();

        if (requestType == JournalRequestType.JournalRequestTypeDelete) {
            requestType = JournalRequestType.JournalRequestTypeUpdate;
        }

        this.requestType = requestType;

        dbWrapper.customFoodRequest(requestType, customFood);
    }

    /**
     * Journal Async Call back Methods
     ***/

    @Override
    public void onDBRequestFinished(boolean success, List<?> list) {

        boolean isSync = false;
        boolean needsRefresh = false;

        // Handle failed cases
        if (!success) {
            // Failures are broadcast with no results and marked finished, and no sync is
            // attempted.
            journalRequestCompletedWithResults(requestType, null, success, isSync,
                needsRefresh, true);
            hideProgressDialog();
        }
        // If this the first time installing the app
        else if (syncFreshInstallJournalData()) {
            // progress dialog is already being shown in this case
            journalRequestCompletedWithResults(requestType, list, success,
                isSync, needsRefresh, false);
        } else {
            // isFinished decides whether the local result is broadcast now; syncFinished tells the
            // receiver whether a sync result will follow. For example, a Get with a network
            // connection broadcasts now with syncFinished false and starts a sync. A write with a
            // connection broadcasts nothing yet and waits for the sync callback. Without a
            // connection, both cases broadcast now with syncFinished true.
            boolean isFinished = false;
            boolean syncFinished = false;

            if (requestType == JournalRequestType.JournalRequestTypeGet) {
                // try and get the latest content on this journal entry
                // if successful it will be broadcasted
                if (NetworkUtils.hasNetworkConnection(activity)) {
                    // A stored endDate means the triggering read was a range, so the server is
                    // asked for the same range.
                    if (endDate != null) {
                        syncWrapper.getJournalForDateRange(activity, startDate,
                            endDate);
                    } else {
                        syncWrapper.getJournalForDate(activity, startDate);
                    }
                } else {
                    isFinished = true;
                    syncFinished = true;
                }
                // needsRefresh is set only when the local read returned entries.
                if (list.size() > 0) {
                    needsRefresh = true;
                }
                // Reads always broadcast the local result right away, whether or not a sync was
                // started.
                isFinished = true;
            } else {
                // sync Journal for change
                if (NetworkUtils.hasNetworkConnection(activity)) {
                    // Writes sync only today's journal, not the date of the changed entry.
                    syncWrapper.syncJournalData(activity);
                } else {
                    isFinished = true;
                    syncFinished = true;
                }
            }

            if (isFinished) {
                journalRequestCompletedWithResults(requestType, list, success, isSync,
                    needsRefresh, syncFinished);
                hideProgressDialog();
            }
        }
    }

    @Override
    public void onSyncRequestFinished(boolean success, boolean needsRefresh,
                                      List<?> list) {

        boolean isSync = true;
        // A sync result always ends the request: it is broadcast as sync data, marked finished,
        // and the dialog is closed.
        boolean isFinished = true;

        journalRequestCompletedWithResults(requestType, list, success,
            isSync, needsRefresh, isFinished);
        hideProgressDialog();
    }

    private void showProgressDialog() {
        // Reuses a dialog that is still showing, so overlapping requests share one dialog and a
        // single hide closes it for all of them.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, "Syncing...",
                "This may take a moment", false);
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss() detaches the dialog from the window. The next show creates a new one
            // because this one is no longer showing.
            progressDialog.dismiss();
        }
    }

    // broadcasting that the request has finished
    private void journalRequestCompletedWithResults(JournalRequestType requestType,
                                                    List<?> entries,
                                                    boolean status,
                                                    boolean isSync,
                                                    boolean refresh,
                                                    boolean isFinished) {

        Intent intent = new Intent();
        intent.putExtra("JOURNAL_REQUEST_STATUS",
            status);

        String results = null;
        // A null or empty list is sent as a null results extra rather than as an empty JSON array.
        if (entries != null && entries.size() > 0) {
            Gson gson = new Gson();
            // Gson receives the list type through an anonymous TypeToken subclass, the usual way
            // to keep generic type information.
            results = gson.toJson(entries, new TypeToken<List<?>>() {
            }.getType());
        }
        intent.putExtra("JOURNAL_REQUEST_TYPE",
            requestType.getValue());
        intent.putExtra("JOURNAL_REQUEST_RESULTS",
            results);
        intent.putExtra("IS_SYNC", isSync);

        // isFinished travels alongside the Intent to the receiver rather than as an extra.
        JournalBroadcastReceiver.sendBroadcast(intent, isFinished);
    }
}

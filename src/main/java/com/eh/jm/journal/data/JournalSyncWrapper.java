/*
 * Builds SyncJournalRequest objects for a single date, a date range, today, or a fresh-install
 * history window. Each request runs on a SyncJournalServiceTask against URLs read from the
 * application's environment properties. Only one service task is held at a time, and starting a
 * new sync cancels the previous one. When the task reports back through
 * onBaseServiceRequestFinished, the wrapper clears its syncing flag and stores sync timestamps on
 * success. It then forwards the status and the returned journals to its OnJournalRequestListener.
 */
package com.eh.jm.journal.data;

import android.app.Activity;
import android.util.Log;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.JSONUtil;
import com.eh.jm.app.JMApplication;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.eh.shared.appmanager.services.OnBaseServiceListener;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.SyncJournalRequest;
import com.eh.shared.appmanager.user.sync.journal.SyncJournalResponseHelper;
import com.eh.shared.appmanager.user.sync.journal.SyncJournalServiceTask;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JournalSyncWrapper implements OnBaseServiceListener {

    private String TAG = JournalSyncWrapper.class.toString();

    /**
     * True from startJournalSync until the service callback; the facade checks it before
     * cancelling.
     */
    private boolean isSyncing;
    /**
     * Length of the history window fetched on a fresh install.
     */
    private int INITIAL_JOURNAL_SYNC_MONTHS = 3;
    private SyncJournalServiceTask syncJournalServiceTask = null;
    /**
     * Set by syncFreshInstallJournalData so a successful callback records the app version as
     * having synced history.
     */
    private boolean isInitialSync = false;
    private OnJournalRequestListener requestListener;

    public JournalSyncWrapper(OnJournalRequestListener requestListener) {
        super();
        setSyncing(false);
        this.requestListener = requestListener;
    }

    /*************
     * SYNC SECTION
     *************/

    public void cancelRequest() {
        if (syncJournalServiceTask != null) {
            syncJournalServiceTask.cancel(true);
        }
    }

    // will get journal and any changes to that days journal from the server if there are
    public void getJournalForDate(Activity activity, Date date) {

        SyncJournalRequest journalRequest = null;

        try {
            // A missing date falls back to today.
            if (date == null) {
                date = new Date();
            }

            String journalDateString = JSONUtil.getFormattedJSONDate(date);

            journalRequest = buildJournalSyncRequest(journalDateString,
                journalDateString);
        } catch (Exception e) {
            Log.d(TAG, "getJournalForDate exception " + e.toString());
            sendResponse(false, false, null);
            return;
        }
        // The same string is used as start and end, so the request spans a single day.
        startJournalSync(activity, journalRequest, false);
    }

    // will get journal and changes from server if there are for each date in
    // this Date range
    public void getJournalForDateRange(Activity activity, Date startDate,
                                       Date endDate) {

        SyncJournalRequest journalRequest = null;

        try {
            if (startDate == null) {
                startDate = new Date();
            }

            // Each missing bound defaults to now, so two nulls become a one-day range ending
            // today.
            if (endDate == null) {
                endDate = new Date();
            }

            String startDateString = JSONUtil.getFormattedJSONDate(startDate);
            String endDateString = JSONUtil.getFormattedJSONDate(endDate);

            journalRequest = buildJournalSyncRequest(startDateString, endDateString);
        } catch (Exception e) {
            Log.d(TAG, "getJournalForDate exception " + e.toString());
            sendResponse(false, false, null);
            return;
        }
        startJournalSync(activity, journalRequest, false);
    }

    // this will load the complete journal history for the last x months
    public void syncFreshInstallJournalData(Activity activity) {
        isInitialSync = true;
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day of month: starting from the 31st, three months back into a
        // 30-day month gives the 30th.
        cal.add(Calendar.MONTH, -INITIAL_JOURNAL_SYNC_MONTHS);

        Date startSyncDate = cal.getTime();
        Date endSyncDate = new Date();

        String startDateString = JSONUtil.getFormattedJSONDate(startSyncDate);
        String endDateString = JSONUtil.getFormattedJSONDate(endSyncDate);

        SyncJournalRequest journalRequest = buildJournalSyncRequest(startDateString,
            endDateString);
        startJournalSync(activity, journalRequest, false);

    }

    // this will sync journal data for the current date
    public void syncJournalData(Activity activity) {

        // Uses DateUtil rather than JSONUtil for the date string; both ends are today.
        String currentDateString = DateUtil.getJSONDateString(new Date());

        SyncJournalRequest journalRequest = buildJournalSyncRequest(currentDateString,
            currentDateString);
        startJournalSync(activity, journalRequest, false);
    }

    /*************
     * Journal Sync service callback
     *************/
    @Override
    public void onBaseServiceRequestFinished(BaseServiceResponse response,
                                             boolean success,
                                             Class<?> serviceClass) {

        // Cleared first so the facade no longer treats this task as one to cancel.
        setSyncing(false);

        if (!success) {
            // On failure both status and refresh are false, and no timestamps are stored.
            sendResponse(success, success, null);
        } else {

            if (isInitialSync) {
                JMSharedPreferencesManager.setJournalHistoryDataSyncedForVersion(AppManager.getInstance()
                    .getAppVersion());
            }

            // The custom-food date written here becomes lastCustomFoodSyncDate in the next request
            // built by buildJournalSyncRequest.
            setCustomFoodSyncDate();
            JMSharedPreferencesManager.setJournalLastSyncDate(new Date());
            // A successful response must be a SyncJournalResponseHelper for this cast to succeed;
            // its journals list is forwarded with refresh true.
            SyncJournalResponseHelper helper = (SyncJournalResponseHelper) response;
            sendResponse(success, success, helper.journals);
        }
    }

    private void sendResponse(boolean status, boolean refresh, List<?> results) {
        if (requestListener != null) {
            requestListener.onSyncRequestFinished(status, refresh, results);
        }
    }

    private void startJournalSync(Activity activity,
                                  SyncJournalRequest journalSyncRequest,
                                  boolean showProgressDialog) {

        // Marks the sync as running so the facade's cancelExistingRequests will cancel it.
        setSyncing(true);
        JMApplication app = ((JMApplication) activity.getApplication());
        AppProperties props = app.getAppProperties();

        String tokenUrl = props.getEnvProperty("journalsync.token_url");
        String journalSyncUrl = props.getEnvProperty("journalsync.service_url");

        // A missing URL property throws IllegalArgumentException to the caller instead of
        // reporting through the listener.
        if (tokenUrl == null) {
            throw new IllegalArgumentException("Invalid Token url");
        }

        if (journalSyncUrl == null) {
            throw new IllegalArgumentException("Invalid UserSettings Url");
        }

        // Only the newest task is kept.
        if (syncJournalServiceTask != null) {
            syncJournalServiceTask.cancel(true);
            syncJournalServiceTask = null;
        }

        // Every caller in this class passes false for showProgressDialog.
        syncJournalServiceTask = new SyncJournalServiceTask(activity, this, tokenUrl, journalSyncUrl,
            showProgressDialog, DBAdapter.getDBAdapter(activity));
        syncJournalServiceTask.setPrivateKey(JMApplication.getPrivateKey())
            .setContext(activity).execute(journalSyncRequest);
    }

    public SyncJournalRequest buildJournalSyncRequest(String startJournalEntryDate,
                                                      String endJournalEntryDate) {
        SyncJournalRequest journalRequest = new SyncJournalRequest();

        try {
            AppProperties props = AppManager.getInstance().getAppProperties();
            journalRequest.userId = UserManager.user.sUserId;
            // Integer.valueOf throws NumberFormatException for a non-numeric product id; that
            // error, or any other here, makes the method return null instead of a partial request.
            journalRequest.productID = Integer.valueOf(props.getProperty("application.productid"));
            journalRequest.applicationName = props.getProperty("application.name");
            journalRequest.applicationSource = props.getProperty("application.source");
            journalRequest.lastCustomFoodSyncDate = getCustomFoodSyncDate();
            journalRequest.startJournalEntryDate = startJournalEntryDate;
            journalRequest.endJournalEntryDate = endJournalEntryDate;

        } catch (Exception e) {
            journalRequest = null;
        }
        return journalRequest;
    }

    private String getCustomFoodSyncDate() {

        String lastSyncDateString = null;
        try {
            lastSyncDateString = JMSharedPreferencesManager.getLastCustomFoodSyncDate();

            // With no stored date, the value from JSONUtil.getDistantJSONString is sent instead;
            // if reading preferences fails, null is sent.
            if (lastSyncDateString == null) {
                lastSyncDateString = JSONUtil.getDistantJSONString();
            }
        } catch (Exception e) {
            Log.d(TAG, "getCustomFoodSyncDate" + e.toString());
            lastSyncDateString = null;
        }

        return lastSyncDateString;
    }

    private void setCustomFoodSyncDate() {
        Date currentDate = new Date();
        String dateString = DateUtil.getJSONDateString(currentDate);
        JMSharedPreferencesManager.setLastCustomFoodSyncDate(dateString);
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    public void setSyncing(boolean isSyncing) {
        this.isSyncing = isSyncing;
    }

}

/*
 * Runs one journal sync as an Android async task. On the main thread, onPreExecute checks
 * connectivity: with no connection it cancels and reports failure to the listener, otherwise it
 * may show a progress dialog. In the background, doInBackground gathers pending journals and
 * custom foods, widens the date range, fetches a token and posts the request. On status 1 it
 * writes the reply into the database through JournalSyncHelper. onPostExecute then dismisses the
 * dialog and reports the result and the success flag to the listener.
 */
package com.eh.shared.appmanager.user.sync.journal;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.JSONUtil;
import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.encryption.md5.MD5Exception;
import com.eh.android.utils.encryption.md5.MD5Util;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.token.SecureTokenAsyncTask;
import com.eh.android.utils.token.SecureTokenAsyncTaskException;
import com.eh.android.utils.token.SecuredToken;
import com.eh.shared.appmanager.AlertDialogs;
import com.eh.shared.appmanager.services.OnBaseServiceListener;
import com.eh.shared.appmanager.services.TokenServiceResponse;
import com.eh.shared.appmanager.user.sync.journal.dto.Journal;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class SyncJournalServiceTask
        extends SecureTokenAsyncTask<SyncJournalRequest, Integer, SyncJournalResponseHelper> {
    public static final String TAG = SyncJournalServiceTask.class.getSimpleName();
    /**
     * Set only in doInBackground when the response status is 1, and read in onPostExecute.
     */
    private boolean success = false;
    /**
     * Hashed together with the token to build the validation key, so it is set through
     * setPrivateKey before execution.
     */
    private String privateKey;
    private String SyncJournalServiceUrl;
    private Activity activity;
    private OnBaseServiceListener serviceListener;
    private boolean showProgressDialog = false;
    private ProgressDialog progressDialog;
    /**
     * Set by onCancelled and read by onProgressUpdate to send the cancellation callback.
     */
    private boolean cancelTask = false;
    private BaseDBAdapter adapter;

    /**
     * Leaves the service URL, token URL, listener and adapter unset. Of these, only the service
     * URL can be set later here, through setSyncJournalServiceUrl.
     */
    public SyncJournalServiceTask(Activity activity) {
        super.setIsHttpPost(true);
        this.activity = activity;
    }

    public SyncJournalServiceTask(Activity activity, OnBaseServiceListener serviceListener, String securityTokenUrl, String userProfileSvcUrl, boolean showProgressDialog, BaseDBAdapter adapter) {

        super.setTokenServiceUrl(securityTokenUrl);
        super.setIsHttpPost(true);

        // The userProfileSvcUrl argument becomes the endpoint that executeSyncJournalRequest posts
        // to.
        this.SyncJournalServiceUrl = userProfileSvcUrl;
        this.activity = activity;
        this.serviceListener = serviceListener;
        this.showProgressDialog = showProgressDialog;
        this.adapter = adapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When cancelled this way, AsyncTask calls onCancelled instead of onPostExecute. The
        // listener is therefore told about the failure here.
        if (!super.hasConnection()) {
            AlertDialogs.ShowNoConnectionAlert(activity);
            // stop the async-task
            this.cancel(true);

            if (serviceListener != null) {
                // notify the listener of the failure
                serviceListener.onBaseServiceRequestFinished(null, false, SyncJournalServiceTask.class);
            }
        } else {
            if (activity != null && showProgressDialog) {
                progressDialog = ProgressDialog.show(activity, "Syncing...",
                        "This may take a moment", false);
            }
        }
    }

    @Override
    protected void onPostExecute(SyncJournalResponseHelper result) {

        // dismiss can throw if the activity's window is already gone. The error is logged so the
        // listener below is still notified.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close dialog", e);
            }
        }

        if (serviceListener != null) {
            // notify the listener of the result
            serviceListener.onBaseServiceRequestFinished(result, this.success, SyncJournalServiceTask.class);
        }
    }

    // flag the task as cancelled
    @Override
    protected void onCancelled() {
        Log.d(TAG, "ServiceTask Cancelled");
        cancelTask = true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        if (cancelTask) {
            Log.d(TAG, "ServiceTask Cancel Response Sent");
            if (serviceListener != null) {
                // notify the listener of the cancellation
                serviceListener.onBaseServiceRequestFinished(null, false, SyncJournalServiceTask.class);
            }
        }
    }

    public String getSyncJournalServiceUrl() {
        return SyncJournalServiceUrl;
    }

    /**
     * Returns this so setters can be chained; the argument is the sync service URL despite its
     * name.
     */
    public SyncJournalServiceTask setSyncJournalServiceUrl(String updateUserProfileUrl) {
        this.SyncJournalServiceUrl = updateUserProfileUrl;
        return this;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public SyncJournalServiceTask setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    public SyncJournalResponseHelper doInBackground(SyncJournalRequest... params) {
        SyncJournalResponseHelper retval = null;
        String msg;
        try {
            // get the request object from args ...
            SyncJournalRequest req = params[0];
            // Pending local data is read on the background thread, right before sending, so the
            // payload matches the database at that moment.
            req.journals = JournalSyncHelper.getJournalsToSync(adapter);
            req.customFoods = JournalSyncHelper.getCustomFoodsToSync(adapter);

            // Widens the range to cover every journal sent. A request from day 10 to day 10 with
            // journals on days 8 and 12 goes out as day 8 to day 12.
            Date previousDate = JSONUtil.getDateFromJSONString(req.startJournalEntryDate);
            for (Journal journal : req.journals) {
                Date journalDate = JSONUtil.getDateFromJSONString(journal.journalDate);
                if (journalDate.before(previousDate)) {
                    previousDate = journalDate;
                }
            }
            req.startJournalEntryDate = JSONUtil.getFormattedJSONDate(previousDate);

            previousDate = JSONUtil.getDateFromJSONString(req.endJournalEntryDate);
            for (Journal journal : req.journals) {
                Date journalDate = JSONUtil.getDateFromJSONString(journal.journalDate);
                if (journalDate.after(previousDate)) {
                    previousDate = journalDate;
                }
            }
            req.endJournalEntryDate = JSONUtil.getFormattedJSONDate(previousDate);

            // need a token and we'll have to get one from the server ...
            SecuredToken st = getSecurityTokenResponse();
            req.token = st.token;
            req.tokenValidationKey = st.validationKey;
            // execute actual request of Journal Sync service ...
            retval = executeSyncJournalRequest(req);

            // A status of 0 whose message mentions "token" in any case is retried exactly once
            // with a fresh token. Any other failure is not retried.
            if (retval != null && retval.responseStatus == 0
                    && retval.message != null
                    && retval.message.toLowerCase().contains("token")) {
                // the token may have expired; lets try one more time ...
                // hit the token service ...
                st = getSecurityTokenResponse();
                req.token = st.token;
                req.tokenValidationKey = st.validationKey;
                // execute actual request of Journal Sync service ...
                retval = executeSyncJournalRequest(req);

            }


            // Only status 1 counts as success. In that case success is set before
            // handleSyncResponse runs and fills retval.journals from the database write.
            if (retval == null) {
                msg = String.format("DOH!!! null sync journal response!");

            } else if (retval.responseStatus == 1) {
                msg = String.format("Yay: sync journal success");
                this.success = true;
                retval.journals = JournalSyncHelper.handleSyncResponse(retval, adapter);
            } else {
                msg = String.format("DOH!: request failed: %s", retval.message);
            }

            Log.i(TAG, msg);
        } catch (SecureTokenAsyncTaskException e) {
            Log.e(TAG, "Failed to get security token", e);
        } catch (Exception e) {
            Log.e(TAG, "Journal Sync Service svc call failed.", e);
        }

        return retval;
    }

    /**
     * Returns null when serialization fails, when the serialized request is empty or when a
     * NetworkErrorException occurs. Other exceptions from the call or from parsing reach
     * doInBackground's catch.
     */
    protected SyncJournalResponseHelper executeSyncJournalRequest(SyncJournalRequest req) {
        SyncJournalResponseHelper retval = null;
        String jsonResponse;

        WebServiceHelper svcHelper = new WebServiceHelper();
        svcHelper.setUrl(getSyncJournalServiceUrl()).setIsHttpPost(true).setIsJsonResponse(true);

        String request = null;
        try {
            request = GsonHelper.serialize(req);
            // the request carries the token, so its content is not logged
            Log.i(TAG, "request serialized");
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize request object", e);
        }

        if (request != null && !TextUtils.isEmpty(request)) {

            try {
                jsonResponse = svcHelper.setRequestString(request).execute();
                Log.i(TAG, "response: " + jsonResponse);
                retval = GsonHelper.deserialize(jsonResponse, SyncJournalResponseHelper.class, true);
            } catch (NetworkErrorException e) {
                Log.e(TAG,
                        String.format("Failed to connect to Journal Sync Service  (%s).", getSyncJournalServiceUrl()),
                        e);
            }
        }

        return retval;
    }

    /**
     * Get the security token from the token service
     */
    protected SecuredToken getSecurityTokenResponse() throws SecureTokenAsyncTaskException {

        TokenServiceResponse tokenResponse = null;
        String servicesSecurityToken = super.getServiceSecurityToken(false);
        try {
            // deserialize the JSON response from Token service ...
            tokenResponse = GsonHelper.deserialize(servicesSecurityToken, TokenServiceResponse.class);
            // use MD5 to generate the token validation key ...
            String tokenValidationKey = MD5Util.getHash(tokenResponse.tokenObject.token, getPrivateKey());
            // return new security token object -- new up with both token value and it's validation key ...
            return new SecuredToken(tokenResponse.tokenObject.token, tokenValidationKey);

        } catch (MD5Exception me) {
            Log.e(TAG, "Failed to generate token validation key", me);
            throw new SecureTokenAsyncTaskException("Failed to generate token validation key", me);

        } catch (JsonSyntaxException jsone) {
            // malformed token service response ...
            throw new SecureTokenAsyncTaskException("Failed to get security token.", jsone);

        } catch (Exception e) {
            throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
        }
    }

}

/*
 * Runs the user settings sync as an Android background task. onPreExecute checks connectivity and
 * shows a progress dialog. doInBackground fetches a security token, writes it into the request,
 * posts it, and resends once with a fresh token when a failure message mentions "token".
 * onPostExecute closes the dialog and reports to the listener. The success flag set in the
 * background step is the state shared with onPostExecute. The sync URL and the private key used to
 * hash the token must be set before execute.
 */
package com.eh.shared.appmanager.user.sync.settings;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.encryption.md5.MD5Exception;
import com.eh.android.utils.encryption.md5.MD5Util;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.token.SecureTokenAsyncTask;
import com.eh.android.utils.token.SecureTokenAsyncTaskException;
import com.eh.android.utils.token.SecuredToken;
import com.eh.shared.appmanager.AlertDialogs;
import com.eh.shared.appmanager.services.OnBaseServiceListener;
import com.eh.shared.appmanager.services.TokenServiceResponse;
import com.google.gson.JsonSyntaxException;

public class SyncUserSettingsServiceTask extends SecureTokenAsyncTask<SyncUserSettingsRequest,Integer,SyncUserSettingsResponse> {

	public static final String TAG = SyncUserSettingsServiceTask.class.getSimpleName();

    private Activity activity;
    private OnBaseServiceListener serviceListener;
    /**
     * Set to true only in doInBackground, when the final response has responseStatus 1. Every
     * other outcome leaves it false for onPostExecute.
     */
    private boolean success = false;
    /**
     * Assigned only in onPreExecute's connected branch; it stays null when no connection was
     * found.
     */
    private ProgressDialog progressDialog;
    private String userSettingsSyncServiceUrl;
    /**
     * Key passed to MD5Util.getHash with the token to build TokenValidationKey; it must be set
     * through setPrivateKey before execute.
     */
    private String privateKey;

    /**
     * Leaves the activity, listener, token service URL and sync URL unset. With no listener, no
     * completion callback is made, and the sync URL must come from setUserSettingsSyncServiceUrl.
     */
    public SyncUserSettingsServiceTask() {
        super();
        super.setIsHttpPost(true);
    } //constructor()

    /**
     * The userProfileSvcUrl argument becomes the settings sync URL that
     * executeUserSettingsSyncRequest posts to.
     */
    public SyncUserSettingsServiceTask(Activity activity, OnBaseServiceListener listener, String securityTokenUrl, String userProfileSvcUrl) {
        super();
        super.setTokenServiceUrl(securityTokenUrl);
        super.setIsHttpPost(true);
        this.userSettingsSyncServiceUrl = userProfileSvcUrl;
        this.activity = activity;
        this.serviceListener = listener;
    } //constructor()

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When offline, it shows an alert, cancels the task and reports a null response with
        // success false. The dialog is not created in this case.
        if (!super.hasConnection()) {
            AlertDialogs.ShowNoConnectionAlert(activity);
            this.cancel(true);
            if (serviceListener != null)
                serviceListener.onBaseServiceRequestFinished(null, false, SyncUserSettingsServiceTask.class);
        } else {
            progressDialog = ProgressDialog.show(activity, "Syncing...", "This may take a moment", false);
        }
    } //onPreExecute()

    @Override
    protected void onPostExecute(SyncUserSettingsResponse syncUserSettingsResponse) {
        // Dismiss failures are only logged, so the listener below is still notified.
        if (progressDialog.isShowing()) {
            try { progressDialog.dismiss(); }
            catch(Exception ex) { Log.e(TAG, "Failed to close dialog", ex); }
        }
        if (serviceListener != null)
            serviceListener.onBaseServiceRequestFinished(syncUserSettingsResponse, success, SyncUserSettingsServiceTask.class);
    } //onPostExecute()

    public String getUserSettingsSyncServiceUrl() {
        return this.userSettingsSyncServiceUrl;
    } //getUserSettingsSyncServiceUrl()

    /**
     * Returns this so setters chain, e.g. new SyncUserSettingsServiceTask(a, l, t,
     * u).setPrivateKey(k).execute(req).
     */
    public SyncUserSettingsServiceTask setUserSettingsSyncServiceUrl(String updateUserProfileUrl) {
        this.userSettingsSyncServiceUrl = updateUserProfileUrl;
        return this;
    } //setUserSettingsSyncServiceUrl()

    public String getPrivateKey() { return this.privateKey; }
    /**
     * Returns this for chaining, like setUserSettingsSyncServiceUrl.
     */
    public SyncUserSettingsServiceTask setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
        return this;
    } //setPrivateKey()

    /**
     * Uses only params[0] and mutates that request object in place. Returns null when the token
     * fetch, serialization or call fails, because the catches below swallow the exceptions.
     */
    @Override
    public SyncUserSettingsResponse doInBackground(SyncUserSettingsRequest... params) {
        SyncUserSettingsResponse userSettingsSyncServiceResponse = null;

        try {
            String logMsg = "";
            SecuredToken token = null;

            /*
                get the user settings request object and
                set the security tokens.
             */
            SyncUserSettingsRequest userProfileRequest = params[0];
            // Throws SecureTokenAsyncTaskException on any token failure, which skips the call
            // entirely and leads to a null return.
            token = getSecurityTokenResponse();
            userProfileRequest.securityToken = token.token;
            userProfileRequest.tokenValidationKey = token.validationKey;

            /*
                execute the user settings sync svc call.
             */
            userSettingsSyncServiceResponse = executeUserSettingsSyncRequest(userProfileRequest);

            /*
                check response; if the response was:
                    1. not null.
                    2. responseStatus is false (0).
                    3. the response message has some mention of problem with
                       the token paramenters (token, valiation key, etc.),
                the try again with a new token.
             */
            if (userSettingsSyncServiceResponse != null &&
                    userSettingsSyncServiceResponse.responseStatus == 0 &&
                    userSettingsSyncServiceResponse.message != null &&
                    userSettingsSyncServiceResponse.message.toLowerCase().contains("token")) {

                // Retries at most once. For example, status 0 with message "Invalid Token"
                // lowercases to contain "token", so a new token is fetched and the request resent,
                // and the second response replaces the first whatever its outcome.
                token = getSecurityTokenResponse();
                userProfileRequest.securityToken = token.token;
                userProfileRequest.tokenValidationKey = token.validationKey;

                userSettingsSyncServiceResponse = executeUserSettingsSyncRequest(userProfileRequest);
            }

            /*
                final check of response...determines the return status.
             */
            if (userSettingsSyncServiceResponse == null) {
                logMsg = String.format("DOH!!! null user settings sync response!");
            } else {
                // Only status 1 counts as success; 0 or any other value leaves success false.
                if (userSettingsSyncServiceResponse.responseStatus == 1) {
                    this.success = true;
                    logMsg = String.format("Yay: user sync success");
                }
                else
                    logMsg = String.format("DOH!: request failed: %s", userSettingsSyncServiceResponse.message);
            }
        	Log.i(TAG, logMsg);

        } catch(SecureTokenAsyncTaskException ste) {
            Log.e(TAG, "Failed to get security token", ste);

        } catch(Exception e) {
            // Catches unchecked errors too, such as a missing params[0] or a JSON parse failure
            // passed up from executeUserSettingsSyncRequest.
            Log.e(TAG, "UserSettingsSync Service svc call failed.", e);
        }

        return userSettingsSyncServiceResponse;

    }  //doInBackground()


    /**
     * Executes User Setting Sync service request.
     * @return Server response.
     */
    protected SyncUserSettingsResponse executeUserSettingsSyncRequest(SyncUserSettingsRequest userSettingsSyncServiceRequest) {
        // Serializes the request, posts it as JSON, and deserializes the reply. It returns null
        // when serialization yields nothing or the network call fails.
        SyncUserSettingsResponse userSettingsSyncServiceResponse = null;
        String requestJSON = null;
        String responseJSON = null;

        WebServiceHelper svcHelper = new WebServiceHelper().setUrl(this.getUserSettingsSyncServiceUrl())
                .setIsHttpPost(true)
                .setIsJsonResponse(true);

       try {
            requestJSON = GsonHelper.serialize(userSettingsSyncServiceRequest);
            // the request carries the security token, so its body is not logged
            Log.i(TAG, "request serialized");

        } catch(Exception e) {
        	Log.e(TAG, "Failed to serialize request object", e);
        }

        // With a null or empty body, no HTTP call is made and null is returned.
        if (requestJSON == null || TextUtils.isEmpty(requestJSON))
            return userSettingsSyncServiceResponse;

        try {
            // Only NetworkErrorException is caught here; any other exception from execute or
            // deserialize is unchecked and passes up to doInBackground's catch-all.
            responseJSON = svcHelper.setRequestString(requestJSON).execute();
            // Logs the full response body, unlike the request, which is not logged.
            Log.i(TAG, "response: " + responseJSON);

            userSettingsSyncServiceResponse = GsonHelper.deserialize(responseJSON, SyncUserSettingsResponse.class, true);
            
        } catch(NetworkErrorException nee) {
        	Log.e(TAG, String.format("Failed to connect to UserSettingsSyncService  (%s).", getUserSettingsSyncServiceUrl()), nee);

        }

        return userSettingsSyncServiceResponse;

    } //executeUserSettingsSyncRequest()


    /**
     * Executes token service call and extracts the security token
     * from the token service response.
     * @return Security token.
     */
    protected SecuredToken getSecurityTokenResponse() throws SecureTokenAsyncTaskException {
        // Wraps every failure as SecureTokenAsyncTaskException. A null tokenResponse or
        // tokenObject raises NullPointerException inside the try, and the last catch wraps it.
        String tokenResponseJSON = super.getServiceSecurityToken(false);
        TokenServiceResponse tokenResponse = null;
        String tokenValidationKey = "";

        try {
        	tokenResponse = GsonHelper.deserialize(tokenResponseJSON, TokenServiceResponse.class);
            // TokenValidationKey is the MD5Util hash of the token string keyed with privateKey; a
            // null privateKey is passed through unchanged.
            tokenValidationKey = MD5Util.getHash(tokenResponse.tokenObject.token, getPrivateKey());

        } catch(MD5Exception me) {
        	Log.e(TAG, "Failed to generate token validation key", me);
			throw new SecureTokenAsyncTaskException("Failed to generate token validation key", me);

        } catch(JsonSyntaxException jsone) {
			throw new SecureTokenAsyncTaskException("Failed to get security token.", jsone);

        } catch(Exception e) {
			throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
        }

        // Reached only when no exception was thrown above, so tokenResponse and its tokenObject
        // are non-null here.
        return new SecuredToken(tokenResponse.tokenObject.token, tokenValidationKey);
    }
        
} //class SyncUserSettingsServiceTask

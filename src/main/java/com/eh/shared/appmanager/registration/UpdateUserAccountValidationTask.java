package com.eh.shared.appmanager.registration;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.token.SecureTokenAsyncTaskException;
import com.eh.android.utils.token.SecuredToken;
import com.eh.shared.appmanager.services.OnBaseServiceListener;

/**
 * An asynchronous task that performs the network request to add account
 * validation data to a user account.
 */
public class UpdateUserAccountValidationTask
		extends
		BaseSecureTokenRegistrationTask<UpdateUserAccountValidationRequest, Integer, UpdateUserAccountValidationResponse> {

	//Log TAG
	public static final String LOGTAG = UpdateUserAccountValidationTask.class.getSimpleName();
	
	//Was the request successful
	private boolean success = false;
	//Listner to call onBaseServiceRequestFinished on
	private OnBaseServiceListener serviceListener = null;
	//The URL of the the service
	private String serviceUrl;

	/**
	 * The private token set here is hashed with each token message to build the validation key.
	 */
	public UpdateUserAccountValidationTask(Context activityContext,
			OnBaseServiceListener listener, String serviceUrl,
			String tokenServiceUrl, String privateToken) {
		super();
		this.setTokenServiceUrl(tokenServiceUrl);
		this.setIsHttpPost(true);
		this.setContext(activityContext);
		this.setPrivateToken(privateToken);
		this.serviceUrl = serviceUrl;
		this.serviceListener = listener;
	}

	/**
	 * Same flow as RegistrationServiceTask: one retry with a fresh token when status is 0 and the
	 * message contains "token", ignoring case. Only status 1 sets success. Failures are logged,
	 * and the returned response may be null.
	 */
	@Override
	public UpdateUserAccountValidationResponse doInBackground(
			UpdateUserAccountValidationRequest... params) {
		UpdateUserAccountValidationResponse svcResponse = null;

		try {
			UpdateUserAccountValidationRequest request = params[0];

			// Generate token information, retry once if previous token was
			// invalid
			SecuredToken token = getSecurityTokenResponse(getPrivateToken());
			// The request is sent with these two values.
			request.validationKey = token.validationKey;
			request.token = token.token;

			svcResponse = executeServiceRequest(request);
			if (svcResponse != null
					&& svcResponse.responseStatus == 0
					&& svcResponse.message != null
					&& svcResponse.message.toLowerCase().contains("token")) {
				// Get a new token for the retry
				token = getSecurityTokenResponse(getPrivateToken());
				request.validationKey = token.validationKey;
				request.token = token.token;

				// Execute request again
				svcResponse = executeServiceRequest(request);
			}

			//Check if successful return
			if (svcResponse.responseStatus == 1) {
				// onPostExecute reads this flag for the listener callback.
				success = true;
			}

		} catch (SecureTokenAsyncTaskException e) {
			Log.e(LOGTAG, "Failed to get security token", e);
		} catch (Exception e) {
			Log.e(LOGTAG, "Registrtation svc call failed.", e);
		}

		return svcResponse;
	}

	/**
	 * Execute the request to the service url set earlier.
	 * 
	 * @param request
	 *            the request object with validation keys and security token set
	 *            already.
	 * @return the deserialized service response object.
	 */
	protected UpdateUserAccountValidationResponse executeServiceRequest(
			UpdateUserAccountValidationRequest request) {
		// Returns null when the request can't be serialized or the connection fails.
		UpdateUserAccountValidationResponse response = null;
		String requestJson = null;

		WebServiceHelper svcHelper = new WebServiceHelper()
				.setUrl(serviceUrl)
				.setIsHttpPost(true).setIsJsonResponse(true);

		// Log the request
		try {
			requestJson = GsonHelper.serialize(request);
			Log.i(LOGTAG, "request: " + requestJson);
		} catch (Exception e) {
			Log.e(LOGTAG, "Failed to serialize request object", e);
		}

		//Check if a valid request was made
		if (requestJson != null && !TextUtils.isEmpty(requestJson)) {
			try {
				//Get the response
				String responseString = svcHelper.setRequestString(requestJson)
						.execute();
				Log.i(LOGTAG, "response: " + responseString);

				// Parse the response
				response = GsonHelper.deserialize(responseString,
						UpdateUserAccountValidationResponse.class, true);
			} catch (NetworkErrorException e) {
				Log.e(LOGTAG, String.format(
								"Failed to connect service (%s). Request: %s.",
								serviceUrl, requestJson == null ? "NULL"
										: requestJson), e);
			}
		}

		return response;
	}
	
	/* Make the callback to the listener with the required information */
	@Override
	protected void onPostExecute(
			UpdateUserAccountValidationResponse result) {
		// Runs on the UI thread after doInBackground. The result may be null with success false.
		super.onPostExecute(result);
		if(serviceListener != null){
			serviceListener.onBaseServiceRequestFinished(result, success, UpdateUserAccountValidationTask.class);
		}
	}
}

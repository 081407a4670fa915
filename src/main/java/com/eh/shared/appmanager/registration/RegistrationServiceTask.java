package com.eh.shared.appmanager.registration;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.token.SecureTokenAsyncTaskException;
import com.eh.android.utils.token.SecuredToken;
import com.eh.shared.appmanager.AlertDialogs;
import com.eh.shared.appmanager.services.OnBaseServiceListener;

/**
 * Task for making HTTP calls to the security token service and the
 * registration service. Creates the md5 hash to use as a validation key in the
 * request. Also, if the request fails with an invalid token, it will retrieve a
 * new token and retry once.
 * 
 * 
 */
public class RegistrationServiceTask
		extends
		BaseSecureTokenRegistrationTask<RegisterUserRequest, Integer, RegisterUserResponse> {

	private static final String TAG = RegistrationServiceTask.class.getName();

	// Service related items
	private String registrationServiceUrl;
	private String privateKey;

	private ProgressDialog progressDialog;

	private OnBaseServiceListener serviceListener = null;
	private boolean success = false;

	private Activity activity;

	/**
	 * This constructor sets no token URL, registration URL, activity or listener.
	 */
	public RegistrationServiceTask() {
		super();
		super.setIsHttpPost(true);
	}

	public RegistrationServiceTask(Activity activity,
			OnBaseServiceListener listener, String securityTokenUrl,
			String regSvcUrl) {
		super();
		super.setTokenServiceUrl(securityTokenUrl);
		super.setIsHttpPost(true);
		registrationServiceUrl = regSvcUrl;
		this.activity = activity;
		this.serviceListener = listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();

		// With no connection, the task is cancelled before doInBackground runs. The listener still
		// gets a callback, with a null response and success false.
		if (!super.hasConnection()) {
			AlertDialogs.ShowNoConnectionAlert(activity);
			this.cancel(true);
			if (serviceListener != null) {
				// notify the listener without a response
				serviceListener.onBaseServiceRequestFinished(null, success,
						RegistrationServiceTask.class);
			}
		} else {
			// Show spinner until web service asynch task has completed.
			progressDialog = ProgressDialog.show(activity, "Registering...",
					"This may take a moment", true);
		}
	}

	@Override
	protected void onPostExecute(RegisterUserResponse registerUserResponse) {
		// The dialog was shown in onPreExecute.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (serviceListener != null) {
			serviceListener.onBaseServiceRequestFinished(registerUserResponse,
					success, RegistrationServiceTask.class);
		}
	}

	/**
	 * The URL of the registration service the request is sent to.
	 * 
	 * @return
	 */
	public String getRegistrationServiceUrl() {
		return registrationServiceUrl;
	}

	/**
	 * The URL of the registration service the request is sent to.
	 * 
	 * @param registrationUrl
	 * @return
	 */
	public RegistrationServiceTask setRegistrationServiceUrl(
			String registrationUrl) {
		this.registrationServiceUrl = registrationUrl;
		return this;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public RegistrationServiceTask setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
		return this;
	}

	/**
	 * Makes at most two registration calls. The retry with a fresh token happens only when the
	 * first response has status 0 and a message containing "token" in any case. Returns null if
	 * the token can't be fetched or no response is parsed.
	 */
	@Override
	protected RegisterUserResponse doInBackground(RegisterUserRequest... params) {
		RegisterUserResponse registerResponse = null;

		try {
			RegisterUserRequest request = params[0];

			// Generate token information, retry once if previous token was
			// invalid
			SecuredToken token = getSecurityTokenResponse(getPrivateKey());
			// The token and its validation key are copied into the request, which is then sent as
			// JSON.
			request.validationKey = token.validationKey;
			request.securityToken = token.token;

			// Execute registration request, retry if token isssue
			registerResponse = executeRegistrationRequest(request);
			if (registerResponse != null
					&& registerResponse.responseStatus == 0
					&& registerResponse.message != null
					&& registerResponse.message.toLowerCase().contains("token")) {
				// The fresh token and key replace the old ones on the same request object.
				token = getSecurityTokenResponse(getPrivateKey());
				request.validationKey = token.validationKey;
				request.securityToken = token.token;

				// Execute request again
				registerResponse = executeRegistrationRequest(request);
			}

			String logMsg = "";
			if(registerResponse == null){
				logMsg = String.format("Null reg response!");
			}
			else if(registerResponse.responseStatus == 1){
				// Only status 1 counts as success. onPostExecute hands this flag to the listener.
				success = true;
			}
			else{
				logMsg = String.format("Request failed: %s (field: %s)", registerResponse.message, registerResponse.errorField);
			}

			Log.e(TAG, logMsg);
		} catch (SecureTokenAsyncTaskException e) {
			Log.e(TAG, "Failed to get security token", e);
		} catch (Exception e) {
			Log.e(TAG, "Registrtation svc call failed.", e);
		}

		return registerResponse;
	}

	/**
	 * Execute the request to the registration service url set earlier.
	 * 
	 * @param request
	 *            the request object with validation keys and security token set
	 *            already.
	 * @return the deserialized registration response object.
	 */
	protected RegisterUserResponse executeRegistrationRequest(
			RegisterUserRequest request) {
		// Returns null when serialization fails, the JSON is empty, or the connection fails. Any
		// other exception propagates to doInBackground's catch.
		RegisterUserResponse response = null;
		String requestJson = null;

		WebServiceHelper svcHelper = new WebServiceHelper()
				.setUrl(getRegistrationServiceUrl())
				.setIsHttpPost(true)
				.setIsJsonResponse(true);

		try {
			requestJson = GsonHelper.serialize(request);
			// The request holds the password and token, so its content is not logged
			Log.i(TAG, "request serialized");
		} catch (Exception e) {
			Log.e(TAG, "Failed to serialize request object", e);
		}

		if (requestJson != null && !TextUtils.isEmpty(requestJson)) {
			try {
				String responseString = svcHelper.setRequestString(requestJson)
						.execute();

				Log.i(TAG, "response: " + responseString);

				// Parse the response
				response = GsonHelper.deserialize(responseString,
						RegisterUserResponse.class, true);
			} catch (NetworkErrorException e) {
				Log.e(TAG,
						String.format("Failed to connect to registration service (%s).",
										getRegistrationServiceUrl()), e);
			}
		}

		return response;
	}
}

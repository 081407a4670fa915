/*
 * Posts a login request as JSON from a background task while a progress dialog is showing, then
 * reports the parsed LoginUserResponse and a success flag to an OnBaseServiceListener.
 * onPreExecute checks connectivity first. With no connection it shows an alert, cancels the task
 * and reports a null response with success false straight away. The success flag is written on the
 * background thread by executeLoginRequest and doInBackground, and read in onPostExecute.
 */
package com.eh.shared.appmanager.login;

import android.accounts.NetworkErrorException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.asyncTask.ConnectivityAsyncTask;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.shared.appmanager.AlertDialogs;
import com.eh.shared.appmanager.services.OnBaseServiceListener;

public class LoginServiceTask extends
		ConnectivityAsyncTask<LoginUserRequest, Integer, LoginUserResponse> {
	public static final String TAG = LoginServiceTask.class.getName();
	private Activity activity;
	private String url;

	private OnBaseServiceListener serviceListener = null;
	private boolean success = false;
	private ProgressDialog progressDialog;
	private LoginUserRequest loginRequest;
	private LoginUserResponse loginResponse;

	public LoginServiceTask(Activity activity, OnBaseServiceListener listener,
			String url) {

		super.setContext(activity);
		this.url = url;
		this.activity = activity;
		this.serviceListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!super.hasConnection()) {
			AlertDialogs.ShowNoConnectionAlert(activity);
			cancel(true);
			// The task is cancelled, so AsyncTask will not call onPostExecute. This is the
			// listener's only notification on this path.
			if (this.serviceListener != null) {
				this.serviceListener.onBaseServiceRequestFinished(null,
						success, LoginServiceTask.class);
			}
		} else {
			progressDialog = ProgressDialog.show(activity,
					"Signing in...",
					"This may take a moment", true);
		}
	}

	@Override
	protected void onPostExecute(LoginUserResponse response) {
		super.onPostExecute(response);
		// progressDialog is created only on the connected path, and only that path reaches
		// onPostExecute.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (this.serviceListener != null) {
			this.serviceListener.onBaseServiceRequestFinished(response,
					success, LoginServiceTask.class);
		}
	}
	
	public LoginUserResponse getLoginResponse() {
		return loginResponse;
	}

	@Override
	protected LoginUserResponse doInBackground(LoginUserRequest... requests) {
		LoginUserResponse response = null;
		
		// validate required params
		if (requests == null || requests.length == 0 || requests[0] == null) {
			response = null;
		}
		else {
			this.loginRequest = requests[0];
			
			// try to login to service.
			loginResponse = executeLoginRequest(loginRequest);
			response = loginResponse;
			// if response status is not success then log message.
			String logMsg = "";
			if(response == null) {
				logMsg = String.format("Null login response!");
			}
			else if(response.responseStatus == 1) {
				// This can only turn success on, after executeLoginRequest set it. Example:
				// responseStatus 0 with accountStatus 1 still ends with success true.
				success = true;
			}
			else {
				logMsg = String.format("Request failed: %s", response.message, response.errorField);
			}
			
			Log.e(TAG, logMsg);
		}
		
		return response;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// This is null when the task was cancelled in onPreExecute, because no dialog was shown
		// then.
		if(this.progressDialog != null) {
			this.progressDialog.cancel();
		}
	}

	/**
	 * This overload receives the result and is available from HONEYCOMB on. Both cancel callbacks
	 * dismiss the dialog.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCancelled(LoginUserResponse result) {
		super.onCancelled(result);
		if(this.progressDialog != null) {
			this.progressDialog.cancel();
		}
	}
	
	private LoginUserResponse executeLoginRequest(LoginUserRequest request) {
		LoginUserResponse response = null;
		String requestJson = null;
		
		WebServiceHelper svcHelper = new WebServiceHelper()
		.setUrl(url)
		.setIsHttpPost(true)
		.setIsJsonResponse(true);
		
		try {
			requestJson = GsonHelper.serialize(request);
		}
		catch(Exception e) {
			Log.e(TAG, "Failed to serialize request object", e);
		}
		
		if(requestJson != null && !TextUtils.isEmpty(requestJson)) {
			try {
				String responseString = svcHelper.setRequestString(requestJson)
						.execute();
				response = GsonHelper.deserialize(responseString, LoginUserResponse.class, true);
			} catch (NetworkErrorException e) {
				// A connection failure becomes a response with status 0 and message CONNECTION.
				// Callers can tell it apart from a null result, which comes from a serialization
				// failure.
				response = new LoginUserResponse();
				response.responseStatus = 0;
				response.message = "CONNECTION";
				Log.e(TAG, "Failed to connect to login service" + url, e);
			}
		}

		// success is true only for a non-null response whose accountStatus equals
		// NotInitiallyBilled, which is 1. doInBackground may then also set it from responseStatus.
		success = response != null && response.accountStatus == UserAccountStatus.NotInitiallyBilled.index()?true:false;
		return response;
	}
	
	

}

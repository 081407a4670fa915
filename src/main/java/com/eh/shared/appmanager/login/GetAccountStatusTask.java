/*
 * Runs the account status web call in the background. It fetches a security token, hashes it with
 * the private key into a validation key, posts the request as JSON and parses the JSON reply. If
 * the reply reports failure with a message containing "token", it fetches a new token and retries
 * once. doInBackground sets isSuccess and the per-call listener, and onPostExecute reads them.
 * onPostExecute notifies that listener first and then the OnBaseServiceListener given to the
 * constructor.
 */
package com.eh.shared.appmanager.login;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.encryption.md5.MD5Exception;
import com.eh.android.utils.encryption.md5.MD5Util;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.token.SecureTokenAsyncTask;
import com.eh.android.utils.token.SecureTokenAsyncTaskException;
import com.eh.android.utils.token.SecuredToken;
import com.eh.shared.appmanager.services.OnBaseServiceListener;
import com.google.gson.JsonSyntaxException;

public class GetAccountStatusTask extends SecureTokenAsyncTask<Object, Integer, GetAccountStatusResponse> {
	public static final String LOGTAG = GetAccountStatusTask.class.getSimpleName();
	/**
	 * Written on the background thread and read in onPostExecute. It becomes true only when a
	 * non-null response has a nonzero responseStatus.
	 */
	private boolean isSuccess = false;
	public interface GetAccountStatusListener{
		public void onGetAccountStatusListener(GetAccountStatusResponse response);
	}

	private OnBaseServiceListener serviceListener = null;
	private GetAccountStatusListener getAccountStatusListener;
	private String svcUrl = null;
	private String privateKey = null;
	
	/**
	 * securityTokenUrl goes to the base class for token fetches, which use HTTP POST. svcUrl is
	 * the separate status endpoint used by executeServiceRequest.
	 */
	public GetAccountStatusTask(Context context , OnBaseServiceListener listener, String svcUrl, String securityTokenUrl, String privateKey ) {
		super.setContext(context);
		super.setTokenServiceUrl(securityTokenUrl);
		super.setIsHttpPost(true);
		setPrivateKey(privateKey);
		setServiceUrl(svcUrl);
		this.serviceListener = listener;
	}

	public String getServiceUrl() {
		return svcUrl;
	}

	public GetAccountStatusTask setServiceUrl(String svcUrl) {
		this.svcUrl = svcUrl;
		return this;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	@Override
	public GetAccountStatusResponse doInBackground(Object... params) {
			

		// validate required params
		if (params == null) {
			throw new IllegalArgumentException("Null GetAccountStatusRequest");
		}

		GetAccountStatusResponse response = null;
		
		
		// the listener is optional
	    getAccountStatusListener = params[1] == null ? null : (GetAccountStatusListener) params[1];

        try {
	        // get the request from params
	        GetAccountStatusRequest request = (GetAccountStatusRequest) params[0];
	
	        // Token or hashing failures throw SecureTokenAsyncTaskException and land in the first
	        // catch below, leaving response null.
	        SecuredToken token = getSecurityTokenResponse();
	        
	        // if we have a token then execute task
	        if(token != null && !TextUtils.isEmpty(token.token)) {
	        	// add the authentication key and token
	        	request.token = token.token;
				request.authenticationKey = token.validationKey;
				
				// call the status service.
				response = executeServiceRequest(request);
				
				// if the request failed because of the token then get a new token and try again.
				if(response != null && response.responseStatus == 0
						&& response.message != null && response.message.toLowerCase().contains("token")) {
					// try again with new token
		        	token = getSecurityTokenResponse();
		        	
		        		// The retry reuses the same request object with the new token and
		        		// validation key. Only one retry is made, whatever the second reply says.
		        		request.token = token.token;
						request.authenticationKey = token.validationKey;
						
						// call the status service.
						response = executeServiceRequest(request);
				}
				
				// if response status is not success then log message.
				String logMsg = "";
				// Example: responseStatus 0 with message "Invalid user" logs "Request failed:
				// Invalid user" and leaves isSuccess false. Responses with status 1 set isSuccess
				// to true and log an empty string.
				if(response == null) {
					logMsg = String.format("Null status response!");
					isSuccess = false;
				}
				else if(response.responseStatus == 0) {
					logMsg = String.format("Request failed: %s", response.message);
				}
				else {
					isSuccess = true;
				}
				
				Log.e(LOGTAG, logMsg);
				
	        }
	        else {
	        	isSuccess = false;
	        	// Without a usable token, a failure response is built here instead of returning
	        	// null, so listeners still receive a status and message.
	        	response = new GetAccountStatusResponse();
	        	response.responseStatus = 0;
	        	response.message = "Failed to get security token.";
	        }
        } catch(SecureTokenAsyncTaskException e) {
        	// response is returned as it stood: null if the first token fetch failed, or the first
        	// reply if the retry's token fetch failed.
        	Log.e(LOGTAG, "Failed to get security token", e);
        	isSuccess = false;
        } catch (Exception e) {
			Log.e(LOGTAG, "account status svc call failed.", e);
			isSuccess = false;
		}

		return response;
	}
	
	@Override
	protected void onPostExecute(GetAccountStatusResponse response) {
		// Runs on the UI thread. Both listeners receive the same response object, which may be
		// null.
		if(this.getAccountStatusListener != null)
			this.getAccountStatusListener.onGetAccountStatusListener(response);
		if(this.serviceListener != null) {
			this.serviceListener.onBaseServiceRequestFinished(response, this.isSuccess, GetAccountStatusTask.class);
		}
	}
	
	/**
	 * Posts the request as JSON to the status URL and returns the parsed reply. It returns null if
	 * serialization fails or execute throws NetworkErrorException. Other exceptions from execute
	 * or parsing propagate to doInBackground's generic catch.
	 */
	protected GetAccountStatusResponse executeServiceRequest(GetAccountStatusRequest request) {
		GetAccountStatusResponse response = null;
		String requestJson = null;
		
		WebServiceHelper svcHelper = new WebServiceHelper()
		.setUrl(getServiceUrl())
		.setIsHttpPost(true)
		.setIsJsonResponse(true);
		
		try {
			requestJson = GsonHelper.serialize(request);
		}
		catch(Exception e) {
			Log.e(LOGTAG, "Failed to serialize request object", e);
		}
		
		if(requestJson != null && !TextUtils.isEmpty(requestJson)) {
			try {
				String responseString = svcHelper.setRequestString(requestJson)
						.execute();
				
				Log.i(LOGTAG, "response: "+ responseString);
				
				response = GsonHelper.deserialize(responseString, GetAccountStatusResponse.class, true);
				
			} catch (NetworkErrorException e) {
				Log.e(LOGTAG, String.format(
						"Failed to connect to authentication service (%s).",
						getServiceUrl()), e);
			}
		}
		
		return response;
	}
	
	/**
	 * Service call to get the token and builds its validation key from the private key.
	 * @return the token with its validation key
	 * @throws SecureTokenAsyncTaskException
	 */
	protected SecuredToken getSecurityTokenResponse() throws SecureTokenAsyncTaskException {
		SecuredToken response;
		
		String tokenJson = super.getServiceSecurityToken(false);
		
		String token;
		String validationKey;
		try {
			// The token service replies with a JSON string, so it is decoded into a plain Java
			// string before hashing.
			token = GsonHelper.deserialize(tokenJson, String.class);
			// The validation key is the MD5Util hash of the token with privateKey. The service
			// receives it as authenticationKey.
			validationKey = MD5Util.getHash(token, privateKey);
		} catch (MD5Exception e) {
			Log.e(LOGTAG, "Failed to generate token validation key", e);
			throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
		} catch (JsonSyntaxException jsone){
			// Every failure is wrapped in SecureTokenAsyncTaskException, so callers only need to
			// handle one exception type.
			throw new SecureTokenAsyncTaskException("Failed to get security token.",jsone);
		}catch (Exception e) {
			throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
		}
		
		response = new SecuredToken(token, validationKey);
		return response;
	}

}

/*
 * Sends the user's promotion code to the server in the background and reports the outcome to a
 * listener. The constructor converts the code and sets up the base task's network check and token
 * service. doInBackground builds the request with getRequest, which fetches a fresh secured token,
 * and posts it with executeRequest, which retries once with a new token when the reply mentions a
 * token. onPostExecute counts only responseStatus 1 as success. On failure, including no network,
 * onFail saves the code through PromotionCodeFacade before the listener is told.
 */
package com.eh.shared.appmanager.promotions.updatepromo;

import android.content.Context;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.asyncTask.OnNoNetworkConnectionListener;
import com.eh.android.utils.encryption.md5.MD5Exception;
import com.eh.android.utils.encryption.md5.MD5Util;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.logger.Logger;
import com.eh.android.utils.token.SecureTokenAsyncTask;
import com.eh.android.utils.token.SecureTokenAsyncTaskException;
import com.eh.android.utils.token.SecuredToken;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.services.GetSecurityTokenResponse;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;
import com.google.gson.JsonSyntaxException;

public class UpdateUserPromoCodeServiceTask extends SecureTokenAsyncTask<Void, Void, UpdateUserPromoCodeResponse>{
	private static final Logger LOG = Logger.getLogger(UpdateUserPromoCodeServiceTask.class);
	
	// data
	private String promocode;
	
	// reference
	private AppProperties props;
	/**
	 * May be null; each callback checks it before firing.
	 */
	private UpdateUserPromoCodeServiceListener listener;


	public UpdateUserPromoCodeServiceTask(Context context, String privateKey, String promocode, 
			UpdateUserPromoCodeServiceListener	serviceListener){
		LOG.d("constructor()");
		// The converted form is kept, so the request and the locally saved copy use the same
		// value.
		this.promocode = PromotionCodeFacade.convertPromocodeForRegistration(promocode);
		props = ((AppManager)context.getApplicationContext()).getAppProperties();
		listener = serviceListener;
		this.setContext(context);
		this.setValidateConnectionOnPreExecute(true);
		this.setCancelOnNoNetworkConnection(true);
		this.setPrivateToken(privateKey);
		// Resolved for the current environment: under PROD it reads registration.token_url.PROD
		// and falls back to registration.token_url.
		this.setTokenServiceUrl(props.getEnvProperty("registration.token_url"));
		this.setOnNoNetworkConnectionListener(new OnNoNetworkConnectionListener
				(){
			@Override
			public void onNoNetworkConnection() {
				LOG.w("onNoNetworkConnection()");
                // Runs before the null check, so the code is saved even with no listener.
                onFail();
				if (listener != null){
					listener.onNoInternetConnection();
				} else {
					LOG.e("onNoNetworkConnection(): weakListener is NULL!!!!");
				}
			}
		
		});
	}

	@Override
	protected UpdateUserPromoCodeResponse doInBackground(
            Void... params) {
		UpdateUserPromoCodeResponse result = null;
		LOG.d("doInBackground()");
		// A null request (no user, or token failure) leaves the result null, which onPostExecute
		// treats as failure.
		UpdateUserPromoCodeRequest request = this.getRequest();
		if (request == null){
			LOG.e("doInBackground(): request is NULL, return null as response");
		} else {
			// Exceptions from the call are logged, not thrown, so a network or parse error also
			// yields null.
			try{
				result = executeRequest(request);
			} catch(Exception e){
				LOG.e(e, "doInBackground(): while executeRequest()");
			}
		}
		return result;
	}

	
	@Override
	protected void onPostExecute(UpdateUserPromoCodeResponse result) {
		super.onPostExecute(result);
		LOG.d("onPostExecute(): result - " + result);
		// A null result or a status other than 1, such as 0, both count as failure.
		boolean isSuccess = result != null && result.responseStatus == 1;
        if(!isSuccess) {
            onFail();
        }
		LOG.d("onPostExecute(): listener - " + 	listener);
		if (listener != null){
			LOG.d("onPostExecute(): fire service listener");
			// The listener gets the possibly null result, the success flag and the response class.
			listener.onBaseServiceRequestFinished(result, isSuccess, UpdateUserPromoCodeResponse.class);
		} else {
			LOG.e("onPostExecute(): listener is NULL!!!!");
		}
	}

    private void onFail() {
        LOG.w("onFail(): failed to update promocode on server side, store promocode(%s) in SharedPreferences", this.promocode);
        PromotionCodeFacade.saveUserPromocode(promocode);
    }

	/*
	 * get request to update promotional code on server.
	 * NULL is returned if failed to get user or security token. 
	 */
	private UpdateUserPromoCodeRequest getRequest(){
		LOG.d("getRequest()");
		UpdateUserPromoCodeRequest result = new UpdateUserPromoCodeRequest();
		// The product id is a global property, not resolved per environment.
		result.productId = props.getProperty("application.productid");
		result.promoCode = this.promocode;
		User user = UserManager.getUser();
		if (user != null){
			result.userId = user.sUserId;
			try{
				// Each request gets a new token, and if that fails the whole request is dropped.
				SecuredToken securedToken = getSecurityTokenResponse(this.getPrivateToken());
				result.token = securedToken.token;
				result.validationKey = securedToken.validationKey;
			}catch(SecureTokenAsyncTaskException e){
				LOG.e(e, "getRequest(): failed to generate secure token");
				result = null;
			}
		} else {
			LOG.e("getRequest(): UserManager.getUser() is NULL");
			result = null;
		}
		return result;
	}
	
	
	/*
	 * execute request over background thread.
	 */
	private UpdateUserPromoCodeResponse executeRequest(UpdateUserPromoCodeRequest request) throws Exception{
		LOG.d("executeRequest()");
		// convert to Json object
		String jsonRequest = GsonHelper.serialize(request);
		String url = this.getServiceUrl();
		LOG.d("executeRequest(): request - %s, json[%s] ", 
				url, jsonRequest);
		// send JSON request over the wire
		WebServiceHelper svcHelper = new WebServiceHelper()
			.setUrl(url)
			.setIsHttpPost(true)
			.setIsJsonResponse(true)
			.setRequestString(jsonRequest);
		String response = svcHelper.execute();	
		// Parse the response
		UpdateUserPromoCodeResponse result = GsonHelper.deserialize(response, UpdateUserPromoCodeResponse.class);
		// A failed status whose message contains "token" in any case, such as "Invalid Token",
		// triggers exactly one retry. The second result is returned as it is.
		if ( result != null && result.responseStatus != 1
				&& result.message != null
				&& result.message.toLowerCase().contains("token")){
			// token is invalid
			LOG.e("executeRequest(): invalid token response [%s]- try again", response);
			// A token failure here escapes executeRequest and is caught in doInBackground.
			SecuredToken securedToken = getSecurityTokenResponse(this.getPrivateToken());
			// update token
			request.validationKey = securedToken.validationKey;
			request.token = securedToken.token;
			// The request must be serialized again because its token fields changed, while the
			// helper keeps its URL and POST settings.
			jsonRequest = GsonHelper.serialize(request);
			// try again 
			response = svcHelper.setRequestString(jsonRequest).execute();
			result = GsonHelper.deserialize(response, UpdateUserPromoCodeResponse.class);
		}
		LOG.d("executeRequest(): response - " + response);	
		return result;
	}
	
	
    /*
     * generate service URL
     */
    private String getServiceUrl(){
    	LOG.d("getServiceUrl()");
    	// Environment-specific, like the token URL in the constructor.
    	return props.getEnvProperty("promotions.update_user_promocode_url");
    }
	
    	
    /*
     * generate token 
     */
    private SecuredToken getSecurityTokenResponse(String privateKey) throws SecureTokenAsyncTaskException {
        LOG.d("getSecurityTokenResponse()");		
        GetSecurityTokenResponse tokenResp = null;
        // The private key passed in is the one given to the constructor. The token JSON comes from
        // the base task, and its message becomes the token. The validation key is the MD5 hash of
        // that message with the private key.
        String json = super.getServiceSecurityToken(true);
        String validationKey = null;
        try {
           	tokenResp = GsonHelper.deserialize(json, GetSecurityTokenResponse.class);
            // If parsing gives null, reading message throws, and the last catch wraps that error.
            validationKey = MD5Util.getHash(tokenResp.message, privateKey);
        } catch (MD5Exception e) {
            LOG.e(e, "Failed to generate token validation key", e);
            // Every failure reaches callers as SecureTokenAsyncTaskException, which getRequest
            // handles by returning null.
            throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
        }catch (JsonSyntaxException jsone) {
           	LOG.e(jsone,"Failed to get security token.");
           	throw new SecureTokenAsyncTaskException("Failed to get security token.", jsone);
        }
        catch (Exception e) {
            LOG.e(e,"Failed to generate token validation key");
            throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
        } 
        return new SecuredToken(tokenResp.message, validationKey);
    }
    
	
}

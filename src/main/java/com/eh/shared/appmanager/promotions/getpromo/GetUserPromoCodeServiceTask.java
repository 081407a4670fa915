package com.eh.shared.appmanager.promotions.getpromo;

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

/**
 * With this class the user promo code retrieve service could be called by any caller.
 * The request is sent to the promotion service url together with a secured token
 * and its validation key.
 *
 * After successful operation the user promo code is saved.
 * <p>
 * The following properties are read from the application properties:
 * <li> <code>productId</code> - <code>application.productid</code>
 */

public class GetUserPromoCodeServiceTask extends SecureTokenAsyncTask<Void, Void, GetUserPromoCodeResponse> {

	private static final Logger LOG = Logger.getLogger(GetUserPromoCodeServiceTask.class);

	/**
	 * Read once in the constructor; getRequest and getServiceUrl depend on it.
	 */
	private AppProperties props;
	private GetUserPromoCodeServiceListener listener;

	/**
	 * 
	 * @param context
	 * @param privateToken private key used to build the token validation key
	 * @param serviceListener
	 */
	public GetUserPromoCodeServiceTask(Context context, String privateToken,
			GetUserPromoCodeServiceListener serviceListener) {
		super();
		LOG.d("constructor()");
		AppManager app = (AppManager) context.getApplicationContext();
		props = app.getAppProperties();
		this.listener = serviceListener;
		setContext(context);
		setPrivateToken(privateToken);
		setTokenServiceUrl(props.getEnvProperty("registration.token_url"));
		// With no connection, the only path to the listener is onNoInternetConnection below, not
		// onBaseServiceRequestFinished.
		setValidateConnectionOnPreExecute(true);
		setCancelOnNoNetworkConnection(true);
		setOnNoNetworkConnectionListener(new OnNoNetworkConnectionListener() {
			@Override
			public void onNoNetworkConnection() {
				LOG.w("onNoNetworkConnection()");
				if (GetUserPromoCodeServiceTask.this.listener != null) {
					GetUserPromoCodeServiceTask.this.listener.onNoInternetConnection();
				} else {
					LOG.e("onNoNetworkConnection(): weakListener - " + GetUserPromoCodeServiceTask.this.listener);
				}
			}
		});
	}

	@Override
	protected GetUserPromoCodeResponse doInBackground(Void... params) {
		LOG.d("doInBackground()");
		GetUserPromoCodeResponse response = null;
		GetUserPromoCodeRequest request = getRequest();
		// A null request means there is no user or no token. The listener then gets null with
		// success false.
		if (request == null) {
			LOG.e("doInBackground(): request is NULL, return null as response");
		} else {
			try {
				response = executeRequest(request);
			} catch (Exception e) {
				LOG.e(e, "doInBackground(): while executeRequest()");
				// Any exception ends with a null response and nothing saved, so it never reaches
				// the caller.
				return null;
			}
			// The promo code is saved here on the background thread, before onPostExecute, and
			// only for status 1.
			if (response != null && response.responseStatus == 1) {
				LOG.d("doInBackground(): response is fine - save user promocode into SharedPrefs");
				PromotionCodeFacade.saveUserPromocode(response.promocode);
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(GetUserPromoCodeResponse result) {
		super.onPostExecute(result);
		LOG.d("onPostExecute(): result - " + result);
		// A failed response that is not null is still passed on, with success false.
		boolean success = false;
		if (result != null && result.responseStatus == 1) {
			success = true;
		}
		if (listener != null) {
			LOG.d("onPostExecute(): fire service listener");
			listener.onBaseServiceRequestFinished(result, success, GetUserPromoCodeResponse.class);
		} else {
			LOG.e("onPostExecute(): listener is NULL");
		}
	}

	/**
	 * this methods makes the request needed by the service.
	 * 
	 * @return value object, or null if there is no user or no secure token
	 */
	private GetUserPromoCodeRequest getRequest() {
		LOG.d("getRequest()");
		GetUserPromoCodeRequest request = new GetUserPromoCodeRequest();
		request.productId = props.getProperty("application.productid");
		// This sends the promo code already stored locally. A successful response overwrites it
		// through saveUserPromocode.
		request.promoCode = PromotionCodeFacade.getUserPromoCode(getContext());
		User user = UserManager.getUser();
		// userId is an int and would default to 0. Without a user the request is dropped rather
		// than sent with that value.
		if (user != null) {
			request.userId = user.sUserId;
		} else {
			LOG.e("getRequest(): UserManager.getUser() is NULL");
			request = null;
		}
		if (request != null) {
			try {
				// A fresh token is fetched for every request. If that fails, the whole request is
				// dropped.
				SecuredToken securityToken = getSecurityTokenResponse(getPrivateToken());
				request.token = securityToken.token;
				request.validationKey = securityToken.validationKey;
			} catch (SecureTokenAsyncTaskException e) {
				LOG.e(e, "getRequest(): failed to generate secure token");
				request = null;
			}
		}
		return request;
	}

	/**
	 * This method as sets the values for url and calls to WebServiceHelper to
	 * execute the request with the request endpoint. If the service reports an
	 * invalid token, a new token is requested and the call is repeated once.
	 * 
	 * @param request
	 *            data for the request
	 * @return the deserialized service response
	 */
	private GetUserPromoCodeResponse executeRequest(GetUserPromoCodeRequest request) throws Exception {
		LOG.d("executeRequest()");
		GetUserPromoCodeResponse serviceResponse;
		String jsonRequest = GsonHelper.serialize(request);
		String serviceUrl = getServiceUrl();
		LOG.d("executeRequest(): request - %s", serviceUrl);

		WebServiceHelper svcHelper = new WebServiceHelper().setUrl(serviceUrl).setIsHttpPost(true).setIsJsonResponse(true)
				.setRequestString(jsonRequest);

		String result = svcHelper.execute();
		serviceResponse = GsonHelper.deserialize(result, GetUserPromoCodeResponse.class);
		if (serviceResponse != null) {
			// This retry runs only when the status is not 1 and the message mentions "token" in
			// any letter case, for example "Invalid Token". It runs at most once. The second
			// response is returned as it is, even if it failed again.
			if (serviceResponse.responseStatus != 1 && serviceResponse.message != null
					&& serviceResponse.message.toLowerCase().contains("token")) {
				LOG.e("executeRequest(): invalid token response [%s]- try again", result);
				SecuredToken securityToken = getSecurityTokenResponse(getPrivateToken());
				request.validationKey = securityToken.validationKey;
				request.token = securityToken.token;
				jsonRequest = GsonHelper.serialize(request);
				// This reuses the same helper, so the url and method stay the same and only the
				// body changes.
				result = svcHelper.setRequestString(jsonRequest).execute();
				serviceResponse = GsonHelper.deserialize(result, GetUserPromoCodeResponse.class);
			}
		}
		LOG.d("executeRequest(): response - " + result);
		return serviceResponse;
	}

	/**
	 * @return service url
	 */
	private String getServiceUrl() {
		LOG.d("getServiceUrl()");
		return props.getEnvProperty("promotions.get_user_promocode_url");
	}

	/**
	 * Gets a security token from the token service and builds its validation
	 * key as an MD5 hash of the token and the private key.
	 * 
	 * @return pair of token and validation key
	 */
	private SecuredToken getSecurityTokenResponse(String privateToken) throws SecureTokenAsyncTaskException {
		String tokenKey;
		String validationKey;
		LOG.d("getSecurityTokenResponse()");
		String tokenJson = super.getServiceSecurityToken(true);
		GetSecurityTokenResponse tokenResp;
		try {
			tokenResp = GsonHelper.deserialize(tokenJson, GetSecurityTokenResponse.class);
			tokenKey = tokenResp.message;
			// The validation key is the MD5 hash of the token string, taken from the message
			// field, together with the private key.
			validationKey = MD5Util.getHash(tokenKey, privateToken);
		} catch (MD5Exception e) {
			LOG.e(e, "Failed to generate token validation key", e);
			throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
		} catch (JsonSyntaxException jsone) {
			LOG.e(jsone, "Failed to get security token.");
			throw new SecureTokenAsyncTaskException("Failed to get security token.", jsone);
		} catch (Exception e) {
			LOG.e(e, "Failed to generate token validation key");
			throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
		}
		return new SecuredToken(tokenKey, validationKey);
	}

}

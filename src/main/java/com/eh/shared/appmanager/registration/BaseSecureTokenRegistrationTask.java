package com.eh.shared.appmanager.registration;

import android.util.Log;

import com.eh.android.utils.encryption.md5.MD5Exception;
import com.eh.android.utils.encryption.md5.MD5Util;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.token.SecureTokenAsyncTask;
import com.eh.android.utils.token.SecureTokenAsyncTaskException;
import com.eh.android.utils.token.SecuredToken;
import com.eh.shared.appmanager.services.GetSecurityTokenResponse;
import com.google.gson.JsonSyntaxException;

/**
 * Base for registration tasks that need a security token plus a validation key derived from it.
 */
public abstract class BaseSecureTokenRegistrationTask<Params, Progress, Result>
		extends SecureTokenAsyncTask<Params, Progress, Result> {

	public static final String LOGTAG = BaseSecureTokenRegistrationTask.class.getSimpleName();

	private String tokenPrivateKey;

	/**
	 * Use the private key string to generate the token validation key
	 * 
	 * @param privateKey
	 * @return SecuredToken - object containing the security token and the token
	 *         validation key
	 * @throws SecureTokenAsyncTaskException
	 */
	protected SecuredToken getSecurityTokenResponse(String privateKey)
			throws SecureTokenAsyncTaskException {
		SecuredToken secureToken = null;
		//Object that represents the response of the service
		GetSecurityTokenResponse tokenResp = null;
		
		//Getting the JSON Representation of the HTTP response
		String tokenJson = super.getServiceSecurityToken(true);

		// Every failure, including a null response or a missing message, is rethrown as
		// SecureTokenAsyncTaskException. A normal return therefore always carries a non-null
		// SecuredToken.
		try {
			//Deserializing the JSON response
			tokenResp = GsonHelper.deserialize(tokenJson,
					GetSecurityTokenResponse.class);
			
			// The validation key is computed from the token message and the caller's private key,
			// so each new token needs a new key.
			String validationKey = MD5Util.getHash(tokenResp.message, privateKey);
			secureToken = new SecuredToken(tokenResp.message, validationKey);
		} catch (MD5Exception e) {
			Log.e(LOGTAG, "Failed to generate token validation key", e);
			throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
		} catch (JsonSyntaxException jsone) {
			// Malformed JSON from the token service ends up here.
			throw new SecureTokenAsyncTaskException("Failed to get security token.", jsone);
		} catch (Exception e) {
			throw new SecureTokenAsyncTaskException("Failed to generate token validation key", e);
		}

		return secureToken;
	}
}

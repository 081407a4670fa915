/*
 * Request body for the account status call, serialized by Gson under capitalized JSON names.
 * GetAccountStatusTask fills token and authenticationKey from a fresh security token before
 * posting it.
 */
package com.eh.shared.appmanager.login;

import com.google.gson.annotations.SerializedName;

public class GetAccountStatusRequest {
	
	@SerializedName("UserId")
	public int userId;		
	@SerializedName("ProductId")
	public int productId;	
	@SerializedName("AccountProviderValidationKey")
	public String accountProviderValidationKey;	
	@SerializedName("Token")
	public String token;
	@SerializedName("AuthenticationKey")
	public String authenticationKey;	
	
}

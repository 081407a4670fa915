/*
 * Login request body serialized by Gson. The JSON keys come from the annotations, so fields such
 * as securityToken, emailAddress and promoCode are sent as Token, Email and PromoCode.
 */
package com.eh.shared.appmanager.login;

import com.google.gson.annotations.SerializedName;

public class LoginUserRequest {
	@SerializedName("Token")
	public String securityToken;
	@SerializedName("ValidationKey")
	public String validationKey;
	@SerializedName("AccountProviderType")
    public String accountProviderType;
	@SerializedName("AccountProviderKey")
    public String accountProviderKey;
	@SerializedName("Email")
    public String emailAddress;
	@SerializedName("Password")
    public String password;
    @SerializedName("PromoCode")
    public String promoCode;
    @SerializedName("ProductId")
    public int productId;
    @SerializedName("UserId")
    public int userId;
}

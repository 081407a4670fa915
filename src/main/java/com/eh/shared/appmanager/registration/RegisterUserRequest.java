/*
 * JSON body for the user registration call, with each field renamed by its SerializedName
 * annotation. RegistrationServiceTask fills in securityToken and validationKey from a freshly
 * fetched token just before sending. If the reply message mentions a token, it refills both and
 * sends once more.
 */
package com.eh.shared.appmanager.registration;

import com.google.gson.annotations.SerializedName;

public class RegisterUserRequest {
	@SerializedName("AccountProviderKey")
	public String accountProviderKey;

	@SerializedName("AccountProviderProperties")
	public AccountProviderProperties accountProviderProperties;

	@SerializedName("AccountProviderType")
	public String accountProviderType;

	@SerializedName("AwardId")
	public String awardId;

	@SerializedName("AwardKey")
	public String awardKey;

	@SerializedName("FunnelTracking")
	public String funnelTracking;

	@SerializedName("Password")
	public String password;

	@SerializedName("ProductId")
	public int productId;

	@SerializedName("PromoCode")
	public String promoCode;

	@SerializedName("RequestHost")
	public String requestHost;

	/**
	 * The Java name differs from the JSON key, which is "Token". This is set together with
	 * validationKey, a hash that MD5Util computes from the token message and the private key.
	 */
	@SerializedName("Token")
	public String securityToken;

	@SerializedName("SendConfirmationEmail")
	public boolean sendConfirmationEmail;

	@SerializedName("User")
	public User user;

	@SerializedName("ValidationKey")
	public String validationKey;

	@SerializedName("VendorKey")
	public String vendorKey;

	@SerializedName("VendorName")
	public String vendorName;

	@SerializedName("VendorType")
	public String vendorType;
	
}

/*
 * Account status reply parsed by Gson. It adds user, product, status code, provider and promotion
 * code to the responseStatus and message inherited from BaseServiceResponse.
 */
package com.eh.shared.appmanager.login;

import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.google.gson.annotations.SerializedName;

public class GetAccountStatusResponse extends BaseServiceResponse {
	@SerializedName("UserId")
	public int userId;
	
	@SerializedName("ProductId")
	public int productId;
	/**
	 * UserAccountStatus.getUserAccountStatus can turn this code into a named value.
	 */
	@SerializedName("AccountStatus")
	public int accountStatus;
	@SerializedName("AccountProvider")
	public String accountProvider;
	@SerializedName("PromotionCode")
	public String promotionCode;
}

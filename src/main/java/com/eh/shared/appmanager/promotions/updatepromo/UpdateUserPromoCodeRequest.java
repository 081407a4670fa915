/*
 * Request body for the promotion-code update call, filled in by UpdateUserPromoCodeServiceTask and
 * serialized by Gson under the SerializedName keys.
 */
package com.eh.shared.appmanager.promotions.updatepromo;

import com.eh.shared.appmanager.services.BaseServiceRequest;
import com.google.gson.annotations.SerializedName;

public class UpdateUserPromoCodeRequest extends BaseServiceRequest {
	@SerializedName("ProductId")
	public String productId;
	@SerializedName("UserId")
	public int userId;
	@SerializedName("PromoCode")
	public String promoCode;
	/**
	 * Token and validationKey are the pair built by the task's getSecurityTokenResponse.
	 */
	@SerializedName("Token")
	public String token;
	@SerializedName("ValidationKey")
	public String validationKey;
}

package com.eh.shared.appmanager.promotions.getpromo;

import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.google.gson.annotations.SerializedName;

/**
 * responseStatus and message come from BaseServiceResponse.
 */
public class GetUserPromoCodeResponse extends BaseServiceResponse  {
	/** The promocode returned by the promo system for this user */
	@SerializedName("PromoCode")
	public String promocode;

}

/*
 * Result of the active promo code call; Gson fills promoCode from the JSON PromoCode field.
 */
package com.eh.shared.appmanager.promotions;

import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.google.gson.annotations.SerializedName;

public class ActivePromoCodeResponse extends BaseServiceResponse
{
	@SerializedName("PromoCode")
	public String promoCode;
}

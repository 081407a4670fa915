package com.eh.shared.appmanager.promotions.getpromo;

import com.eh.shared.appmanager.services.BaseServiceRequest;
import com.google.gson.annotations.SerializedName;

/**
 * Gson writes these fields under their SerializedName keys. Renaming a Java field leaves the JSON
 * unchanged, but changing an annotation changes what the service receives.
 */
public class GetUserPromoCodeRequest extends BaseServiceRequest {
	/** The id of the external user in the promo system. */
    @SerializedName("UserId")
	public int userId;
	/*
	 * The product id of the specific application where the user and promo
	 * exists.
	 */
    @SerializedName("ProductId")
    public String productId;
	/** The promo code that the system has to get details about */
    @SerializedName("PromoCode")
	public String promoCode;
	/** The validation token that is required for most promo system requests */
    @SerializedName("Token")
	public String token;
	/**
	 * The validationKey that is required for most promo system requests to
	 * validate the token
	 */
    @SerializedName("ValidationKey") 
	public String validationKey;

}

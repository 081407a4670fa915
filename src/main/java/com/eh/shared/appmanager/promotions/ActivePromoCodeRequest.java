/*
 * Query values for the active promo code lookup, formatted into the service URL.
 */
package com.eh.shared.appmanager.promotions;

import com.eh.shared.appmanager.services.BaseServiceRequest;

public class ActivePromoCodeRequest extends BaseServiceRequest
{
	public int productid;
	public String app;
}

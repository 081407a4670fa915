package com.eh.shared.appmanager.promotions.allpromomotions;

import com.eh.shared.appmanager.services.BaseServiceRequest;

/**
 * The <code>AllPromoCodesRequest</code> class is value object 
 * of request parameters that are needed for the promocode retrieve service.
 * <p>
 * To set the folowing properties the application.properties should be referenced in the project:
 * <li> <code>productId</code> - <code>application.productid</code>
 * <li> <code>appName</code> - <code>promotions.appname</code>
 */

public class AllPromoCodesRequest extends BaseServiceRequest {
	/**
	 * Product id for the app for this platform
	 */
	public String productId;
	/**
	 * The application name used by the promotions service.
	 */
	public String appName; 

}

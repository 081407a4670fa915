/*
 * Keys looked up in the app properties; the ProductId value is parsed as an integer by
 * AppManager.getProductId.
 */
package com.eh.shared.appmanager;

public class AppPropertiesConsts {
	public static final String Environment = "application.environment";
	public static final String Debug = "application.debug";
	public static final String ProductId = "application.productid";
}

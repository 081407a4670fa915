/*
 * Billing period of a promotion code: monthly or yearly.
 */
package com.eh.shared.appmanager.promotions.model;

public enum BillingType {
	MONTHLY, YEARLY
}

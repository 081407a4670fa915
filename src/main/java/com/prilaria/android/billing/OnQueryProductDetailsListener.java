/*
 * Callback that delivers a product once its details query finishes.
 */
package com.prilaria.android.billing;

public interface OnQueryProductDetailsListener {
	public void OnQueryProductDetailsCompleted(BillingProduct billingProduct);
}

/*
 * Defines the contract a billing provider implements. Callers initialise it with a public key and
 * Context, then start purchases, restores and product-detail queries. Those results come back
 * through OnBillingRequestListener, OnQueryProductDetailsListener or IabHelper callbacks. Activity
 * results are routed in through handleActivityResult, and dispose ends the provider's use.
 */
package com.prilaria.android.billing;

import android.content.Context;
import android.content.Intent;

import com.prilaria.android.billing.google.IabHelper;

import java.util.List;

public interface IBillingProvider {

	public abstract void initBillingManager(String publicKey, Context context);

	/**
	 * Same as the two-argument form, but also takes an IabHelper listener for setup completion.
	 */
	public abstract void initBillingManager(String publicKey, Context context,
			IabHelper.OnIabSetupFinishedListener listener);

	public abstract boolean handleActivityResult(int requestCode,
			int resultCode, Intent data);

	public abstract void makePurchase(BillingProduct billingProduct,
			OnBillingRequestListener listener);

	public abstract void restorePurchases(BillingProduct billingProduct,
			OnBillingRequestListener listener);

	public abstract boolean isSubscriptionsSupported();

	public abstract void dispose();

	public abstract BillingProduct getBillingProduct(String productId);

	public abstract void getProductDetails(String productId,
										   OnQueryProductDetailsListener listener);

	/**
	 * A batch form that queries several product ids and reports through IabHelper's inventory
	 * listener.
	 */
	public void getProductDetails(List<String> products,
			IabHelper.QueryInventoryFinishedListener listener);
}

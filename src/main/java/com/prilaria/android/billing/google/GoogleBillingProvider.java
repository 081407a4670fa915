/*
 * Connects the app's generic billing interface to Google Play in-app billing through a lazily
 * created IabHelper, converting Google purchases and SKU details into BillingReceipt and
 * BillingProduct objects. initBillingManager must run first because it stores the context and key
 * from which the helper is built, and getIabHelper starts the helper's asynchronous setup.
 * Purchases launch a Play flow whose result comes back through handleActivityResult into
 * mPurchaseFinishedListener. Restores and product lookups query inventory asynchronously.
 * makePurchase and restorePurchases share the billingProduct and billingListener fields, so a
 * later call replaces the listener an earlier one will report to.
 */
package com.prilaria.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prilaria.android.billing.BillingEnums;
import com.prilaria.android.billing.BillingProduct;
import com.prilaria.android.billing.BillingReceipt;
import com.prilaria.android.billing.IBillingProvider;
import com.prilaria.android.billing.OnBillingRequestListener;
import com.prilaria.android.billing.OnQueryProductDetailsListener;
import com.prilaria.android.billing.Payment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoogleBillingProvider implements IBillingProvider
{
	/** Number indicates GooglePlay SDK Version Number */
	public static final String GooglePlaySDKVersion = "3";
	/**
	 * Gates the Log.d calls and the helper's own debug logging; Log.e messages are written
	 * regardless.
	 */
	private static final boolean DEBUG_ENABLED = true;

	/** Used as tag for logging */
	public static final String TAG = "GoogleBillingManager";

	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * createBillingReceipt compares a purchase's item type against this value; any other type
	 * becomes an in-app purchase.
	 */
	public static final String ITEM_TYPE_SUBS = "subs";

	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST_SUBSCRIPTION = 10001;
	/**
	 * The subscription and in-app flows are launched with different request codes, which are
	 * handed to the helper.
	 */
	private static final int RC_REQUEST_IAP = 10002;

	/** Keeps reference to activity */
	private Context context = null;

	/**
	 * Both are overwritten by every makePurchase and restorePurchases call, so only the most
	 * recent caller's listener receives results.
	 */
	private BillingProduct billingProduct = null;
	private OnBillingRequestListener billingListener = null;

	/** The account key (the application's public key used by the billing helper). */
	private String mAccountKey = null;

	/**
	 * The Google Play helper API for in-app billing.
	 */
	private IabHelper mIabHelper = null;

	/*
	 * Creates the helper once and starts its setup if it is not done or running yet.
	 */
	protected IabHelper getIabHelper(final IabHelper.OnIabSetupFinishedListener iabSetupFinishedListener)
	{
		// The helper is built from context and mAccountKey, so those must be set before the first
		// call; initBillingManager assigns them before calling here.
		if (mIabHelper == null)
		{
			if (DEBUG_ENABLED)
				Log.d(TAG, "Creating IAB helper.");

			mIabHelper = new IabHelper(context, mAccountKey);

			// enable debug logging (for a production application, you should set this to false).
			mIabHelper.enableDebugLogging(DEBUG_ENABLED);
		}

		// Setup is started only when it is neither finished nor running. If setup is already
		// running or done, the passed listener is not registered and will not be called.
		if (!mIabHelper.mSetupDone && !mIabHelper.mAsyncInProgress)
		{
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			if (DEBUG_ENABLED)
				Log.d(TAG, "Starting setup.");

			if (iabSetupFinishedListener != null)
			{
				mIabHelper.startSetup(iabSetupFinishedListener);
			}
			else
			{
				// The default listener only logs the outcome; no caller is told whether setup
				// failed.
				mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
				{
					@Override
					public void onIabSetupFinished(IabResult result)
					{
						if (DEBUG_ENABLED)
							Log.d(TAG, "Setup finished.");

						if (!result.isSuccess())
						{
							// Oh noes, there was a problem.
							Log.e(TAG, "Problem setting up in-app billing: " + result);
							return;
						}
						else
						{
							if (DEBUG_ENABLED)
								Log.d(TAG, "Setup successful. Querying inventory.");
						}

					}
				});
			}
		}
		return mIabHelper;
	}

	@Override
	public void initBillingManager(String accountKey, Context context, IabHelper.OnIabSetupFinishedListener iabSetupFinishedListener)
	{
		// Context and key are assigned before getIabHelper because the helper constructor reads
		// them. makePurchase later casts this context to Activity.
		this.context = context;
		this.mAccountKey = accountKey;
		mIabHelper = getIabHelper(iabSetupFinishedListener);
	}

	@Override
	public void initBillingManager(String accountKey, Context context)
	{
		initBillingManager(accountKey, context, null);
	}

	@Override
	public boolean isSubscriptionsSupported()
	{
		// Returns false when no helper exists, either before initialisation or after dispose.
		return mIabHelper != null ? mIabHelper.subscriptionsSupported() : false;
	}

	@Override
	public void makePurchase(final BillingProduct billingProduct, final OnBillingRequestListener listner)
	{
		this.billingProduct = billingProduct;
		this.billingListener = listner;
		
		// Calling this may start setup with the logging-only listener, but setup is asynchronous,
		// so the check below rejects purchases until it has completed.
		IabHelper iabHelper = getIabHelper(null);

		if (this.billingProduct != null && iabHelper != null && context != null)
		{
			// While setup is unfinished or another asynchronous operation is in progress, the
			// listener immediately receives a null receipt and no flow is launched.
			if (!iabHelper.mSetupDone || iabHelper.mAsyncInProgress)
			{
				// error
				listner.OnPurchaseRequestCompleted(null);
			}
			else
			{
				// Developer payload is sent along with the purchase request
				String payload = billingProduct.getDeveloperPayload();
				// Any product type other than subscription goes through the in-app purchase flow.
				if (this.billingProduct.getProductType() == BillingEnums.ProductType.PRODUCT_TYPE_SUBSCRIPTION)
				{
					// subscription purchase
					iabHelper.launchSubscriptionPurchaseFlow((Activity) context, billingProduct.getProductId(), RC_REQUEST_SUBSCRIPTION, mPurchaseFinishedListener, payload);
				}
				else
				{
					// In app purchase
					iabHelper.launchPurchaseFlow((Activity) context, billingProduct.getProductId(), RC_REQUEST_IAP, mPurchaseFinishedListener, payload);
				}
			}
		}
		else
		{
			// error
			listner.OnPurchaseRequestCompleted(null);
		}
	}

	// Called when a purchase flow is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (DEBUG_ENABLED)
				Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// This default receipt holds only an empty Google product and is used on the failure
			// path; a successful purchase replaces it entirely with the receipt built by
			// createBillingReceipt.
			BillingReceipt receipt = new BillingReceipt();

			final BillingProduct product = new BillingProduct();
			product.setPaymentProviderType(BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_GOOGLE);
			receipt.setProduct(product);

			// Clears the helper's in-progress state so that the mAsyncInProgress checks in
			// makePurchase and restorePurchases can pass again.
			if (mIabHelper != null)
				mIabHelper.flagEndAsync();

			if (result.isSuccess() && purchase != null)
			{
				if (DEBUG_ENABLED)
					Log.d(TAG, "Purchase successful.");
				
				receipt = createBillingReceipt(purchase);
			}
			else
			{
				if (DEBUG_ENABLED)
					Log.d(TAG, "Error purchasing: " + result + ", purchase: " + purchase);

				// The helper's raw response is mapped through getBillingResponseCode; any code not
				// handled there becomes FAILED.
				receipt.setResponseCode(getBillingResponseCode(result.getResponse()));
			}

			if (billingListener != null)
				billingListener.OnPurchaseRequestCompleted(receipt);
		}
	};

	/**
	 * Querying inventory from google. On inventory arrival the purchases are sorted by purchase time,
	 * newest first, and turned into receipts that are passed to the listener.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			if (DEBUG_ENABLED)
				Log.d(TAG, "Query inventory finished.");

			ArrayList<BillingReceipt> paymentReceipts = new ArrayList<>();

			// On failure the listener still receives an empty list, so an empty list can mean
			// either a failed query or no purchases.
			if (inventory == null || result == null || !result.isSuccess())
			{
				if (DEBUG_ENABLED)
					Log.d(TAG, "Failed to query inventory: Result :" + result);				
			}
			else
			{
				List<Purchase> purchases = inventory.getAllPurchases();
				if (purchases != null && !purchases.isEmpty())
				{
					if (DEBUG_ENABLED)
						Log.d(TAG, "Query inventory was successful Result : " + result);

					// Ok, let's sort purchase list based on purchase time
					Collections.sort(purchases, new Comparator<Purchase>()
					{
						@Override
						public int compare(Purchase lhs, Purchase rhs)
						{
							// Descending by time. For example, times 200 and 100 give -1, so the
							// purchase at 200 is placed first; equal times give 0 and keep their
							// order.
							return lhs.getPurchaseTime() > rhs.getPurchaseTime() ? -1 : (lhs.getPurchaseTime() == rhs
									.getPurchaseTime() ? 0 : 1);
						}
					});

					// Create object containing receipt data and additional billing information                
					for (Purchase purchase : purchases)
					{
						final BillingReceipt paymentReceipt = createBillingReceipt(purchase);
						paymentReceipts.add(paymentReceipt);
					}
				}
				else
				{
					if (DEBUG_ENABLED)
						Log.d(TAG, "No receipts for this package. Result :" + result);
				}
			}
			if (billingListener != null)
				billingListener.OnRestoreRequestCompleted(paymentReceipts);
		}
	};

	@Override
	public void getProductDetails(final String sku, final OnQueryProductDetailsListener productListener)
	{
		if(TextUtils.isEmpty(sku))
		{
			if (DEBUG_ENABLED)
				Log.d(TAG,"Empty sku");
			
			if (productListener != null)
				productListener.OnQueryProductDetailsCompleted(null);
		}
		else if (mIabHelper.mSetupDone)
		{
			// With setup already finished, the query runs at once; otherwise the branch below
			// starts setup and queries from its callback.
			handleQueryInventory(sku, productListener); 
		}
		else
		{
			// The query runs only after setup succeeds; a failed setup reports null to the product
			// listener.
			getIabHelper(new IabHelper.OnIabSetupFinishedListener()
			{
				@Override
				public void onIabSetupFinished(IabResult result)
				{
					if (DEBUG_ENABLED)
						Log.d(TAG, "Setup finished.");

					if (!result.isSuccess())
					{
						Log.e(TAG, "Problem setting up in-app billing: " + result);
						if (productListener != null)
							productListener.OnQueryProductDetailsCompleted(null);
						return;
					}
					else
					{
						handleQueryInventory(sku, productListener);
					}
				}
			});			
		}
	}

	/**
	 * Queries details for a single sku and reports either a BillingProduct carrying its price or
	 * null. Null is reported when the query fails or when the sku has no details.
	 */
	private void handleQueryInventory(final String sku, final OnQueryProductDetailsListener productListener)
	{
		if (DEBUG_ENABLED)
			Log.d(TAG, "Querying inventory.");

		final ArrayList<String> skus = new ArrayList<>();
		skus.add(sku);
		IabHelper.QueryInventoryFinishedListener invListner = new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				if (inventory == null || result == null || !result.isSuccess())
				{
					if (DEBUG_ENABLED)
						Log.d(TAG, "Failed to query inventory: Result :" + result);

					if (productListener != null)
						productListener.OnQueryProductDetailsCompleted(null);
				}
				else
				{
					SkuDetails product = inventory.getSkuDetails(sku);
					if (product == null)
					{
						if (DEBUG_ENABLED)
							Log.d(TAG, "No product details for " + sku + ". Result :" + result);
						
						if (productListener != null)
							productListener.OnQueryProductDetailsCompleted(null);
					}
					else
					{
						if (DEBUG_ENABLED)
							Log.d(TAG, "Query inventory was successful Result : " + result);

						SkuDetails skuDetail = inventory.getSkuDetails(sku);
						BillingProduct billinProduct = getBillingProduct(sku);
						// Only the price is taken from the Play details; the id, provider and type
						// come from getBillingProduct.
						billinProduct.setPrice(skuDetail.getPrice());
						
						if (productListener != null)
							productListener.OnQueryProductDetailsCompleted(billinProduct);
					}
				}
			}
		};
		// Passing true with the sku list asks the helper for details of those skus, which
		// inventory.getSkuDetails reads back in the callback.
		mIabHelper.queryInventoryAsync(true, skus, invListner);	
	}

	@Override
	public void restorePurchases(final BillingProduct billingProduct, final OnBillingRequestListener billingListener)
	{
        this.billingProduct = billingProduct;
        this.billingListener = billingListener;

		final IabHelper iabHelper = getIabHelper(null);

        // When any condition fails, the method returns without calling the listener at all.
        if (this.billingProduct != null && iabHelper != null && context != null && iabHelper.mSetupDone && !iabHelper.mAsyncInProgress)
        {
            // Results arrive in mGotInventoryListener, which reports through the billingListener
            // field stored just above.
            iabHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards the activity result to the helper, which decides whether the result belongs to
		// a purchase flow it launched; if no helper exists, one is created and setup is started
		// first.
		return getIabHelper(null).handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns a Play purchase into a successful receipt. A null purchase yields an empty receipt
	 * with no product, payment or response code.
	 */
	public BillingReceipt createBillingReceipt(Purchase purchase)
	{
		final BillingReceipt billingReceipt = new BillingReceipt();

		if (purchase != null)
		{
			final BillingProduct billingProduct = new BillingProduct();
			billingProduct.setPaymentProviderType(BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_GOOGLE);
			billingProduct.setProductId(purchase.getSku());
			billingProduct.setDeveloperPayload(purchase.getDeveloperPayload());

			// mItemType is dereferenced directly, so a purchase must carry an item type.
			if (purchase.mItemType.equals(ITEM_TYPE_SUBS))
				billingProduct.setProductType(BillingEnums.ProductType.PRODUCT_TYPE_SUBSCRIPTION);
			else
				billingProduct.setProductType(BillingEnums.ProductType.PRODUCT_TYPE_IN_APP_PURCHASE);

			// Add this product to our receipt
			billingReceipt.setProduct(billingProduct);

			// Instantiate payment object
			final Payment payment = new Payment();
			
			// The raw purchase JSON and its signature are kept unchanged on the payment as the
			// receipt data.
			String jsonString = purchase.mOriginalJson;
			payment.setReceipt(jsonString);

			// Version is the Google Play SDK version
			payment.setVersion(GooglePlaySDKVersion);

			payment.setSignature(purchase.mSignature);

			// Set status to PURCHASED
			payment.setPaymentStatus(BillingEnums.PurchaseState.PURCHASED.toString());
			// Every receipt built from a non-null purchase is marked successful and PURCHASED,
			// whatever the purchase's own state.
			billingReceipt.setResponseCode(BillingEnums.BillingResponseCode.BILLING_RESPONSE_CODE_SUCCESSFUL);
			billingReceipt.setPayment(payment);
		}
		return billingReceipt;
	}

	/**
	 * Translates a helper response code into the app's enum. For example, a response of 3 is not
	 * listed and falls to the default, giving BILLING_RESPONSE_CODE_FAILED.
	 */
	public BillingEnums.BillingResponseCode getBillingResponseCode(int response)
	{
		BillingEnums.BillingResponseCode br = BillingEnums.BillingResponseCode.BILLING_RESPONSE_CODE_FAILED;
		switch (response)
		{
			// user cancelled
			case -1005:
				br = BillingEnums.BillingResponseCode.BILLING_RESPONSE_CODE_USER_CANCELED;
				break;
			// subscriptions not available
			case -1009:
				br = BillingEnums.BillingResponseCode.BILLING_RESPONSE_CODE_SUBSCRIPTIONS_NOT_AVAILABLE;
				break;
			default:
				br = BillingEnums.BillingResponseCode.BILLING_RESPONSE_CODE_FAILED;
				break;
		}
		return br;
	}

	@Override
	public void dispose()
	{
		// After disposal, the next getIabHelper call builds and sets up a new helper from the
		// stored context and key.
		if (mIabHelper != null)
		{
			mIabHelper.dispose();
			mIabHelper = null;
		}
	}

	@Override
	public BillingProduct getBillingProduct(String sku)
	{
		final BillingProduct billingProduct = new BillingProduct();
		billingProduct.setPaymentProviderType(BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_GOOGLE);
		billingProduct.setProductId(sku);
		// Every product built here is typed as a subscription, whatever the sku.
		billingProduct.setProductType(BillingEnums.ProductType.PRODUCT_TYPE_SUBSCRIPTION);

		return billingProduct;
	}

	@Override
	public void getProductDetails(List<String> skus, final IabHelper.QueryInventoryFinishedListener listener)
	{
		// Passes the caller's listener straight to the helper without checking setup, so
		// initialisation must have completed.
		mIabHelper.queryInventoryAsync(true, skus, listener);
	}
}

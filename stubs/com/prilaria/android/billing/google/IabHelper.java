// Stand-in for the Google Play in-app billing (v3) helper IabHelper, which this tree calls but does
// not hold. There is no Play store here: setup succeeds, every callback arrives once on the main
// thread, the inventory owns nothing and has no SkuDetails, and every purchase ends unpaid with
// response 3 (billing unavailable), which GoogleBillingProvider maps to a failure. Only test code
// may set paidForTests, which makes purchases succeed and be owned by later inventory queries.
package com.prilaria.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    private static final String TAG = "IabHelper";

    /** For tests only: when true, purchases succeed and are owned. Main code never sets it. */
    public static boolean paidForTests = false;

    /** Purchases made while paidForTests was set (tests only). */
    private static final List<Purchase> ownedForTests = new ArrayList<Purchase>();

    /** For tests only: back to unpaid, with nothing owned. */
    public static void resetForTests() {
        paidForTests = false;
        synchronized (ownedForTests) {
            ownedForTests.clear();
        }
    }

    boolean mSetupDone = false;
    boolean mAsyncInProgress = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        purchase("inapp", sku, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        purchase("subs", sku, listener, extraData);
    }

    private void purchase(String itemType, String sku, final OnIabPurchaseFinishedListener listener,
            String extraData) {
        final IabResult result;
        final Purchase purchase;
        if (paidForTests) {
            purchase = new Purchase(itemType, sku, extraData);
            synchronized (ownedForTests) {
                ownedForTests.add(purchase);
            }
            result = new IabResult(0, "Success");
        } else {
            purchase = null;
            result = new IabResult(3, "Billing unavailable: no Google Play store");
        }
        post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        synchronized (ownedForTests) {
            for (Purchase p : ownedForTests) {
                inv.addPurchase(p);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    /** No purchase activity is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mSetupDone = false;
    }

    private void post(Runnable r) {
        if (debugLog) {
            Log.d(TAG, "Posting a billing callback to the main thread.");
        }
        mainHandler.post(r);
    }
}

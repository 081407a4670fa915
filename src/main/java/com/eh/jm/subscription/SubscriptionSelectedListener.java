/*
 * Callback reporting which billing product the user chose to subscribe to.
 */
package com.eh.jm.subscription;

import com.prilaria.android.billing.BillingProduct;

public interface SubscriptionSelectedListener {
    void onSubscriptionSelected(BillingProduct subscription);
}

/*
 * Callback that delivers one receipt after a purchase, or a list of receipts after a restore.
 */
package com.prilaria.android.billing;

import java.util.ArrayList;

public interface OnBillingRequestListener {
	public void OnPurchaseRequestCompleted(BillingReceipt billingReceipt);
	public void OnRestoreRequestCompleted(ArrayList<BillingReceipt> billingReceipts);
}

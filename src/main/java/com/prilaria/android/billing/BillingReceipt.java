package com.prilaria.android.billing;

/**
 * Outcome of a store request: the product concerned, the store's payment record and the
 * response code.
 */
public class BillingReceipt {

	private BillingProduct product;
	private Payment payment;
	private BillingEnums.BillingResponseCode responseCode;

	public BillingProduct getProduct() {
		return product;
	}

	public void setProduct(BillingProduct product) {
		this.product = product;
	}

	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public BillingEnums.BillingResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(BillingEnums.BillingResponseCode responseCode) {
		this.responseCode = responseCode;
	}
}

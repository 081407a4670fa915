/*
 * Holds the stored form of a payment: receipt, signature, status, version and request id. Each
 * setter returns this, so calls can be chained while building one. PaymentReceiptManager uses it
 * for both saving and loading.
 */
package com.prilaria.android.billing;

public class Payment {
	private String version;
	private String receipt;
	private String signature;
	private String paymentStatus;
	private long requestId;
	
	
	public String getVersion() {
		return version;
	}
	public Payment setVersion(String ver) {
		this.version = ver;
		return this;
	}
	public String getReceipt() {
		return receipt;
	}
	public Payment setReceipt(String receipt) {
		this.receipt = receipt;
		return this;
	}
	public String getSignature() {
		return signature;
	}
	public Payment setSignature(String signature) {
		this.signature = signature;
		return this;
	}
	public String getPaymentStatus() {
		return paymentStatus;
	}
	public Payment setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
		return this;
	}
	public long getRequestId() {
		return requestId;
	}
	public Payment setRequestId(long requestId) {
		this.requestId = requestId;
		return this;
	}
	
	
	
		
}

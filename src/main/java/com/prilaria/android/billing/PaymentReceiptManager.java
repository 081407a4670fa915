/*
 * Keeps at most one Payment in a private SharedPreferences file, each field stored under its own
 * fixed key. getPaymentReceipt rebuilds a Payment from those keys, setPaymentReceipt overwrites
 * them, and clearReceiptData removes them all.
 */
package com.prilaria.android.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PaymentReceiptManager {
	private SharedPreferences prefs;
	
	public PaymentReceiptManager(Context context){
		// The preferences file is named after this class's fully qualified name, so every instance
		// shares the same stored receipt.
		prefs = context.getSharedPreferences(getKey(), Context.MODE_PRIVATE);
	}
	

	private String getKey() {
		return PaymentReceiptManager.class
		.getName();
	}
	
	public Payment getPaymentReceipt(){
		// The receipt string decides whether anything is stored. If it is missing or empty the
		// method returns null, even when other keys still hold values.
		String recriptStr = prefs.getString("receipt", null);
		Payment receipt=null;
		if(TextUtils.isEmpty(recriptStr)){
			
		} else {
			receipt = new Payment();
			receipt.setReceipt(recriptStr);
			receipt.setSignature(prefs.getString("signature", null));
			receipt.setPaymentStatus(prefs.getString("paymentstatus", null));
			// A missing request id reads as 0.
			receipt.setRequestId(prefs.getLong("requestid", 0));
			receipt.setVersion(prefs.getString("version", null));
		}
		return receipt;
	}
	
	public PaymentReceiptManager setPaymentReceipt(Payment receipt){
		// A null receipt is ignored and leaves the stored values untouched. commit writes
		// synchronously before the method returns.
		if(receipt != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("receipt", receipt.getReceipt())
			.putString("signature", receipt.getSignature())
			.putString("paymentstatus", receipt.getPaymentStatus())
			.putLong("requestid", receipt.getRequestId())
			.putString("version", receipt.getVersion())
			.commit();
		}
		return this;		
	}
	
	public PaymentReceiptManager clearReceiptData(){
		 // Clears every key in this preferences file, not just the receipt fields.
		 prefs.edit().clear().commit();
		 return this;
	}
}

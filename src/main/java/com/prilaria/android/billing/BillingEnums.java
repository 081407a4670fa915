/*
 * Declares the fixed value sets the billing code shares: payment providers with display strings,
 * product kinds, purchase states and billing response codes. Provider and purchase-state constants
 * carry a text that toString returns, so their printed form differs from their constant names.
 */
package com.prilaria.android.billing;

import android.text.TextUtils;

public class BillingEnums {
	
	public static enum PaymentProviderType {
		
		PAYMENT_PROVIDER_TYPE_GOOGLE("GooglePlay"), 
		PAYMENT_PROVIDER_TYPE_AMAZON("Amazon"), 
		PAYMENT_PROVIDER_TYPE_APPLE("Apple"), 
		PAYMENT_PROVIDER_TYPE_EH("WFM");
		
		private final String text;
		
	    private PaymentProviderType(final String text) {
	        this.text = text;
	    }
		 @Override
		 public String toString() {
			 return text;
		 }

		/**
		 * Matches val against each provider's toString text, ignoring case, so "amazon" gives
		 * PAYMENT_PROVIDER_TYPE_AMAZON. Null, empty or unmatched input falls back to
		 * PAYMENT_PROVIDER_TYPE_GOOGLE rather than failing.
		 */
		public static PaymentProviderType fromString(String val) {
			PaymentProviderType t = PAYMENT_PROVIDER_TYPE_GOOGLE;
			if (!TextUtils.isEmpty(val)) {
				if (val.equalsIgnoreCase(PAYMENT_PROVIDER_TYPE_GOOGLE.toString())) {
					t = PAYMENT_PROVIDER_TYPE_GOOGLE;
				} else if(val.equalsIgnoreCase(PAYMENT_PROVIDER_TYPE_AMAZON.toString())){
					t = PAYMENT_PROVIDER_TYPE_AMAZON;
				} else if(val.equalsIgnoreCase(PAYMENT_PROVIDER_TYPE_APPLE.toString())){
					t = PAYMENT_PROVIDER_TYPE_APPLE;
				} else if(val.equalsIgnoreCase(PAYMENT_PROVIDER_TYPE_EH.toString())) {
					t = PAYMENT_PROVIDER_TYPE_EH;
				}
			}
			return t;
		}
	}
	
	
	public static enum ProductType{
		PRODUCT_TYPE_IN_APP_PURCHASE,
		PRODUCT_TYPE_SUBSCRIPTION
	}
	
	
	public static enum PurchaseState {
		PURCHASED("PURCHASED"),
		CANCELED("CANCELED"),
		REFUNDED("REFUNDED"),
		;
		private final String text;
		
		/**
		 * Maps a position in declaration order to a state: 0 gives PURCHASED, 1 CANCELED, 2
		 * REFUNDED. Any index outside 0..2, such as -1 or 5, gives CANCELED, so reordering or
		 * adding constants changes what each number means.
		 */
		public static PurchaseState valueOf(int index) {
		    PurchaseState[] values = PurchaseState.values();
		    if ( index >= 0 && index < values.length ) {
		        return values[index];
		    }
		    else {
		        return CANCELED;
		    }
		}
	    private PurchaseState(final String text) {
	        this.text = text;
	    }
		 @Override
		 public String toString() {
			 return text;
		 }
	
	}
	public static enum BillingResponseCode {
		BILLING_RESPONSE_CODE_UNKNOWN,
		BILLING_RESPONSE_CODE_SUCCESSFUL,
		BILLING_RESPONSE_CODE_USER_CANCELED,
		BILLING_RESPONSE_CODE_FAILED,
		BILLING_RESPONSE_CODE_SUBSCRIPTIONS_NOT_AVAILABLE,
		BILLING_RESPONSE_CODE_BILLING_UNAVAILABLE,
		BILLING_RESPONSE_CODE_ITEM_UNAVAILABLE,
		BILLING_RESPONSE_CODE_ITEM_ALREADY_OWNED,
		BILLING_RESPONSE_CODE_ITEM_NOT_OWNED,
		BILLING_RESPONSE_CODE_REMOTE_EXCEPTION,
		BILLING_RESPONSE_CODE_BAD_RESPONSE,
		BILLING_RESPONSE_CODE_VERIFICATION_FAILED,
		BILLING_RESPONSE_CODE_UNKNOWN_PURCHASE_RESPONSE
	}

}

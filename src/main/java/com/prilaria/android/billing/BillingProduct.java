/*
 * Holds one purchasable product, filled by Gson through the @SerializedName keys or by the
 * setters, and carried between Android components as a Parcelable. writeToParcel and
 * readFromParcel must read and write the same fields in the same order, because a Parcel is read
 * back strictly in sequence. Enums cross the parcel as their name() strings and are rebuilt with
 * valueOf.
 */
package com.prilaria.android.billing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.eh.shared.appmanager.promotions.model.BillingType;
import com.prilaria.android.billing.BillingEnums.PaymentProviderType;
import com.prilaria.android.billing.BillingEnums.ProductType;
import com.google.gson.annotations.SerializedName;

public class BillingProduct implements Parcelable{

	public static final String BUNDLE_KEY = "BillingProduct";
	
	/**
	 * Stays the Google provider unless JSON or a setter replaces it.
	 */
	@SerializedName("paymentProviderType")
	private PaymentProviderType paymentProviderType = PaymentProviderType.PAYMENT_PROVIDER_TYPE_GOOGLE;

	@SerializedName("productId")
	private String productId = null;
	
	/**
	 * Stays a subscription unless JSON or a setter replaces it.
	 */
	@SerializedName("productType")
	private ProductType productType = ProductType.PRODUCT_TYPE_SUBSCRIPTION;

	@SerializedName("price")
	private String price;
	
	@SerializedName("title")
	private String title;
	
	@SerializedName("description")
	private String description;
	
	@SerializedName("developerPayload")
	private String developerPayload;
	
	@SerializedName("isActive")
	private boolean isActive;
	
	/**
	 * The JSON key is spelled "isDafault", so incoming data must use that exact spelling to set
	 * isDefault.
	 */
	@SerializedName("isDafault")
	private boolean isDefault;
	
	@SerializedName("billingType")
	private BillingType billingType;

	public PaymentProviderType getPaymentProviderType() {
		return paymentProviderType;
	}

	public void setPaymentProviderType(PaymentProviderType paymentProviderType) {
		this.paymentProviderType = paymentProviderType;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public ProductType getProductType() {
		return productType;
	}

	public void setProductType(ProductType productType) {
		this.productType = productType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public BillingType getBillingType() {
		return billingType;
	}

	public void setBillingType(BillingType billingType) {
		this.billingType = billingType;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them; moving or adding a read on one
	 * side alone shifts every later field.
	 */
	public void readFromParcel(Parcel in) {
		productId = in.readString();
		price = in.readString();

		// A string that names no ProductType constant leaves productType null instead of throwing.
		try {
			productType = ProductType.valueOf(in.readString());
		} catch (IllegalArgumentException ex) {
			productType = null;
		}
		// Expects the constant name, such as "PAYMENT_PROVIDER_TYPE_GOOGLE", not the toString text
		// that fromString accepts. An unknown name leaves the field null.
		try {
			paymentProviderType = PaymentProviderType
					.valueOf(in.readString());
		} catch (IllegalArgumentException ex) {
			paymentProviderType = null;
		}
		developerPayload = in.readString();
		title = in.readString();
		description = in.readString();

		// Booleans travel as ints; only 1 reads back as true.
		isActive = in.readInt() == 1;
		isDefault = in.readInt() == 1;

		// An empty string is the marker writeToParcel uses for a null billingType. In that case
		// the field is left unset.
		String type = in.readString();
		if(!TextUtils.isEmpty(type)){
			billingType = BillingType.valueOf(type);
		}
	}
	
	public BillingProduct(){
		
	}
	
	public BillingProduct(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Android uses this creator to rebuild instances and arrays when the object is unparcelled.
	 */
	public static final Parcelable.Creator<BillingProduct> CREATOR = new Parcelable.Creator<BillingProduct>() {
		public BillingProduct createFromParcel(Parcel in) {
			return new BillingProduct(in);
		}

		public BillingProduct[] newArray(int size) {
			return new BillingProduct[size];
		}
	};
	

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(productId);
		out.writeString(price);
		// Writes name() so that valueOf in readFromParcel can rebuild the constant.
		out.writeString(productType.name());	
		out.writeString(paymentProviderType.name());

		out.writeString(developerPayload);		
		out.writeString(title);
		out.writeString(description);
		out.writeInt(isActive ? 1 : 0);
		out.writeInt(isDefault ? 1 : 0);
		// Null is written as an empty string, which readFromParcel skips.
		out.writeString(billingType==null ? "" : billingType.name());
	}
}

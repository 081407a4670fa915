package com.eh.shared.appmanager.registration;

import com.google.gson.annotations.SerializedName;

/**
 * JSON model of a postal address, sent as the BillingAddress and ShippingAddress of a
 * registration User.
 */
@SuppressWarnings("unused")
public class Address {
	@SerializedName("Address1")
	public String address1;

	@SerializedName("Address2")
	public String address2;

	@SerializedName("City")
	public String city;

	@SerializedName("State")
	public String state;

	@SerializedName("PostalCode")
	public String postalCode;

	@SerializedName("Country")
	public String country;
}

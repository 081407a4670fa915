/*
 * Gson-mapped card record. Each public field maps to the capitalized JSON key in its annotation,
 * and every value, including the expiration date, is kept as a string.
 */
package com.eh.shared.appmanager.registration;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class CreditCard {
	@SerializedName("CardIdNumber")
	public String cardIdNumber;

	@SerializedName("CardName")
	public String cardName;

	@SerializedName("CardNumber")
	public String cardNumber;

	@SerializedName("CardType")
	public String cardType;

	@SerializedName("ExpirationDate")
	public String expirationDate;
}

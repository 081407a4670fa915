/*
 * Holds one user's profile, account and payment details as public fields that Gson maps to and
 * from the JSON keys named in each @SerializedName. The object has no defaults of its own, so keys
 * missing from the JSON leave text and nested Address or CreditCard fields null and numbers zero.
 */
package com.eh.shared.appmanager.registration;

import com.google.gson.annotations.SerializedName;

/**
 * A user data object
 */
@SuppressWarnings("ALL")
public class User {

    @SerializedName("EmailAddress")
    public String emailAddress;

    @SerializedName("FirstName")
    public String firstName;

    @SerializedName("LastName")
    public String lastName;

    @SerializedName("Gender")
    public int gender;

    @SerializedName("ExternalUserId")
    public String externalUserId;

    @SerializedName("ScreenName")
    public String screenName;

    @SerializedName("Age")
    public int age;

    /**
     * Typed as an int rather than a boolean, so the JSON value under this key must be a number.
     */
    @SerializedName("IsTryingToGetPregnant")
    public int isTryingToGetPregnant;

    @SerializedName("Avatar")
    public String avatar;

    /**
     * Kept as raw text; nothing here parses it as a date.
     */
    @SerializedName("ChildBirthDate")
    public String childBirthDate;

    @SerializedName("BillingAddress")
    public Address billingAddress;

    @SerializedName("ProductPanel")
    public String productPanel;

    @SerializedName("Password")
    public String password;

    @SerializedName("CreditCard")
    public CreditCard creditCard;

    @SerializedName("ShippingAddress")
    public Address shippingAddress;
}

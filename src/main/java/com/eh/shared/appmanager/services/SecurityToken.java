/*
 * Response adding a token string and an integer timeout to the inherited status fields.
 */
package com.eh.shared.appmanager.services;

import com.google.gson.annotations.SerializedName;

/**
 * A token data object
 */
public class SecurityToken extends BaseServiceResponse {

    @SerializedName("Token")
    public String token;

    @SerializedName("Timeout")
    public int timeout;
}

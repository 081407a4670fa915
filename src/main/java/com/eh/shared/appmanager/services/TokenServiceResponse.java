package com.eh.shared.appmanager.services;

import com.google.gson.annotations.SerializedName;

/**
 * A TokenServiceResponse object
 * This class is a holder for the SecurityToken object
 */
public class TokenServiceResponse extends BaseServiceResponse {

    /**
     * Here the Token key holds a nested object, while in SecurityToken the Token key is a plain
     * string.
     */
    @SerializedName("Token")
    public SecurityToken tokenObject;
}

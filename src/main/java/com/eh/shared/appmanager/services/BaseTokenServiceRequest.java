package com.eh.shared.appmanager.services;

import com.google.gson.annotations.SerializedName;

/**
 * Base class for any request that require a token.
 */
@SuppressWarnings("ALL")
public class BaseTokenServiceRequest extends BaseServiceRequest{

    /**
     * Subclasses inherit both fields, and Gson leaves each one out of the JSON while it is null.
     */
    @SerializedName("Token")
    public String token;

    @SerializedName("ValidationKey")
    public String validationKey;

}

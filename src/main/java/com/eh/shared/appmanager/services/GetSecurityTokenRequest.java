/*
 * Service request carrying one string, which Gson writes under the DummyData key.
 */
package com.eh.shared.appmanager.services;

import com.google.gson.annotations.SerializedName;

/**
 * GetSecurityTokenRequest object
 */
public class GetSecurityTokenRequest extends BaseServiceRequest {

    @SerializedName("DummyData")
    public String dummyData;
}

/*
 * Status fields that every response subclass inherits, filled by Gson from the Version, Build,
 * Message and ResponseStatus keys.
 */
package com.eh.shared.appmanager.services;

import com.google.gson.annotations.SerializedName;

/**
 * Base class for all service responses
 */
public abstract class BaseServiceResponse {

    @SerializedName("Version")
    public String version;

    @SerializedName("Build")
    public String build;

    @SerializedName("Message")
    public String message;

    @SerializedName("ResponseStatus")
    public int responseStatus;
}

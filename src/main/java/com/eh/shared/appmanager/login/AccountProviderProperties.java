/*
 * Key/value pair that Gson maps from JSON fields named Key and Value.
 */
package com.eh.shared.appmanager.login;

import com.google.gson.annotations.SerializedName;

public class AccountProviderProperties {
	@SerializedName("Key")
    String key;
	@SerializedName("Value")
    String value;
}

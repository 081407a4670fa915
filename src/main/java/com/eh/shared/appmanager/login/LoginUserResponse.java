/*
 * Login reply parsed by Gson. It adds user id, an account status code, the provider type and an
 * ErrorField string to BaseServiceResponse's status and message.
 */
package com.eh.shared.appmanager.login;

import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.google.gson.annotations.SerializedName;

public class LoginUserResponse extends BaseServiceResponse {
	@SerializedName("UserId")
    public int userId;
	@SerializedName("AccountStatus")
    public int accountStatus;
	@SerializedName("AccountProviderType")
    public String accountProviderType;
	@SerializedName("ErrorField")
    public String errorField;
}

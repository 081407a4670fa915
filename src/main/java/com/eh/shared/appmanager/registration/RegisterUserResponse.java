/*
 * Registration reply read by Gson. errorField names the rejected input, and responseStatus 1
 * counts as success.
 */
package com.eh.shared.appmanager.registration;

import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RegisterUserResponse extends BaseServiceResponse {

	public RegisterUserResponse() {
	}

	@SerializedName("ErrorField")
	public String errorField;

	@SerializedName("UserId")
	public int userId;

}

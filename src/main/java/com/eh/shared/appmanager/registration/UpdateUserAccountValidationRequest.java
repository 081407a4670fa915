package com.eh.shared.appmanager.registration;

import com.eh.shared.appmanager.services.BaseTokenServiceRequest;
import com.google.gson.annotations.SerializedName;

/** Represents a request to add or remove account validation data from an existing user */
public class UpdateUserAccountValidationRequest extends BaseTokenServiceRequest{	
	/**
	 * The inherited token and validationKey are filled by UpdateUserAccountValidationTask before
	 * sending.
	 */
	@SerializedName("AccountValidationKey")
	public String accountValidationKey;
	
	@SerializedName("ProductId")
	public int productId;
	
	@SerializedName("UserId")
	public int userId;
	
	@SerializedName("ValidationRequired")
	public boolean validationRequired;
}

/*
 * Adds no fields, but gives UpdateUserAccountValidationTask its own type to deserialize into.
 */
package com.eh.shared.appmanager.registration;

import com.eh.shared.appmanager.services.BaseServiceResponse;

public class UpdateUserAccountValidationResponse extends BaseServiceResponse{
	public UpdateUserAccountValidationResponse(){
		super();
	}
}

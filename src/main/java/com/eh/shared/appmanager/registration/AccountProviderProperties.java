/*
 * Named list type of key/value property entries that Gson serializes as a JSON array.
 */
package com.eh.shared.appmanager.registration;

import java.util.ArrayList;

public class AccountProviderProperties extends ArrayList<AccountProviderPropertyValue>{
	public AccountProviderProperties(){
		super();
	}
}

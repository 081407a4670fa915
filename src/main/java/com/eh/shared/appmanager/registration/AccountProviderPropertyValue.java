/*
 * Each entry is a map holding one property under the fixed keys "Key" and "Value", so Gson writes
 * it as a two-field JSON object.
 */
package com.eh.shared.appmanager.registration;

import java.util.HashMap;

public class AccountProviderPropertyValue extends HashMap<String, String>{
	protected static final String KEY_KEY = "Key";
	protected static final String VALUE_KEY = "Value";
	
	public AccountProviderPropertyValue(String key, String value){
		super();
		this.put(KEY_KEY, key);
		this.put(VALUE_KEY, value);
	}
	
	/**
	 * Overwrites the two existing entries instead of adding a new pair.
	 */
	public void setValue(String key, String value){
		this.put(KEY_KEY, key);
		this.put(VALUE_KEY, value);
	}
}

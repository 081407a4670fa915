/*
 * Declares a receiver for typed key-value pairs, whose dict and array methods each return a
 * PropertySetter for one nested level.
 */
package com.eh.jm.forums;

interface PropertySetter {
	PropertySetter getDict(String key);
	PropertySetter getArray(String key);
	PropertySetter arrayStarted(String key);
	PropertySetter dictStarted(String key);
	void putLong(String key, long value);
	void putInt(String key, int value);
	void putBoolean(String key, boolean value);
	void putString(String key, String value);
	void putFloat(String key, float value);
	
}

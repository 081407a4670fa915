package com.eh.jm.forums;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of settings (a "pref set"): string, number and boolean values, and nested sets, by
 * key. A set given SharedPreferences keeps what is written between beginEditing and commitEditing
 * there.
 */
public class EHPropertiesList implements PropertySetter {

	private final String name;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private SharedPreferences store;
	private SharedPreferences.Editor editor;

	public EHPropertiesList(String name) {
		this.name = name;
	}

	/** Backs the set with stored values, which win over the ones already in it. */
	void setStore(SharedPreferences store) {
		this.store = store;
		values.putAll(store.getAll());
	}

	public String getName() {
		return name;
	}

	public String getString(String key, String def) {
		Object value = values.get(key);
		return value == null || value instanceof EHPropertiesList ? def : String.valueOf(value);
	}

	public void beginEditing() {
		editor = store != null ? store.edit() : null;
	}

	public void commitEditing() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}

	private void put(String key, Object value) {
		values.put(key, value);
		if (editor != null) {
			if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
			else if (value instanceof Integer) editor.putInt(key, (Integer) value);
			else if (value instanceof Long) editor.putLong(key, (Long) value);
			else if (value instanceof Float) editor.putFloat(key, (Float) value);
			else editor.putString(key, (String) value);
		}
	}

	@Override
	public void putLong(String key, long value) { put(key, value); }

	@Override
	public void putInt(String key, int value) { put(key, value); }

	@Override
	public void putBoolean(String key, boolean value) { put(key, value); }

	@Override
	public void putString(String key, String value) { put(key, value); }

	@Override
	public void putFloat(String key, float value) { put(key, value); }

	/** The nested set under key, or null. */
	@Override
	public EHPropertiesList getDict(String key) {
		Object value = values.get(key);
		return value instanceof EHPropertiesList ? (EHPropertiesList) value : null;
	}

	@Override
	public EHPropertiesList getArray(String key) {
		return getDict(key);
	}

	@Override
	public EHPropertiesList dictStarted(String key) {
		EHPropertiesList dict = new EHPropertiesList(key);
		values.put(key, dict);
		return dict;
	}

	@Override
	public EHPropertiesList arrayStarted(String key) {
		return dictStarted(key);
	}
}

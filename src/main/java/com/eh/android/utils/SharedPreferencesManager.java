package com.eh.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * All state is static; until initSharedPreferencesManager runs, set, remove and clear do nothing
 * and getSharedPreference returns null.
 */
public class SharedPreferencesManager {
    static Context applicationContext = null;

    static String kSharedPreferenceKey = null;

    // various shared preferences
    final static String kEmailAddressKey = "EmailAddress";
    final static String kUserIdKey = "UserId";

    /**
     * Later calls replace both values, redirecting every method to the new preferences file.
     */
    public static void initSharedPreferencesManager(Context applicationContext, String sharedPreferenceKey) {
    	SharedPreferencesManager.applicationContext = applicationContext;
    	SharedPreferencesManager.kSharedPreferenceKey = sharedPreferenceKey;
    }
    
    /**
     * Sets the shared preference for the key to the value of the given type.
     * 
     * @param key value for the preference
     * @param value value of the preference
     */
    public static void setSharedPreference(Class<?> c, String key, Object value) {
        if (applicationContext != null && kSharedPreferenceKey != null) {
            SharedPreferences prefs = applicationContext.getSharedPreferences(kSharedPreferenceKey,
                    Context.MODE_PRIVATE);

            // The value's type must match c, and Boolean, Float, Integer and Long values must be
            // non-null because they are unboxed; any other class is ignored. Each write commits
            // synchronously.
            if (c.equals(Boolean.class))
                prefs.edit().putBoolean(key, (Boolean) value).commit();
            else if (c.equals(Float.class))
                prefs.edit().putFloat(key, (Float) value).commit();
            else if (c.equals(Integer.class))
                prefs.edit().putInt(key, (Integer) value).commit();
            else if (c.equals(Long.class))
                prefs.edit().putLong(key, (Long) value).commit();
            else if (c.equals(String.class))
                prefs.edit().putString(key, (String) value).commit();
        }
    }
    
    public static void clearAllSharedPreferences() {
        // An empty file name also skips clearing here, while the other methods only check for
        // null.
        if (!TextUtils.isEmpty(kSharedPreferenceKey) && applicationContext != null) {
            SharedPreferences prefs = applicationContext.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE);
            prefs.edit().clear().commit();
        }
    }

    /**
     * Returns the shared preference for the key.
     * 
     * @param key value for the preference
     * @return shared preference object
     */
    public static Object getSharedPreference(Class<?> c, String key) {
        // Stays null before init or for an unsupported class; missing Float and Integer keys give
        // 0 and a missing String gives null.
        Object returnValue = null;

        if (applicationContext != null && kSharedPreferenceKey != null) {
            SharedPreferences prefs = applicationContext.getSharedPreferences(kSharedPreferenceKey,
                    Context.MODE_PRIVATE);

            // Boolean and Long have no primitive default, so a missing key yields null
            if (c.equals(Boolean.class))
                returnValue = prefs.contains(key) ? (Boolean) prefs.getBoolean(key, false) : null;
            else if (c.equals(Float.class))
                returnValue = prefs.getFloat(key, (Float) 0.f);
            else if (c.equals(Integer.class))
                returnValue = prefs.getInt(key, (Integer) 0);
            else if (c.equals(Long.class))
                returnValue = prefs.contains(key) ? (Long) prefs.getLong(key, 0L) : null;
            else if (c.equals(String.class))
                returnValue = prefs.getString(key, (String) null);
        }

        return returnValue;
    }

    /** removes the shared preference for the key. */
    public static void removeSharedPreference(String key) {
        // pull up the application context
        if (applicationContext != null && kSharedPreferenceKey != null) {
            SharedPreferences prefs = applicationContext.getSharedPreferences(kSharedPreferenceKey,
                    Context.MODE_PRIVATE);
            prefs.edit().remove(key).commit();
        }
    }
    
    /**
     * Has no init check, so initSharedPreferencesManager must have run first.
     */
    public static SharedPreferences getPreference() {
        return applicationContext.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE);
    }
}

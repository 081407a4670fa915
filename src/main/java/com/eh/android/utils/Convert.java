package com.eh.android.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Convert {

    /**
     * Reads the "Key" and "Value" entries of each element.
     */
    public static Map<String, Object> ToMap(ArrayList<Map<String, Object>> values) {
        return ToMap(values, "Key", "Value");
    }

    public static Map<String, Object> ToMap(ArrayList<Map<String, Object>> values, String key,
            String valueKey) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (values == null || values.isEmpty()) {
            return map;
        }

        for (Map<String, Object> v : values) {
            // The key is stored as its toString(), so a later element with the same key text
            // overwrites an earlier one.
            map.put(v.get(key).toString(), v.get(valueKey));
        }
        return map;
    }

    /**
     * Each non-null entry becomes a separate map holding its key under key and its value under
     * valueKey, in the source map's iteration order.
     */
    protected static ArrayList<Map<String, Object>> ToDotNetDictionary(Map<String, Object> values,
            String key, String valueKey) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (values == null || values.isEmpty()) {
            return list;
        }

        // entries with null values are skipped
        Set<Map.Entry<String, Object>> entries = values.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            if (entry.getValue() != null) {
                Map<String, Object> x = new HashMap<String, Object>();
                x.put(key, entry.getKey());
                x.put(valueKey, entry.getValue());
                list.add(x);
            }
        }
        return list;
    }

    public static ArrayList<Map<String, Object>> ToDotNetDictionary(Map<String, Object> values) {
        return ToDotNetDictionary(values, "Key", "Value");
    }

    public static Integer ToInteger(Object obj) {
        // null is treated as 0
        if (obj == null)
            return 0;
        String s = obj.toString();
        try {
            // Parsing through double truncates toward zero and clamps to the int range, e.g.
            // "12.9" gives 12 and "1e10" gives Integer.MAX_VALUE.
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            // Input that Double cannot parse is logged and ends up returning 0.
            Log.e("Convert", "ToInteger():", e);
            int pos = s.indexOf("");
            if (pos > -1) {
                s = s.substring(0, pos);
                if (s.length() > 0)
                    return Integer.parseInt(s);
            }
        }
        return 0;
    }

    /**
     * The delimiter goes only between items; an empty collection gives "" and null items appear as
     * "null".
     */
    public static String join(Collection<?> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iter = s.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (!iter.hasNext()) {
                break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

    /**
     * A null or empty array gives "".
     */
    public static String join(String[] values, String delimiter) {
        if (values != null && values.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < values.length; ++i) {
                builder.append(values[i]);
                if (i + 1 != values.length) {
                    builder.append(delimiter);
                }
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * Helper method that encodes a string in base64
     * 
     * @param value
     *            - Raw string
     * @return String - base64 encoded string
     */
    public static String toBase64(String value) {
        // Null input returns null. Base64.DEFAULT wraps lines and ends the output with a newline,
        // so callers needing a single line must strip it.
        String encodedString = null;
        if (value != null) {
            try {
                byte[] data = value.getBytes("UTF-8");
                encodedString = Base64.encodeToString(data, Base64.DEFAULT);
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
        }
        return encodedString;
    }
    
    /**
     * Strips all non-numeric characters from the string (except '.').
     * This can be useful if you are trying to do math functions on strings that
     * may have non-numeric characters in it.
     * 
     * example:
     *   'transitScore=87.328' will return '87.328'.
     * 
     * @param str - string to strip
     * @return the digits and dots of the string, or "" if it is empty
     */
    public static String toNumberString(String str) {
    	if (TextUtils.isEmpty(str)) return "";
    	
    	// Every dot is kept, so "v1.2.3" gives "1.2.3" and "a.b" gives ".".
    	return str.replaceAll("[^\\d.]", "");
    }
}

// Stand-in for Google Play services' Wearable DataMap: typed key/value data of a data item.
// Missing keys read as null, 0 or the given default.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        values.put(key, value);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        return (ArrayList<String>) values.get(key);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) {
        return (ArrayList<DataMap>) values.get(key);
    }

    /** A deep copy, as the data crosses from the phone to the watch. */
    DataMap copy() {
        DataMap copy = new DataMap();
        // Each ArrayList value gets a new list, and any DataMap in it is copied recursively; other
        // values are shared, which does no harm for the immutable strings and boxed numbers the
        // put methods store.
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof ArrayList) {
                ArrayList<Object> list = new ArrayList<Object>();
                for (Object o : (ArrayList<?>) v) {
                    list.add(o instanceof DataMap ? ((DataMap) o).copy() : o);
                }
                v = list;
            }
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

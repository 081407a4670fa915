// Stand-in for Google Play services' Wearable DataItem: a stored path and its data.
package com.google.android.gms.wearable;

public class DataItem {
    final String path;
    final DataMap dataMap;

    DataItem(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    @Override
    public String toString() {
        return "DataItem{" + path + "}";
    }
}

// Stand-in for Google Play services' Wearable PutDataRequest: a path and its data, as handed to
// DataApi.putDataItem.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}

// Stand-in for Google Play services' Wearable DataEvent: a data item that changed.
package com.google.android.gms.wearable;

public class DataEvent {
    private final DataItem item;

    DataEvent(DataItem item) {
        this.item = item;
    }

    public DataItem getDataItem() {
        return item;
    }

    @Override
    public String toString() {
        return "DataEvent{changed " + item + "}";
    }
}

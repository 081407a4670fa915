// Stand-in for Google Play services' FreezableUtils: copies the items of a (data event) buffer
// into a list that stays usable after the buffer is gone.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
        ArrayList<T> frozen = new ArrayList<T>();
        for (T item : iterable) {
            frozen.add(item);
        }
        return frozen;
    }
}

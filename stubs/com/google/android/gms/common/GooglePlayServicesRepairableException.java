// Stand-in for Google Play services' GooglePlayServicesRepairableException (Play services present
// but needing an update or repair).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}

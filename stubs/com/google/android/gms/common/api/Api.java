// Stand-in for Google Play services' Api token that a GoogleApiClient.Builder is asked to add
// (only Wearable.API exists here).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

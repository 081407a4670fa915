// Stand-in for Google Play services' Wearable entry point: the API token and the Data and Node
// APIs of the in-process Data Layer (see DataApi and NodeApi).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}

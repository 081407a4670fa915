// Stand-in for the Yozio referral-tracking SDK: no network, configuration is only logged.
package com.yozio.android;

import android.content.Context;
import android.util.Log;

public final class Yozio {
    private Yozio() {
    }

    public static void configure(Context context, String appKey, String secretKey) {
        Log.d("Yozio", "configure: " + appKey);
    }
}

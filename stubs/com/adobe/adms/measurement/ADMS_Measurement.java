// Stand-in for Adobe (Omniture) ADMS_Measurement: no network, tracked events are only written to
// the log.
package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class ADMS_Measurement {
    private static final String TAG = "ADMS_Measurement";
    private static ADMS_Measurement instance;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        Log.d(TAG, "configureMeasurement: " + reportSuiteIds + " " + trackingServer);
    }

    public void setDebugLogging(boolean debug) {
    }

    /**
     * Only writes to the log, whereas the Adobe library sends tracked events to the configured
     * tracking server.
     */
    public void trackEvents(String events, Hashtable<String, Object> contextData) {
        Log.d(TAG, "trackEvents: " + events + " " + contextData);
    }
}

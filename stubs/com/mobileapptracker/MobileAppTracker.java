// Stand-in for the MobileAppTracker (HasOffers MAT) attribution SDK: no network, the tracked
// sessions and actions are only written to the log; the user and device setters are ignored.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    private MobileAppTracker() {
    }

    /**
     * This stub ignores all three arguments, whereas the real SDK uses the advertiser ID and
     * conversion key to identify the app; each call here only replaces the instance.
     */
    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
    }

    public static synchronized MobileAppTracker getInstance() {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setReferralSources(Activity activity) {
    }

    public void setGoogleAdvertisingId(String adId) {
    }

    public void setLimitAdTrackingEnabled(boolean limited) {
    }

    public void setExistingUser(boolean existing) {
    }

    public void setAllowDuplicates(boolean allow) {
    }

    public void setUserId(String userId) {
    }

    public void setUserEmail(String email) {
    }

    public void setUserName(String name) {
    }

    public void setAge(int age) {
    }

    public void setGender(int gender) {
    }

    public void trackSession() {
        Log.d(TAG, "trackSession");
    }

    public void trackAction(String event) {
        Log.d(TAG, "trackAction: " + event);
    }

    public void trackAction(String event, MATEventItem item) {
        Log.d(TAG, "trackAction: " + event + " " + item);
    }
}

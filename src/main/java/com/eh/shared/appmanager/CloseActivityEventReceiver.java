/*
 * Finishes the activity passed at construction on every broadcast it receives, without looking at
 * the intent or context.
 */
package com.eh.shared.appmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its activity when {@link AppManager#closeAllActivities()} broadcasts.
 */
public class CloseActivityEventReceiver extends BroadcastReceiver {

    private final Activity activity;

    public CloseActivityEventReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // finish only asks the activity to close; its teardown runs afterwards through its own
        // lifecycle.
        activity.finish();
    }
}

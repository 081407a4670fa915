/*
 * Wraps the support library's LocalBroadcastManager behind a lazily created, process-wide
 * instance. Registering, unregistering and sending are passed straight through to it, and
 * registering a receiver also calls sendUnhandledBroadcasts.
 */
package com.eh.shared.appmanager.user.sync.journal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Set;

public class StickyLocalBroadcastManager {

    /**
     * Static lock that guards creation of the shared instance.
     */
    private static final Object lockObject = new Object();
    private final Set<Intent> unhandledBroadcasts = new HashSet<>();
    private LocalBroadcastManager localBroadcastManager;
    private static StickyLocalBroadcastManager managerInstanse;

    /**
     * Public, so a caller can also build a separate instance that is not shared through
     * getInstance.
     */
    public StickyLocalBroadcastManager(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * The first call creates the instance from the application context, so a passed Activity is
     * not retained; later calls ignore the argument.
     */
    public static StickyLocalBroadcastManager getInstance(Context applicationContext) {
        synchronized (lockObject) {
            if (managerInstanse == null) {
                managerInstanse = new StickyLocalBroadcastManager(applicationContext.getApplicationContext());
            }
        }
        return managerInstanse;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        localBroadcastManager.registerReceiver(receiver, filter);
        sendUnhandledBroadcasts();
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return localBroadcastManager.sendBroadcast(intent);
    }

    private void sendUnhandledBroadcasts() {
    }
}

// Stand-in for Google Play services' WearableListenerService. With no Play services to bind it,
// a running instance (created by Android from the manifest, or by a test) registers itself with
// the in-process DataApi from onCreate to onDestroy; it then counts as a connected watch and
// receives onDataChanged on the main thread.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service implements DataApi.DataListener {

    @Override
    public void onCreate() {
        super.onCreate();
        Wearable.DataApi.addListener(null, this);
    }

    @Override
    public void onDestroy() {
        Wearable.DataApi.removeListener(null, this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}

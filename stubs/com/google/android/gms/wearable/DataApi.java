// Stand-in for Google Play services' Wearable DataApi, carrying data items in one process. The
// watch side is whatever registers here: a running WearableListenerService (it registers itself
// from onCreate to onDestroy) and every DataListener added with addListener. putDataItem copies
// the request's DataMap and posts a one-event DataEventBuffer to each of them on the main thread.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    private static final List<DataListener> listeners = new ArrayList<DataListener>();

    DataApi() {
    }

    static boolean hasListeners() {
        synchronized (listeners) {
            return !listeners.isEmpty();
        }
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** A null request throws NullPointerException. */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(request.path, request.dataMap.copy());
        final List<DataListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<DataListener>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (DataListener listener : targets) {
                    listener.onDataChanged(new DataEventBuffer(
                            Collections.singletonList(new DataEvent(item))));
                }
            }
        });
        return new PendingResult<DataItemResult>(new DataItemResult(Status.SUCCESS));
    }
}

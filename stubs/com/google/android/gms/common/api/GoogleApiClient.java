// Stand-in for Google Play services' GoogleApiClient. The in-process Data Layer needs no service,
// so connect() always succeeds: onConnected(null) is posted to the main thread unless
// disconnect() comes first. Connecting says nothing about a watch being present (see NodeApi).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }

    private final List<ConnectionCallbacks> callbacks;
    /** Set by connect(), cleared by disconnect(); a posted onConnected runs only if it is unchanged. */
    private volatile Object connection;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
    }

    public void connect() {
        if (connection != null) {
            return;
        }
        final Object current = new Object();
        connection = current;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (connection == current) {
                    for (ConnectionCallbacks cb : callbacks) {
                        cb.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connection = null;
    }
}

/*
 * Broadcast receiver that forwards a referrer string to a remote tracking endpoint. When an intent
 * with extras arrives, it reads the "yozio_referrer" extra. On a background AsyncTask it then
 * sends one HTTP GET carrying the subclass's app key, that referrer and the device's ANDROID_ID.
 * Subclasses must supply getAppKey and may override getYozioUrl.
 */
package com.eh.shared.tracking.yozio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class BaseYozioReferrerCatcher extends BroadcastReceiver {
    
    public static final String LOGTAG = BaseYozioReferrerCatcher.class.getSimpleName();

    /**
     * Override to change the endpoint. The three values are appended URL-encoded.
     */
    protected String getYozioUrl( String appKey, String referrer, String androidId ) {
        return "http://yoz.io/a?ak=" + Uri.encode( appKey ) + "&art=" + Uri.encode( referrer ) + "&dn=" + Uri.encode( androidId );
    }

    @Override
    public void onReceive( final Context context, Intent intent ) {
        final Bundle extras = intent.getExtras();

        // Intents without extras are ignored and no request is made.
        if ( extras != null ) {
            // Network calls can't run on the main thread, so the request runs in doInBackground
            // and any failure is only logged.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground( Void... params ) {
                    try {
                        executeHttpGet( context, extras.getString( "yozio_referrer" ) );
                    } catch ( Exception e ) {
                        Log.e( LOGTAG, "Failed to send Yozio request", e );
                    }
                    return null;
                }
            }.execute();
        }
    }

    public void executeHttpGet( Context context, String referrer ) throws Exception {
        String androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );

        HttpGet request = new HttpGet( new URI( getYozioUrl( getAppKey(), referrer, androidId ) ) );
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // The response is never read, because only sending the request matters. The finally
            // block shuts down the client's connections even when execute throws.
            httpClient.execute( request );
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public abstract String getAppKey();

}

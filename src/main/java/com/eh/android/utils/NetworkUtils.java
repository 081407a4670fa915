/*
 * Reports whether the connectivity service's active network is connected or still connecting.
 */
package com.eh.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	 public static boolean hasNetworkConnection(Context context) {
	     if (context != null) {
	        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // A null context, a missing service or no active network each lead to the false below.
	        if(connMgr != null && connMgr.getActiveNetworkInfo() != null) {
	            NetworkInfo network = connMgr.getActiveNetworkInfo();
	            return network.isConnectedOrConnecting();
	        } 
	     }
	     return false;
	 }
}

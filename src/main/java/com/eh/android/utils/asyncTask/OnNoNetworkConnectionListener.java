package com.eh.android.utils.asyncTask;

/**
 * Callback that ConnectivityAsyncTask calls when its pre-execute check finds no connection.
 */
public interface OnNoNetworkConnectionListener {
	
	public void onNoNetworkConnection();

}

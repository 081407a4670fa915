/*
 * AsyncTask that can check network connectivity in onPreExecute, before its background work runs.
 * When the check is enabled, it needs both a listener and a context. It tells the listener if no
 * active network is connected or connecting, and it can cancel itself in that case. hasConnection
 * caches its last answer in a field, and onPreExecute reads that field to decide whether to
 * cancel.
 */
package com.eh.android.utils.asyncTask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class ConnectivityAsyncTask<Params, Progress, Result> extends BaseAsyncTask<Params, Progress, Result> {

	private OnNoNetworkConnectionListener mNoConnListener = null;
	private boolean mValidateConnOnPreExecute = false;
	/**
	 * Result of the latest hasConnection call; true until the first check runs.
	 */
	private boolean mHasNetworkConnection = true;
	private boolean mCancelOnNoNetworkConn = false;
	
	@SuppressWarnings("unchecked")
	public <T extends ConnectivityAsyncTask<Params, Progress, Result> > T setOnNoNetworkConnectionListener(OnNoNetworkConnectionListener listener) {
		mNoConnListener = listener;
		return (T) this;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends ConnectivityAsyncTask<Params, Progress, Result> > T setCancelOnNoNetworkConnection(boolean doCancelOnNoConnection) {
		mCancelOnNoNetworkConn = doCancelOnNoConnection;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends ConnectivityAsyncTask<Params, Progress, Result> > T setValidateConnectionOnPreExecute(boolean doValidate) {
		mValidateConnOnPreExecute = doValidate;
		return (T) this;
	}
	
	public boolean getValidateConnectionOnPreExecute() {
		return mValidateConnOnPreExecute;
	}
	
	public boolean hasConnection() {
		return hasConnection(getContext());
	}
	
	public boolean hasConnection(Context context) {
		// A null context counts as no connection rather than an error.
		mHasNetworkConnection = (context != null);
		if (mHasNetworkConnection)
		{
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			mHasNetworkConnection = (networkInfo != null);
			if (mHasNetworkConnection)
			{
				// A network that is still connecting also passes the check.
				mHasNetworkConnection = networkInfo.isConnectedOrConnecting();
			}
		}
		
		return mHasNetworkConnection;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		// Check connectivity
		if(mValidateConnOnPreExecute) {
			if(mNoConnListener == null) {
				// Turning on validation without a listener or a context is a setup error, thrown
				// from onPreExecute before any background work starts.
				throw new NullPointerException("Cannot check connection. " + OnNoNetworkConnectionListener.class.getName() + " is null.");
			}
			if(getContext() == null) {
				throw new NullPointerException("Cannot check connection. Context is null.");
			}
			if(!hasConnection()) {
				mNoConnListener.onNoNetworkConnection();
			}

			// Reads the value hasConnection cached just above; the listener has already fired
			// whatever this flag says, and cancelling is a separate choice.
			if (mCancelOnNoNetworkConn && !mHasNetworkConnection) {
				cancel(true);
			}
		}
	}
}

/*
 * Runs database AsyncTasks on one static single-thread executor, so every task started through
 * executeTask waits for the ones submitted before it.
 */
package com.eh.android.utils.database;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class DatabaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
	
	@TargetApi(11)
	public AsyncTask<Params, Progress, Result> executeTask(Params ... params) {
		// Below API 11, the plain execute call is used instead.
		if(Build.VERSION.SDK_INT >= 11) {
			return executeOnExecutor(EXECUTOR, params);
		} else {
			return execute(params);
		}
	}

}

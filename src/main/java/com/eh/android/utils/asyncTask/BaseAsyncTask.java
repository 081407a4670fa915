/*
 * AsyncTask base that holds a Context; setContext returns this cast to the caller's subclass type,
 * so chained setters keep that type.
 */
package com.eh.android.utils.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

	private Context mContext = null;
	
	@SuppressWarnings("unchecked")
	public <T extends BaseAsyncTask<Params, Progress, Result> > T setContext(Context context) {
		mContext = context;
		return (T) this;
	}
	
	public Context getContext() {
		return mContext;
	}
}

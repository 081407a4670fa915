/*
 * Fetches a newsletter service URL, passed as the first execute argument, with a plain GET on a
 * background thread and returns the raw response text, or null when the connection fails; the task
 * cancels itself before starting when no connection is available.
 */
package com.eh.shared.appmanager.newsletter;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.asyncTask.ConnectivityAsyncTask;

public class NewsletterServiceTask extends ConnectivityAsyncTask<String, Integer, String>
{
	public static final String LOGTAG = NewsletterServiceTask.class.getName();

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		// Without connectivity the task is cancelled, so AsyncTask calls onCancelled instead of
		// onPostExecute.
		if (!super.hasConnection())
			cancel(true);
	}

	@Override
	protected void onPostExecute(String response)
	{
		super.onPostExecute(response);
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... request)
	{
		String responseString = null;

		String requestString = request[0];
	    WebServiceHelper svcHelper = new WebServiceHelper().setIsHttpPost(false).setIsJsonResponse(false);

		if (request != null)
		{
			try
			{
				responseString = svcHelper.setUrl(requestString).execute();
			} catch (NetworkErrorException e)
			{
				Log.e(LOGTAG, "Failed to connect to newsletter service", e);
			}
		}
		
		return responseString;
	}
}

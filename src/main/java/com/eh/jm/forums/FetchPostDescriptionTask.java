package com.eh.jm.forums;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Fetches and reads one page of a topic's thread feed.
 */
public class FetchPostDescriptionTask extends AsyncTask<String, Void, FetchPostDescriptionTask.Response> {

	private static final String LOGTAG = "EDH::BaseApplication::FetchPostDescriptionTask";

	private Listener listener;
	private final Response response = new Response();
	private boolean done;

	public static interface Listener {
		/** @param response the response, or null. */
		public void setResponse(Response response);
	}

	public static class Response {
		public boolean error;
		public SbdFeedParserHandlerPostDescription.Entry[] listItems;
	}

	public FetchPostDescriptionTask(Listener listener) {
		this.listener = listener;
	}

	/** Sets the listener, or clears it with null; one set after completion gets the response at once. */
	public void setListener(Listener listener) {
		this.listener = listener;
		if (done && this.listener != null) {
			this.listener.setResponse(response);
		}
	}

	@Override
	protected Response doInBackground(String... uri) {
		try {
			SbdFeedParserHandlerPostDescription handler = new SbdFeedParserHandlerPostDescription();
			FetchForumsListTask.fetchFeed(uri[0], handler);
			response.listItems = handler.getEntries();
		} catch (Exception e) {
			Log.w(LOGTAG, "fetching " + uri[0] + " failed", e);
			response.error = true;
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response response) {
		if (listener != null) {
			listener.setResponse(response);
		}
		done = true;
	}
}

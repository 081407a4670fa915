package com.eh.jm.forums;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Fetches and reads one page of a forum's topic feed, with the forum's folders.
 */
public class FetchPostsListTask extends AsyncTask<String, Void, FetchPostsListTask.Response> {

	private static final String LOGTAG = "EDH::BaseApplication::FetchPostsListTask";

	private Listener listener;
	private final Response response = new Response();
	private boolean done;

	public static interface Listener {
		/** @param response the response, or null. */
		public void setResponse(Response response);
	}

	public static class Response {
		public boolean error;
		/** The feed read, null when there was none. */
		public String rawResponse;
		public SbdFeedParserHandlerPosts.Entry[] listItems;
		/** The forum's folders: comma-separated ids, names and display names, in the same order. */
		public String folderids;
		public String foldernames;
		public String folderdisplaynames;
	}

	public FetchPostsListTask(Listener listener) {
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
			SbdFeedParserHandlerPosts handler = new SbdFeedParserHandlerPosts();
			response.rawResponse = FetchForumsListTask.fetchFeed(uri[0], handler);
			response.listItems = handler.getEntries();
			response.folderids = handler.getFolderIds();
			response.foldernames = handler.getFolderNames();
			response.folderdisplaynames = handler.getFolderDisplayNames();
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

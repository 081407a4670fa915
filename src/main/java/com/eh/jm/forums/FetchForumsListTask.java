package com.eh.jm.forums;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches and reads the forums feed. The listener gets the response, with error set when the feed
 * could not be had or read.
 */
public class FetchForumsListTask extends AsyncTask<String, Void, FetchForumsListTask.Response> {

	private static final String LOGTAG = "EDH::BaseApplication::FetchForumsListTask";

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
		public SbdFeedParserHandlerForums.Entry[] listItems;
	}

	public FetchForumsListTask(Listener listener) {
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
			SbdFeedParserHandlerForums handler = new SbdFeedParserHandlerForums();
			response.rawResponse = fetchFeed(uri[0], handler);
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

	/**
	 * GETs the feed at link and reads it with the handler. Returns the feed text, null when the body
	 * was empty; throws when the request fails, the status is not 200 or the feed is not XML.
	 */
	static String fetchFeed(String link, DefaultHandler handler) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		String body;
		try {
			httpResponse = client.execute(new HttpGet(link));
			body = httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity(), "UTF-8") : "";
		} finally {
			client.getConnectionManager().shutdown();
		}
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode() + " for " + link);
		}
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(body)), handler);
		return body.length() > 0 ? body : null;
	}
}

/*
 * Builds and runs one blocking HTTP request with the Apache client and returns the response body
 * as a string. Callers set the URL, method, request string, JSON headers and timeout through
 * chained setters, then call execute. execute has getHttpRequest build a GET or POST, adds the
 * headers and hands the request to executeRequest. The fields keep the settings between calls, and
 * the status code of the latest response can still be read afterwards.
 */
package com.eh.android.utils;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebServiceHelper {

	public static final String TAG = WebServiceHelper.class.getName();

	public static final String HTTP_HEADER_ACCEPT = "Accept";
	public static final String HTTP_HEADER_ACCEPT_JSON = "application/json";
	public static final String HTTP_HEADER_CONTENTTYPE = "Content-type";
	public static final String HTTP_HEADER_CONTENTTYPE_JSON = "application/json; charset=UTF-8";

	private String mUrl = null;
	private boolean mIsJsonResponse;
	private boolean mIsHttpPost = false;
	private String mRequestString = null;
	private int mTimeoutMS = 30 * 1000;
	/**
	 * getHttpStatusCode reports this until a response arrives; each executed request overwrites
	 * it, failed ones included.
	 */
	private int mHttpStatusCode = HttpStatus.SC_NOT_FOUND;

	public WebServiceHelper setUrl(String url) {
		mUrl = url;
		return this;
	}

	public String getUrl() {
		return mUrl;
	}

	public WebServiceHelper setIsJsonResponse(boolean isJsonResponse) {
		mIsJsonResponse = isJsonResponse;
		return this;
	}

	public boolean getIsJsonResponse() {
		return mIsJsonResponse;
	}

	public WebServiceHelper setIsHttpPost(boolean isHttpPost) {
		mIsHttpPost = isHttpPost;
		return this;
	}

	public boolean getIsHttpPost() {
		return mIsHttpPost;
	}

	public int getHttpStatusCode() {
		return mHttpStatusCode;
	}

	public String getRequestString() {
		return mRequestString;
	}

	public WebServiceHelper setRequestString(String request) {
		mRequestString = request;
		return this;
	}

	public boolean hasRequestString() {
		// TextUtils.isEmpty already treats null as empty, so this is true only for a string with
		// at least one character.
		return (mRequestString != null) && (!TextUtils.isEmpty(mRequestString));
	}

	public WebServiceHelper setTimeoutMS(int timeoutInMS) {
		mTimeoutMS = timeoutInMS;
		return this;
	}

	public WebServiceHelper setTimeoutSeconds(int timeoutInSeconds) {
		// For example, 30 gives 30000, the same value the field starts with.
		mTimeoutMS = timeoutInSeconds * 1000;
		return this;
	}

	private HttpRequestBase getHttpRequest() {
		HttpRequestBase httpRequest;
		if (mIsHttpPost)
		{
			HttpPost httpPost = new HttpPost(mUrl);
			httpRequest = httpPost;
			// A null or empty request string leaves the POST without a body.
			if (hasRequestString())
			{
				try {
					StringEntity stringEntity = new StringEntity(mRequestString, "UTF-8");
					httpPost.setEntity(stringEntity);
				}
				catch(UnsupportedCharsetException exception) {
					Log.e(TAG, "Faled to add request string to http request", exception);
				}
			}
		}
		else
		{
			if (hasRequestString())
			{
				// The request string is appended raw after "?" and nothing here encodes it, so URL
				// U with "a=1" becomes "U?a=1".
				httpRequest = new HttpGet(mUrl + "?" + mRequestString);
			}
			else
			{
				httpRequest = new HttpGet(mUrl);
			}
		}

		return httpRequest;
	}


	public String execute() throws NetworkErrorException  {
		HttpRequestBase httpRequest = getHttpRequest();

		// set headers
		if (mIsJsonResponse) {
			// Both headers are set whenever the flag is on, for GET as well as POST.
			httpRequest.setHeader(HTTP_HEADER_ACCEPT, HTTP_HEADER_ACCEPT_JSON);
			httpRequest.setHeader(HTTP_HEADER_CONTENTTYPE, HTTP_HEADER_CONTENTTYPE_JSON);
		}

		return executeRequest(httpRequest);
	}

	protected String executeRequest(final HttpRequestBase httpRequest) throws NetworkErrorException {

		String resultString = null;
		ByteArrayOutputStream outputStream = null;
		HttpEntity httpEntity = null;

		// A null request skips the network and returns null.
		if (null != httpRequest) {
			HttpParams httpParams = new BasicHttpParams();
			// The same timeout applies to both connecting and socket reads.
			HttpConnectionParams.setConnectionTimeout(httpParams, mTimeoutMS);
			HttpConnectionParams.setSoTimeout(httpParams, mTimeoutMS);
			// A new client is built for each call, so no connection state carries over between
			// requests.
			HttpClient httpclient = new DefaultHttpClient(httpParams);

			try {
				HttpResponse response = httpclient.execute(httpRequest);
				StatusLine statusLine = response.getStatusLine();
				httpEntity = response.getEntity();
				// The code is stored before the check, so a caller can still read it after
				// catching the exception.
				mHttpStatusCode = statusLine.getStatusCode();
				// Only 200 counts as success; other 2xx codes also throw. The exception carries
				// just the reason phrase, while getHttpStatusCode still reports the code.
				if (mHttpStatusCode == HttpStatus.SC_OK) {
					// collect the results
					outputStream = new ByteArrayOutputStream();
					httpEntity.writeTo(outputStream);
					// ByteArrayOutputStream.toString decodes with the platform default charset,
					// not the charset the response declares.
					resultString = outputStream.toString();
				} else {
					// The body is read in this branch too, so the entity content is consumed
					// before the exception is thrown.
					outputStream = new ByteArrayOutputStream();
					httpEntity.writeTo(outputStream);
					String errorString = outputStream.toString();
					throw new NetworkErrorException(statusLine.getReasonPhrase());
				}
			}
			catch (ClientProtocolException e) {
				// Protocol and I/O failures are both rewrapped as NetworkErrorException, the only
				// checked exception callers see.
				throw new NetworkErrorException(e);
			}
			catch (IOException e) {
				throw new NetworkErrorException(e);
			}
			finally {
				if (null != outputStream) {
					try {
						outputStream.close();
					}
					catch (Exception e) { }
				}
				// Close failures are swallowed so they cannot replace the result or an exception
				// already on its way out.
				try {
					if ((httpEntity != null) && (httpEntity.getContent() != null)) {
						httpEntity.getContent().close();
					}
				}
				catch (Exception e) {}
			}
		}

		return resultString;
	}
}

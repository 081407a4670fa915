package com.eh.jm.forums;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Class ForumsPostTopicTask.
 */
public class ForumsPostTopicTask extends AsyncTask<String, Void, ForumsPostTopicTask.Response> {
	
	/** Name of this class for logging purposes. */
	private static final String LOGTAG = "EDH::BaseApplication::ForumsPostTopicTask";
	
	/**
	 * When body is null, the POST is sent with no entity.
	 */
	private List<NameValuePair> body = null;
	
	private Listener listener;
	private Response response;
	
	/**
	 * Set in onPostExecute after the listener call; setListener uses it to replay the stored
	 * response.
	 */
	private boolean done;
	
	/**
	 *  Listener interface for topic post calls.
	 */
    public static abstract interface Listener {
    	
		/**
		 * Callback to set a response to the listener.
		 * Implementations should assume the parameter can be null
		 * and handle an error condition.
		 * @param response The ForumsPostTopicTask.Response object or null.
		 */
    	public void setResponse(Response response);
    }

    /**
     * Encapsulates a response for a Listener.
     */
    public static class Response {
		public boolean loginSuccess;
		public boolean networkError;
		public boolean error;
		public String rawResponse;
		public int responseStatusCode;
	}

    /**
     * Constructs the ForumsPostTopicTask for Listener calls.
     * @param listener
     */
    public ForumsPostTopicTask(Listener listener) {
    	this.listener = listener;
    	this.response = new Response();
	}

    /**
     * Sets the body of the Http Post call.
     * @param postBody The list of name value pairs for the post body.
     */
    public void setBody(List<NameValuePair> postBody) {
    	this.body = postBody;
    }
    
    /**
     * Sets the listener for the request, can be null to clear a listener.
     * @param listener The Listener to receive a callback or null.
     */
    public void setListener(Listener listener) {
    	this.listener = listener;
		// A listener attached after completion gets the stored response at once; one attached
		// earlier gets it from onPostExecute.
		if (done && this.listener != null) {
			/* If we're already done and someone sets the listener,
			 * fire the response to the listener. */
			this.listener.setResponse(response);
		}
    }    
	
	
	@Override	
	protected Response doInBackground(String... uri) {
		// The network-level catches must stay ahead of the IOException catch, since they are
		// IOExceptions. A failure is returned with error set, so the listener can take the
		// "Posting..." dialog down and tell the user.
		HttpClient client = null;
		try {				
			String link = uri[0];
			Log.i(LOGTAG, "URL=" + uri[0] + " link=" + link);
			client = new DefaultHttpClient();
			HttpPost post = new HttpPost(link);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if(body != null) {
				post.setEntity(new UrlEncodedFormEntity(body));
			}
			HttpResponse httpResponse = client.execute(post);
			parseResponse(httpResponse);									
		} catch (UnknownHostException e) {
			response.error = true;
    		response.networkError = true;
    	} catch (ClientProtocolException e) {
    		response.error = true;
    		response.networkError = true;
    	} catch (IOException e) {
    		response.error = true;
    	}  catch (IllegalStateException e) {
    		response.error = true;
    	} catch (Exception e) {
    		// Other exceptions are printed and returned with error set.
    		response.error = true;
    		e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return response;
	}
	
	
	protected Response parseResponse(HttpResponse httpResponse) throws IllegalStateException, IOException, Exception {		
    	// Every line gets "\n" appended, so a non-empty body ends in a newline.
    	response.rawResponse = convertStreamToString(httpResponse.getEntity().getContent());
    	Log.v("EDH::BaseApplication", String.format("Json Response: %s",response.rawResponse));		
		// The status is stored but not checked; listeners must read responseStatusCode to find
		// HTTP errors.
		response.responseStatusCode = httpResponse.getStatusLine().getStatusCode();		
		return response;
	}
	
	@Override
    protected void onPostExecute(Response response) {
		if (this.listener != null) {
			this.listener.setResponse(response);
		} else {
			if (response != null) {
				// String.valueOf maps a null body to "null", so the substring cannot fail; at most
				// 100 characters are logged.
				String raw = String.valueOf(response.rawResponse);
				Log.w(LOGTAG, "unable to set listener error=" + response.error 
						+ " response=" + raw.substring(0, Math.min(100, raw.length()))
						+ "...");
			}
		}
		this.done = true;
    }
	
	private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
        while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
        }
        } finally {
        is.close();
        }
        return sb.toString();
		}
	
}

/*
 * Looks up the currently active promo code for a product and app. doInBackground formats the
 * service URL template with the request's productid and app, fetches JSON with a GET and
 * deserializes it into ActivePromoCodeResponse. Network and other failures become a response with
 * responseStatus 0. On the UI thread, onPostExecute stores the code through PromotionCodesHelper
 * only when the status is 1 and promoCode is set. It then notifies the optional listener with that
 * response, or with null in every other case.
 */
package com.eh.shared.appmanager.promotions;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.asyncTask.ConnectivityAsyncTask;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.shared.appmanager.PromotionCodesHelper;

public class ActivePromoCodeServiceTask extends ConnectivityAsyncTask<ActivePromoCodeRequest, Integer, ActivePromoCodeResponse>
{
	private static final String TAG = ActivePromoCodeServiceTask.class.getName();
	private OnActivePromoCodeServiceListener listener = null;
	private String activePromoCodeServiceUrl;

	public ActivePromoCodeServiceTask(String svcUrl)
	{
		activePromoCodeServiceUrl = svcUrl;
	}

	public String getActivePromoCodeServiceUrl()
	{
		return activePromoCodeServiceUrl;
	}
	public void setActivePromoCodeServiceUrl(String activePromoCodeServiceUrl)
	{
		this.activePromoCodeServiceUrl = activePromoCodeServiceUrl;
	}
	
	public void setServiceListener(OnActivePromoCodeServiceListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(ActivePromoCodeResponse response)
	{
		super.onPostExecute(response);
		
		// Status 1 means success; a null result, any other status or a missing code all give the
		// listener null and save nothing.
		if (response != null && response.responseStatus == 1 && response.promoCode != null)
		{
			PromotionCodesHelper.setActivePromotionCode(response.promoCode);
			Log.d(TAG, "promotionSaved");
			if (this.listener != null)
				listener.OnActivePromoCodeServiceComplete(response);
		} else
        {
            if (this.listener != null)
                listener.OnActivePromoCodeServiceComplete(null);
        }

	}

	@Override
	protected ActivePromoCodeResponse doInBackground(ActivePromoCodeRequest... params)
	{
		ActivePromoCodeResponse promoCodeResponse = null;
		
		try 
		{
			ActivePromoCodeRequest request = params[0];
			promoCodeResponse = executeActivePromoCodeRequest(request);
			String logMsg = "";
			if (promoCodeResponse == null)
				logMsg = String.format("Null active promotions response!"); 
			else if (promoCodeResponse.responseStatus != 1)
				logMsg = String.format("Request failed: %s", promoCodeResponse.message);
			Log.e(TAG, logMsg);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Get Active promotion svc call failed.", e);
			// Any unexpected exception, such as an empty params array or a deserialization error,
			// still yields a non-null failure response with status 0.
			promoCodeResponse = new ActivePromoCodeResponse();
			promoCodeResponse.responseStatus = 0;
		}

		return promoCodeResponse;
	}
	
	protected ActivePromoCodeResponse executeActivePromoCodeRequest(ActivePromoCodeRequest request)
	{
		ActivePromoCodeResponse response = null;

		// The template's first placeholder takes productid and the second takes app, e.g.
		// "p=%d&a=%s" with 42 and "news" becomes "p=42&a=news".
		String serviceUrl = String.format(getActivePromoCodeServiceUrl(), request.productid, request.app);
		WebServiceHelper helper = new WebServiceHelper().setUrl(serviceUrl).setIsHttpPost(false).setIsJsonResponse(true);

		try 
		{
			String responseString = helper.execute();
			
			Log.i(TAG, "response: " + responseString);
			
			response = GsonHelper.deserialize(responseString, ActivePromoCodeResponse.class, true);
		} 
		catch (NetworkErrorException e) 
		{
			Log.e(TAG, String.format("Failed to connect to active promotion service (%s). Request: %s.", getActivePromoCodeServiceUrl(), serviceUrl), e);
			response = new ActivePromoCodeResponse();
			response.responseStatus = 0;
		}
		
		return response;
	}
}

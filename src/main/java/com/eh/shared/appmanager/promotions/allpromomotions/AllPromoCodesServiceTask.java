package com.eh.shared.appmanager.promotions.allpromomotions;

import android.content.Context;

import com.eh.android.utils.NetworkUtils;
import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.asyncTask.ConnectivityAsyncTask;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.promotions.model.PromoCode;
import com.eh.shared.appmanager.properties.AppProperties;

import java.util.List;

/**
 * With this class the promocode retrieve service could be called by any caller.
 * Via promotion service url is request for promo code rerieving.
 * Then if successful operation all the promo codes are saved.
 * <p>
 * To set the folowing properties the application.properties should be referenced in the project:
 * <li> <code>productId</code> - <code>application.productid</code>
 * <li> <code>appName</code> - <code>promotions.appname</code>
 */
public class AllPromoCodesServiceTask extends ConnectivityAsyncTask<Void, Void, AllPromoCodesResponse> {
    private static final Logger LOG = Logger.getLogger(AllPromoCodesServiceTask.class);
    private final AllPromoCodesServiceListener listener;   

    public AllPromoCodesServiceTask(Context context, AllPromoCodesServiceListener listener) {
        super();
        setContext(context);
        this.listener = listener;
    }
	
	@Override
	protected AllPromoCodesResponse doInBackground(Void... params) {
		LOG.w("doInBackground(): start");
		AllPromoCodesResponse result;
		// Without a connection no request is built and null is returned, and the listener is still
		// called with that null.
		if (!NetworkUtils.hasNetworkConnection(getContext())) {
			LOG.w("doInBackground(): there is no Internet connection - return NULL as response");
			result = null;
		} else {
			// retrieve from .properties the parameter for the request and service url
			AppManager app = (AppManager) getContext().getApplicationContext();
			AppProperties props = app.getAppProperties();
			AllPromoCodesRequest request = new AllPromoCodesRequest();
			request.appName = props.getProperty("promotions.appname");
			request.productId = props.getProperty("application.productid");
			// This value is a format string, filled in executeRequest with the product id first
			// and the app name second.
			String promotions_svc_url = props.getEnvProperty("promotions.all_active_promo_service_url");
			result = executeRequest(promotions_svc_url, request);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(AllPromoCodesResponse result) {
		super.onPostExecute(result);
		LOG.d("onPostExecute(): result - " + result);
		// Only responseStatus 1 counts as success. The codes are saved before the listener fires,
		// so the listener sees them already stored.
		if (result != null && result.responseStatus == 1) {
			handleResponse(result);
		} else {
			// Response result is not succesful
			LOG.w("onPostExecute(): fail to execute request");
		}
		// The listener is told about every result, so it must handle null.
		if (listener != null) {
        	LOG.d("onPostExecute(): fire service listener");
        	listener.onFinished(result);
        } else {
        	LOG.e("onPostExecute(): service listener is NULL");
        }
	}
	
	/**
	 * This method as sets the values for url and calls to WebServiceHelper
	 * to execute the request with the request endpoint.
	 * @param url_format format of the service url, filled with product id and app name
	 * @param request data for the request that helps to build Uri
	 * @return the deserialized response or null on failure
	 */
	private AllPromoCodesResponse executeRequest(String url_format, AllPromoCodesRequest request) {
		AllPromoCodesResponse serviceResponse;
		LOG.d("executeRequest()");
		// The placeholders are positional, so the url format must take the product id before the
		// app name.
		String promotionsUrl = String.format(url_format, request.productId, request.appName);
		WebServiceHelper svcHelper = new WebServiceHelper();
        svcHelper.setUrl(promotionsUrl);
        svcHelper.setIsHttpPost(false);
        svcHelper.setIsJsonResponse(true);
		// Any failure in the call or in parsing becomes null, which onPostExecute treats the same
		// as having no connection.
		try {
			// execute the request to service using concatenated promotions url and request params
			LOG.d("executeRequest(): request - " + promotionsUrl);
			final String result = svcHelper.execute();
			LOG.d("executeRequest(): response - " + result);
			serviceResponse = GsonHelper.deserialize(result, AllPromoCodesResponse.class);
		} catch (Exception e) {
			// make a log in case of error of the response execution
			LOG.e(e, "executeRequest(): return NULL as response");
			serviceResponse = null;
		}
		return serviceResponse;
	}
	
	/**
	 * This method is to handle the response in case the responseStatus is successful.
	 * @param response of the request
	 */
	private void handleResponse(AllPromoCodesResponse response) {
		LOG.d("handleResponse()");
		List<PromoCode> promoCodes = response.getPromoCodes();
		PromotionCodeFacade.saveAllPromocodes(getContext(), promoCodes);
	}

}

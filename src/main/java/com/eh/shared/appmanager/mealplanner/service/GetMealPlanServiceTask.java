/*
 * Background task that fetches the user's meal plan for the current week from a web service and
 * stores it through MealPlanFacade. doInBackground checks connectivity and reads the URL from the
 * environment properties. prepareRequest then builds the request, which is sent as a JSON POST by
 * executeTask, parsed by parseResponse and saved by handleResponse, all still off the UI thread.
 * Any empty response or exception turns into a null result. onPostExecute maps that result to a
 * boolean for the listener.
 */
package com.eh.shared.appmanager.mealplanner.service;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.asyncTask.ConnectivityAsyncTask;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.mealplanner.MealPlanFacade;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntryDTO;
import com.eh.shared.appmanager.mealplanner.service.contact.GetMealPlanServiceRequest;
import com.eh.shared.appmanager.mealplanner.service.contact.GetMealPlanServiceResponse;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.user.UserManager;

import java.util.Calendar;
import java.util.List;

public class GetMealPlanServiceTask extends ConnectivityAsyncTask<Void, Void, GetMealPlanServiceResponse> {
	private static final Logger LOG = Logger.getLogger( GetMealPlanServiceTask.class );
	
	private MealPlanServiceListener listener;
	private MealPlanFacade mealPlanFacade;
	
	public GetMealPlanServiceTask(final Context context, final MealPlanServiceListener listener, MealPlanFacade mealPlanFacade) {
		super();
		
		// The connection check is skipped here and done instead by hasConnection() at the start of
		// doInBackground.
		setValidateConnectionOnPreExecute( false );
		// The stored context is what handleResponse passes to saveUserMealPlan.
		setContext( context );
		
		this.listener = listener;
		this.mealPlanFacade = mealPlanFacade;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LOG.d("onPreExecute()");
	}

	@Override
	protected GetMealPlanServiceResponse doInBackground(Void... params) {
		LOG.d("doInBackground()");
		GetMealPlanServiceResponse result = null;
		
		if( !hasConnection() ) {
			LOG.w("doInBackground(): something wrong with internet connection");
			return null;
		}
		
		AppProperties appProperties = AppManager.getInstance().getAppProperties();
		String serviceUrl = appProperties.getEnvProperty("mealplanservice.service_url");
		LOG.d("doInBackground(): url - " + serviceUrl);
		
		// Any failure in this block becomes a null result, and the listener then gets
		// onFinished(false). This covers a non-numeric product id, a network error, a Gson
		// failure, or a missing user or mealplan during saving.
		try {
			GetMealPlanServiceRequest request = prepareRequest( appProperties );
			String requestJson = GsonHelper.serialize( request );
			LOG.d("doInBackground(): json request - " + requestJson);
			
			String response = executeTask(serviceUrl, requestJson);
			
			if( TextUtils.isEmpty(response) ) {
				LOG.e("doInBackground(): json response is NULL or EMPTY: " + response);
				return null;
			}
			
			LOG.d("doInBackground(): json response - " + response);
			
			result = parseResponse( response );
			LOG.d("doInBackground(): response object - " + result);
			
			// save the received meal plan while still on the background thread
			handleResponse( result );
			
		} catch (Exception e) {
			LOG.e( e, "doInBackground(): while execute task" );
			result = null;
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(GetMealPlanServiceResponse result) {
		super.onPostExecute(result);
		LOG.d("onPostExecute()");
		
		// handle result we got from service
		boolean isSuccess = false;
		
		if( result == null ) {
			LOG.w("onPostExecute(): result is NULL");
			isSuccess = false;
		} else if( result.responseStatus != 1 ) {
			LOG.w("onPostExecute(): we received response but status is not SUCCESS, message - " + result.message);
			isSuccess = false;
		} else {
			LOG.d("onPostExecute(): task completed successfully!");
			isSuccess = true;
		}
		
		// notify listener about the outcome
		if( listener == null ) LOG.w("onPostExecute(): listener is NULL");
		else listener.onFinished( isSuccess );
		
	}
	
	private GetMealPlanServiceRequest prepareRequest( AppProperties appProperties ) {
		LOG.d("prepareRequest()");
		// Integer.valueOf throws NumberFormatException if the property is missing or not numeric.
		// That exception is caught in doInBackground.
		int productId = Integer.valueOf( appProperties.getProperty("application.productid") ); 
		Calendar startDate = DateUtil.getMondayOfWeek( DateUtil.getToday() );
		// This makes a second call rather than reusing startDate, so that the add below works on
		// its own Calendar.
		Calendar endDate = DateUtil.getMondayOfWeek( DateUtil.getToday() );
		// The end date is the Monday plus MEAL_PLAN_DAYS_ZERO_BASED days. For example, a value of
		// 6 with a Monday of the 10th gives the 16th, so both ends of the range are included.
		endDate.add( Calendar.DAY_OF_YEAR, MealPlanFacade.MEAL_PLAN_DAYS_ZERO_BASED);
		String mealPlanType = appProperties.getProperty("mealplanservice.meal_plan_type");
		int userId = UserManager.getUser().sUserId;
		
		LOG.d("prepareRequest(): start date - " + startDate.getTime());
		LOG.d("prepareRequest(): end date - " + endDate.getTime());
		
		return new GetMealPlanServiceRequest(productId, startDate, endDate, mealPlanType, userId);
	}
	
	private String executeTask(String url, String request) throws NetworkErrorException {
		LOG.d("executeTask()");
        WebServiceHelper wsh = new WebServiceHelper();
        wsh.setUrl(url);
        // The request JSON is sent as a POST body. The raw response string is returned, or
        // NetworkErrorException is thrown, which doInBackground catches.
        wsh.setIsHttpPost(true);
        wsh.setIsJsonResponse(true);
        wsh.setRequestString(request);

        return wsh.execute();
	}
	
	private GetMealPlanServiceResponse parseResponse(final String response) {
		LOG.d("parseResponse()");
		return GsonHelper.deserialize(response, GetMealPlanServiceResponse.class);
	}
	
	private void handleResponse(final GetMealPlanServiceResponse response) {
		LOG.d("handleResponse()");
		
		int sUserId = UserManager.getUser().sUserId;
		
		List<MealPlanEntryDTO> mealplanEntryListDTO = response.mealplan;
		
		// The list may be null if the JSON had no MealPlan field. It is handed to the facade
		// unchanged, together with the current user id read fresh here.
		mealPlanFacade.saveUserMealPlan(getContext(), mealplanEntryListDTO, sUserId);
	}
}

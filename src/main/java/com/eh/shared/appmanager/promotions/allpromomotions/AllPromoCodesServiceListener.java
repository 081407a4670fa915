package com.eh.shared.appmanager.promotions.allpromomotions;

/**
 * Service listener to receive the result from the promocode retrieve service.
 * The response is <code>null</code> if the request could not be executed.
 */
public interface AllPromoCodesServiceListener {

	/**
	 * Called from onPostExecute for every outcome, including a null or unsuccessful response.
	 */
	void onFinished(AllPromoCodesResponse response);

}

/*
 * Looks up a scanned barcode in two calls off the UI thread. It first posts the product request.
 * Only if that call succeeds and reports nutrition facts does it post the nutrition request and
 * attach that result to the product. Every outcome, including a thrown exception, becomes one
 * SimpleUpcBaseResponse, which onPostExecute passes to the listener if the listener is still
 * reachable.
 */
package com.eh.jm.journal.simpleupc;

import android.os.AsyncTask;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.journal.simpleupc.food.UpcProduct;
import com.eh.jm.journal.simpleupc.food.UpcProductNutritionInfo;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that fetch simpleupc info by detected barcode.
 */
public class FetchUpcInfoTask extends AsyncTask<SimpleUpcRequest, Void, SimpleUpcBaseResponse> {
	private static final Logger LOG = Logger.getLogger(FetchUpcInfoTask.class);

	private String baseUrl;
	/**
	 * Held weakly so a pending task does not keep the listener alive; once the listener is
	 * collected, the result is dropped.
	 */
	private WeakReference<SimpleUpcResultListener> weakListener;

	public FetchUpcInfoTask(String baseUrl, SimpleUpcResultListener listener) {
		this.baseUrl = baseUrl;
		weakListener = new WeakReference<SimpleUpcResultListener>(listener);
	}

	@Override
	protected SimpleUpcBaseResponse doInBackground(SimpleUpcRequest... params) {
		// execute must get the product request first and the nutrition request second; with fewer
		// than two params this throws before the try.
		SimpleUpcRequest infoRequest = params[0];
		SimpleUpcRequest nutritionRequest = params[1];

		SimpleUpcBaseResponse response;
		// One helper serves both calls and only its request string changes, so both requests go to
		// the same base URL.
		WebServiceHelper svcHelper = new WebServiceHelper().setUrl(baseUrl).setIsJsonResponse(true);
		try {
			svcHelper.setRequestString(infoRequest.toString());
			String json = svcHelper.execute();
			SimpleUpcInfoResponse infoResponce = GsonHelper.deserialize(json, SimpleUpcInfoResponse.class);
			// If the product call fails, this deserialized reply, with the service's own error, is
			// what gets returned.
			response = infoResponce;
			if (!infoResponce.isFailure()) {
				if (!infoResponce.getResult().isHasNutritionFacts()) {
					// Returns error for products with no Nutrition info
					response = SimpleUpcBaseResponse.withError("Product doesn't has Nutrition info");
				} else {
					svcHelper.setRequestString(nutritionRequest.toString());
					String nutritionJson = svcHelper.execute();
					SimpleUpcNutritionResponse nutritionResponce = GsonHelper.deserialize(nutritionJson,
							SimpleUpcNutritionResponse.class);
					// A failed nutrition call gets the same message as a product without facts, so
					// the listener cannot tell the two apart.
					if (nutritionResponce.isFailure()) {
						response = SimpleUpcBaseResponse.withError("Product doesn't has Nutrition info");
					} else {
						UpcProduct product = infoResponce.getResult();
						UpcProductNutritionInfo nutrition = nutritionResponce.getResult();
						product.setNutritionInfo(nutrition);
						response = SimpleUpcBaseResponse.withProduct(product);
					}
				}
			}
		} catch (Exception e) {
			LOG.e(e);
			response = SimpleUpcBaseResponse.withError(e.getLocalizedMessage());
		}
		return response;
	}

	@Override
	protected void onPostExecute(SimpleUpcBaseResponse result) {
		super.onPostExecute(result);
		SimpleUpcResultListener listener = weakListener.get();
		if (listener != null) {
			listener.onReceiveUpcResult(result);
		}
	}

}

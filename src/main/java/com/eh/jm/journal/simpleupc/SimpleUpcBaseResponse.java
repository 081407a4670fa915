/*
 * Holds the success flag and error that Gson reads from each service reply. It is also the single
 * result type handed to listeners, built through withProduct or withError. Subclasses add the
 * typed result field for each call.
 */
package com.eh.jm.journal.simpleupc;

import com.eh.jm.journal.simpleupc.food.UpcProduct;
import com.google.gson.annotations.SerializedName;

/**
 * Base class for SimpleUpc api responses
 */
public class SimpleUpcBaseResponse {
	@SerializedName("success")
	protected boolean success;
	@SerializedName("error")
	protected SimpleUpcResponceError error;
	
	/**
	 * In this code only withProduct sets it; deserialized replies keep their data in the
	 * subclasses' result field.
	 */
	private UpcProduct product;

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public SimpleUpcResponceError getError() {
		return error;
	}
	
	public UpcProduct getProduct() {
		return product;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SimpleUpcBaseResponce[\n\tsuccess: ").append(success);
		// Prints the product on success and the error otherwise.
		if (success) {
			sb.append("\nproductInfo: " + product);
		} else {
			sb.append("\nerror: " + error);
		}
		sb.append("]");
		return sb.toString();
	}
	
	public static SimpleUpcBaseResponse withProduct(UpcProduct product) {
		SimpleUpcBaseResponse response = new SimpleUpcBaseResponse();
		response.success = true;
		response.product = product;
		return response;
	}
	
	public static SimpleUpcBaseResponse withError(String errorMessage) {
		SimpleUpcBaseResponse response = new SimpleUpcBaseResponse();
		response.success = false;
		response.error = new SimpleUpcResponceError(errorMessage);
		return response;
	}
}

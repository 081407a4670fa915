/*
 * Builds the form-style body for one service call from a key, a method name and a UPC; the two
 * factories fix the method name.
 */
package com.eh.jm.journal.simpleupc;

/**
 * Represents a simpleUpc request
 */
public class SimpleUpcRequest {
	private static final String FETCH_PRODUCT_BY_UPC_METHOD = "FetchProductByUpc";
	private static final String FETCH_NUTRITION_FACTS_BY_UPC_METHOD = "FetchNutritionFactsByUPC";

	private String apiKey;
	private String method;
	private String upc;

	public SimpleUpcRequest(String apiKey, String method, String upc) {
		this.apiKey = apiKey;
		this.method = method;
		this.upc = upc;
	}

	@Override
	public String toString() {
		// Values are joined as given; e.g. key K and UPC 0123 through newProductByUpcRequest give
		// "auth=K&method=FetchProductByUpc&upc=0123".
		return "auth=" + apiKey + "&method=" + method + "&upc=" + upc;
	}
	
	public static SimpleUpcRequest newProductByUpcRequest(String apiKey, String upc) {
		return new SimpleUpcRequest(apiKey, FETCH_PRODUCT_BY_UPC_METHOD, upc);
	}
	
	public static SimpleUpcRequest newNutritionFactsByUPCRequest(String apiKey, String upc) {
		return new SimpleUpcRequest(apiKey, FETCH_NUTRITION_FACTS_BY_UPC_METHOD, upc);
	}
}

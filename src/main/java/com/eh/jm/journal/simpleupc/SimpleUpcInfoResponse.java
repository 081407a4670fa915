package com.eh.jm.journal.simpleupc;

import com.eh.jm.journal.simpleupc.food.UpcProduct;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a simpleupc api response for UPC info (brand, description)
 */
public class SimpleUpcInfoResponse extends SimpleUpcBaseResponse {
	@SerializedName("result")
	private UpcProduct result;

	public UpcProduct getResult() {
		return result;
	}
}

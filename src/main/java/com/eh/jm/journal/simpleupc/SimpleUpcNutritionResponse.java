package com.eh.jm.journal.simpleupc;

import com.eh.jm.journal.simpleupc.food.UpcProductNutritionInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a simpleupc api response for nutrition facts info
 */
public class SimpleUpcNutritionResponse extends SimpleUpcBaseResponse {
	@SerializedName("result")
	private UpcProductNutritionInfo result;

	public UpcProductNutritionInfo getResult() {
		return result;
	}
}

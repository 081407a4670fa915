/*
 * Holds one product's nutrition facts as Gson reads them from the response's JSON keys: one String
 * per fact, each with a getter, plus a one-line summary of all of them in toString.
 */
package com.eh.jm.journal.simpleupc.food;

import com.google.gson.annotations.SerializedName;

/**
 * Nutrition facts of a scanned UPC product, as answered by the SimpleUpc FetchNutritionFactsByUPC method.
 * Values are kept as the service sends them (strings) and parsed by SimpleUpcUtils.
 */
public class UpcProductNutritionInfo {
	/**
	 * A key missing from the JSON leaves its field null, because Gson sets only the keys it finds.
	 */
	@SerializedName("servingSize")
	private String servingSize;
	@SerializedName("servingUnit")
	private String servingUnit;
	@SerializedName("calories")
	private String calories;
	@SerializedName("fat")
	private String fat;
	@SerializedName("saturatedFat")
	private String saturatedFat;
	@SerializedName("dvpSaturatedFat")
	private String dvpSaturatedFat;
	@SerializedName("cholesterol")
	private String cholesterol;
	@SerializedName("sodium")
	private String sodium;
	@SerializedName("carbohydrate")
	private String carbohydrate;
	@SerializedName("protein")
	private String protein;
	@SerializedName("sugar")
	private String sugar;
	@SerializedName("fiber")
	private String fiber;

	/**
	 * The serving size is a bare amount; it is read together with getServingUnit, e.g. "2" and
	 * "cups".
	 */
	public String getServingSize() {
		return servingSize;
	}

	public String getServingUnit() {
		return servingUnit;
	}

	public String getCalories() {
		return calories;
	}

	public String getFat() {
		return fat;
	}

	public String getSaturatedFat() {
		return saturatedFat;
	}

	/** Saturated fat as percent of the daily value. */
	public String getDvpSaturatedFat() {
		return dvpSaturatedFat;
	}

	public String getCholesterol() {
		return cholesterol;
	}

	public String getSodium() {
		return sodium;
	}

	public String getCarbohydrate() {
		return carbohydrate;
	}

	public String getProtein() {
		return protein;
	}

	public String getSugar() {
		return sugar;
	}

	public String getFiber() {
		return fiber;
	}

	/**
	 * Missing values print as "null". The percent sign is added here, so saturatedFat "1" and
	 * dvpSaturatedFat "5" give "satFat: 1 (5%)", and a dvp value that already holds a percent sign
	 * would print it twice.
	 */
	@Override
	public String toString() {
		return "serving: " + servingSize + " " + servingUnit + ", calories: " + calories + ", fat: " + fat
				+ ", satFat: " + saturatedFat + " (" + dvpSaturatedFat + "%), cholesterol: " + cholesterol
				+ ", sodium: " + sodium + ", carbs: " + carbohydrate + ", protein: " + protein + ", sugar: " + sugar
				+ ", fiber: " + fiber;
	}
}

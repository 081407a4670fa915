/*
 * Gson target for the product lookup reply (brand, description, category, UPC and the
 * nutrition-facts flag). It later carries the separately fetched nutrition data.
 */
package com.eh.jm.journal.simpleupc.food;

import com.google.gson.annotations.SerializedName;

/**
 * Contains information about scanned UPC product
 */
public class UpcProduct {
	@SerializedName("category")
	private String category;
	/**
	 * Read from the reply key ProductHasNutritionFacts; when false, FetchUpcInfoTask stops before
	 * requesting nutrition facts.
	 */
	@SerializedName("ProductHasNutritionFacts")
	private boolean hasNutritionFacts;
	@SerializedName("upc")
	private String upc;
	@SerializedName("description")
	private String description;
	/**
	 * Has no reply key of its own; FetchUpcInfoTask sets it from the second call, and conversion
	 * to FoodHistory yields null while it is unset.
	 */
	private UpcProductNutritionInfo nutritionInfo;
	@SerializedName("brand")
	private String brand;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isHasNutritionFacts() {
		return hasNutritionFacts;
	}

	public void setHasNutritionFacts(boolean hasNutritionFacts) {
		this.hasNutritionFacts = hasNutritionFacts;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public UpcProductNutritionInfo getNutritionInfo() {
		return nutritionInfo;
	}

	public void setNutritionInfo(UpcProductNutritionInfo nutritionInfo) {
		this.nutritionInfo = nutritionInfo;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	@Override
	public String toString() {
		// Shows only the description and nutrition data, not the brand, UPC or category.
		return "Product[" + description + ", {" + nutritionInfo + "}]";
	}
}

/*
 * Plain holder that pairs a mealtime name with a recipe count. The setters accept any values.
 */
package com.eh.shared.appmanager.recipes.model;

public class MealtimeInfo {
	private String mealtimeName;
	private int recipesCount;

	public String getMealtimeName() {
		return mealtimeName;
	}
	public void setMealtimeName(String mealtimeName) {
		this.mealtimeName = mealtimeName;
	}
	public int getRecipesCount() {
		return recipesCount;
	}
	public void setRecipesCount(int recipesCount) {
		this.recipesCount = recipesCount;
	}
}

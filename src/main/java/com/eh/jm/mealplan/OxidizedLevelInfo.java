package com.eh.jm.mealplan;

/**
 * The macronutrient split (percent of calories) of each metabolic type, as OxidizerDiagram draws
 * it. Each split adds up to 100 so the ring closes.
 */
public enum OxidizedLevelInfo {
	SLOW_OXIDIZER(60, 15, 25),
	BALANCED_OXIDIZER(50, 20, 30),
	FAST_OXIDIZER(30, 30, 40);

	private final float carbs;
	private final float fat;
	private final float protein;

	private OxidizedLevelInfo(float carbs, float fat, float protein) {
		this.carbs = carbs;
		this.fat = fat;
		this.protein = protein;
	}

	public float getCarbs() {
		return carbs;
	}

	public float getFat() {
		return fat;
	}

	public float getProtein() {
		return protein;
	}
}

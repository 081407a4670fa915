/*
 * Turns a product with attached nutrition data into a FoodHistory entry. Each nutrient string is
 * parsed leniently to a float. The serving unit is translated through a table of localized unit
 * names. Saturated fat may be derived from its daily-value percentage. The unit table is static,
 * filled from the first Context that needs it, and reused by later calls.
 */
package com.eh.jm.journal.simpleupc;

import android.content.Context;
import android.text.TextUtils;

import com.eh.jm.R;
import com.eh.jm.journal.simpleupc.food.UpcProduct;
import com.eh.jm.journal.simpleupc.food.UpcProductNutritionInfo;
import com.eh.shared.appmanager.journal.model.FoodHistory;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides some helper methods to work with SimpleUpc api
 */
public class SimpleUpcUtils {
	private static final String SIMPLE_UPC_SOURCE = "SimpleUPC";
	/**
	 * Maps the service's unit abbreviations, matched exactly and case-sensitively, to localized
	 * unit strings.
	 */
	private static final Map<String, String> map = new HashMap<String, String>();

	public static FoodHistory convertUpcProductToFoodHistoryEntity(Context context, UpcProduct product) {
		FoodHistory food = null;
		// Returns null when the product or its nutrition data is missing, so callers must check
		// the result.
		if (product != null && product.getNutritionInfo() != null) {
			UpcProductNutritionInfo info = product.getNutritionInfo();
			food = new FoodHistory();
			// e.g. brand "Acme" and description "Oats" give the name "Acme Oats".
			food.setName(product.getBrand() + " " + product.getDescription());
			food.setCalories(simpleUpcStringToFloat(info.getCalories()));
			float servingSize = simpleUpcStringToFloat(info.getServingSize());
			// The negated test sends NaN, zero, negatives and values up to 0.00001 to a serving
			// size of 1; e.g. "0" or "abc" (parsed as 0) both become 1.
			if (!(servingSize > 1e-05)) {
				servingSize = 1;
			}
			food.setServingSize(servingSize);
			food.setServingUnit(getFoodHistoryServingUnitFromUpcProduct(context, info.getServingUnit()));
			food.setTotalFat(simpleUpcStringToFloat(info.getFat()));
			food.setSaturatedFat(getSaturatedFat(info));
			food.setCholesterol(simpleUpcStringToFloat(info.getCholesterol()));
			food.setSodium(simpleUpcStringToFloat(info.getSodium()));
			food.setCarbs(simpleUpcStringToFloat(info.getCarbohydrate()));
			food.setProtein(simpleUpcStringToFloat(info.getProtein()));
			food.setSugar(simpleUpcStringToFloat(info.getSugar()));
			food.setFiber(simpleUpcStringToFloat(info.getFiber()));
			food.setActive(true);
			food.setUserFood(true);
			food.setGeneric(true);
			food.setMContentType(1);
			food.setmSyncStatusId(1); // TODO Check should we set this flag or not?
			food.setSource(SIMPLE_UPC_SOURCE);
		}
		return food;
	}

	private static float getSaturatedFat(UpcProductNutritionInfo info) {
		float satFat = simpleUpcStringToFloat(info.getSaturatedFat());
		float satFatPercent = simpleUpcStringToFloat(info.getDvpSaturatedFat());
		// Derives the value only when the given amount is effectively zero (below 0.001) and a
		// positive percentage is present.
		if (satFat < 0.001f && satFatPercent > 0) {
			// Derive the amount from the daily value percentage
			float dailyValue = 20;
			// e.g. 15% gives 15/100*20 = 3, and 12% gives 2.4, which is floored to 2.
			satFat = (float) Math.floor(satFatPercent / 100f * dailyValue);
		}
		return satFat;
	}

	private static String getFoodHistoryServingUnitFromUpcProduct(Context context, String description) {
		// An empty map means the table has not been built yet, so it is filled once and reused
		// afterwards.
		if (map.isEmpty()) {
			fillServingUnitsMap(context);
		}
		if (map.containsKey(description)) {
			return map.get(description);
		}
		// Null, unknown or differently cased units fall back to the generic serving string.
		return context.getString(R.string.serving_serving);
	}

	private static void fillServingUnitsMap(Context context) {
		String serving = context.getString(R.string.serving_serving);
		String piece = context.getString(R.string.serving_piece);
		String cup = context.getString(R.string.serving_cup);
		String fluidOunce = context.getString(R.string.serving_fluid_ounce);
		String gram = context.getString(R.string.serving_gram);
		String gallon = context.getString(R.string.serving_gallon);
		String kilogram = context.getString(R.string.serving_kilogram);
		String liter = context.getString(R.string.serving_liter);
		String pound = context.getString(R.string.serving_pound);
		String milligram = context.getString(R.string.serving_milligram);
		String milliliter = context.getString(R.string.serving_milliliter);
		String millimeter = context.getString(R.string.serving_millimeter);
		String ounce = context.getString(R.string.serving_ounce);
		String tablespoon = context.getString(R.string.serving_tablespoon);
		String teaspoon = context.getString(R.string.serving_teaspoon);

		map.clear();

		// Several abbreviations, such as Container, Ea, Pk and Tablet, map to the generic serving,
		// and the G variants with trailing marks all map to gram.
		map.put("Container", serving);
		map.put("Ct", piece);
		map.put("Cup", cup);
		map.put("Ea", serving);
		map.put("Ex", serving);
		map.put("Fl", fluidOunce);
		map.put("Fl Oz", fluidOunce);
		map.put("Ft", serving);
		map.put("G", gram);
		map.put("G*", gram);
		map.put("G**", gram);
		map.put("G+", gram);
		map.put("Gal", gallon);
		map.put("Kg", kilogram);
		map.put("L", liter);
		map.put("Lb", pound);
		map.put("Mg", milligram);
		map.put("mL", milliliter);
		map.put("Mm", millimeter);
		map.put("Oz", ounce);
		map.put("Pk", serving);
		map.put("Pr", serving);
		map.put("Tablet", serving);
		map.put("Tbs", tablespoon);
		map.put("Tbsp", tablespoon);
		map.put("Tsp", teaspoon);
	}

	private static float simpleUpcStringToFloat(String floatAsString) {
		return simpleUpcStringToFloat(floatAsString, 0f);
	}

	/**
	 * Null, empty and unparseable strings yield defValue; e.g. "12.5" gives 12.5, while "12 g"
	 * gives the default.
	 */
	private static float simpleUpcStringToFloat(String floatAsString, float defValue) {
		float result = defValue;
		if (!TextUtils.isEmpty(floatAsString)) {
			try {
				result = Float.parseFloat(floatAsString);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
}

/*
 * Static mappers that copy the current row of a Cursor from RecipesDBRepository into model
 * objects, reading each column by name. They never move or close the cursor; the caller positions
 * it first and closes it afterwards. Column names here must match the names or aliases in the
 * repository queries. One ingredient-query row holds both the recipe link and the ingredient, so
 * it fills two objects.
 */
package com.eh.shared.appmanager.recipes;

import android.database.Cursor;

import com.eh.shared.appmanager.journal.JournalDBRepository;
import com.eh.shared.appmanager.recipes.model.Ingredient;
import com.eh.shared.appmanager.recipes.model.MealtimeInfo;
import com.eh.shared.appmanager.recipes.model.RecipeFoodHistory;
import com.eh.shared.appmanager.recipes.model.RecipeIngredient;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecipesDBRepositoryHelper {

	/**
	 * Reads only the five columns shared by the search, mealtime and popular queries, so one
	 * mapper serves all three. IsFree becomes true only when the stored value is exactly 1.
	 */
	public static SimpleRecipe getSimpleRecipeFromCursor(Cursor c) {
		SimpleRecipe recipe = new SimpleRecipe();
		recipe.setRecipeId(c.getInt(c.getColumnIndex("RecipeId")));
		recipe.setRecipeName(c.getString(c.getColumnIndex("FoodName")));
		recipe.setMealtype(c.getString(c.getColumnIndex("MealType")));
		recipe.setRecipeCalories(c.getFloat(c.getColumnIndex("Calories")));
		recipe.setFree(c.getInt(c.getColumnIndex("IsFree")) == 1);

		return recipe;
	}

	/**
	 * Expects the single row from getMealtimesInfo. It builds one MealtimeInfo per MEAL_TYPES
	 * entry, in array order, using each entry both as the display name and as the column to read.
	 */
	public static List<MealtimeInfo> getMealtimesInfoFromCursor(Cursor c) {
		List<MealtimeInfo> mealtimes = new ArrayList<MealtimeInfo>();
		for (String mealtime : RecipesDBRepository.MEAL_TYPES) {
			MealtimeInfo mealtimeInfo = new MealtimeInfo();
			mealtimeInfo.setMealtimeName(mealtime);
			// The column is found by the same string used as its alias, so a name mismatch makes
			// getColumnIndex return -1.
			mealtimeInfo.setRecipesCount(c.getInt(c.getColumnIndex(mealtime)));
			mealtimes.add(mealtimeInfo);
		}
		return mealtimes;
	}

	/**
	 * Construct a RecipeFoodHistory from this cursor.
	 */
	public static RecipeFoodHistory getRecipeFoodHistoryFromCursor(Cursor c) {
		// Maps every column of the detail query. Integer flags are stored as numbers and become
		// true only when equal to 1. Times and serving counts are read as floats.
		RecipeFoodHistory food = new RecipeFoodHistory();

		food.setMFoodId(c.getInt(c.getColumnIndex("mFoodHistoryId")));
		food.setSFoodId(c.getInt(c.getColumnIndex("sFoodHistoryId")));
		food.setFoodName(c.getString(c.getColumnIndex("FoodName")));
		food.setServingSize(c.getFloat(c.getColumnIndex("ServingSize")));
		food.setServingUnit(c.getString(c.getColumnIndex("ServingUnit")));
		food.setCalories(c.getFloat(c.getColumnIndex("Calories")));
		food.setTotalFat(c.getFloat(c.getColumnIndex("TotalFat")));
		food.setSaturatedFat(c.getFloat(c.getColumnIndex("SaturatedFat")));
		food.setCholesterol(c.getFloat(c.getColumnIndex("Cholesterol")));
		food.setSodium(c.getFloat(c.getColumnIndex("Sodium")));
		food.setCarbs(c.getFloat(c.getColumnIndex("Carbs")));
		food.setProtein(c.getFloat(c.getColumnIndex("Protein")));
		food.setSugar(c.getFloat(c.getColumnIndex("Sugar")));
		food.setFiber(c.getFloat(c.getColumnIndex("Fiber")));
		food.setActive(c.getInt(c.getColumnIndex("IsActive")) == 1);
		food.setUserFood(c.getInt(c.getColumnIndex("IsUserFood")) == 1);
		food.setGeneric(c.getInt(c.getColumnIndex("IsGeneric")) == 1);
		food.setRestaurant(c.getInt(c.getColumnIndex("IsRestaurant")) == 1);
		food.setStore(c.getInt(c.getColumnIndex("IsStore")) == 1);
		food.setmSyncStatusId(c.getInt(c.getColumnIndex("mSyncStatusId")));
		food.setSource(c.getString(c.getColumnIndex("Source")));
		food.setMContentType(c.getInt(c.getColumnIndex("mContentType")));
		food.setRecipeInstructions(c.getString(c.getColumnIndex("RecipeInstructions")));
		food.setRecipeContentNotes(c.getString(c.getColumnIndex("RecipeContentNotes")));
		food.setTimeCook(c.getFloat(c.getColumnIndex("TimeCook")));
		food.setTimePrep(c.getFloat(c.getColumnIndex("TimePrep")));
		food.setTimeTotal(c.getFloat(c.getColumnIndex("TimeTotal")));
		food.setNumberOfServings(c.getFloat(c.getColumnIndex("NumberOfServings")));
		food.setFree(c.getInt(c.getColumnIndex("IsFree")) == 1);
		food.setMealType(c.getString(c.getColumnIndex("MealType")));
		food.setAllergens(c.getString(c.getColumnIndex("Allergens")));
		food.setCondition(c.getString(c.getColumnIndex("Condition")));
		food.setCourseDish(c.getString(c.getColumnIndex("CourseDish")));
		food.setCuisine(c.getString(c.getColumnIndex("Cuisine")));
		food.setMealOther(c.getString(c.getColumnIndex("MealOther")));
		food.setOccasion(c.getString(c.getColumnIndex("Occasion")));
		food.setPrepMethod(c.getString(c.getColumnIndex("PrepMethod")));
		food.setSeason(c.getString(c.getColumnIndex("Season")));
		food.setSkillLevel(c.getString(c.getColumnIndex("SkillLevel")));
		food.setSpecialDiet(c.getString(c.getColumnIndex("SpecialDiet")));
		food.setMealPlan(c.getString(c.getColumnIndex("MealPlan")));

		return food;
	}

	/**
	 * Construct a RecipeIngredient from this cursor.
	 */
	public static RecipeIngredient getRecipeIngredientFromCursor(Cursor c) {
		// Fills the link fields first, then embeds an Ingredient built from the same row.
		RecipeIngredient recipeIngredient = new RecipeIngredient();

		recipeIngredient.setRecipeIngredientId(c.getInt(c.getColumnIndex("RecipeIngredientId")));
		recipeIngredient.setRecipeId(c.getInt(c.getColumnIndex("RecipeId")));
		recipeIngredient.setIngredientId(c.getInt(c.getColumnIndex("IngredientId")));
		recipeIngredient.setServingNote(c.getString(c.getColumnIndex("ServingNote")));
		recipeIngredient.setServingSize(c.getFloat(c.getColumnIndex("ServingSize")));
		recipeIngredient.setUnit(c.getString(c.getColumnIndex("Unit")));
		recipeIngredient.setSortOrder(c.getInt(c.getColumnIndex("SortOrder")));
		// The ingredient's columns sit in the current row, so the cursor must not move between the
		// two reads.
		recipeIngredient.setIngredient(getIngredientFromCursor(c));

		return recipeIngredient;
	}

	/**
	 * Reads the ig.* columns; the IsActive read here is the ingredient's flag, because that query
	 * selects only ig.IsActive.
	 */
	private static Ingredient getIngredientFromCursor(Cursor c) {
		Ingredient ingredient= new Ingredient();

		ingredient.setmIngredientId(c.getInt(c.getColumnIndex("mIngredientId")));
		ingredient.setsIngredientId(c.getInt(c.getColumnIndex("sIngredientId")));
		ingredient.setIngredientName(c.getString(c.getColumnIndex("IngredientName")));
		ingredient.setIngredientNote(c.getString(c.getColumnIndex("IngredientNote")));
		// Dates are stored as text and parsed into Calendar objects by
		// JournalDBRepository.parseDatetimeString.
		Calendar dateCreated = JournalDBRepository.parseDatetimeString(c.getString(c.getColumnIndex("DateCreated")));
		ingredient.setDateCreated(dateCreated);
		Calendar dateModified =JournalDBRepository.parseDatetimeString(c.getString(c.getColumnIndex("DateModified")));
		ingredient.setDateModified(dateModified);
		ingredient.setActive(c.getInt(c.getColumnIndex("IsActive")) == 1);

		return ingredient;
	}
}

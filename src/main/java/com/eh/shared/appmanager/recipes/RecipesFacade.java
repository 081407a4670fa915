/*
 * Recipe operations that each run one RecipesDBRepository query, map its rows through
 * RecipesDBRepositoryHelper, and close the cursor in a finally block, so it is released even when
 * mapping throws. Full details combine two queries keyed by the SimpleRecipe's id: one fetches the
 * food-history row and one fetches the ingredient list. A null argument gives a null result. An
 * empty query result gives an empty list from the list methods.
 */
package com.eh.shared.appmanager.recipes;

import android.database.Cursor;

import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.recipes.model.MealtimeInfo;
import com.eh.shared.appmanager.recipes.model.Recipe;
import com.eh.shared.appmanager.recipes.model.RecipeFoodHistory;
import com.eh.shared.appmanager.recipes.model.RecipeIngredient;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;

import java.util.ArrayList;
import java.util.List;

public class RecipesFacade {
	private static final Logger LOG = Logger.getLogger(RecipesFacade.class);
	/**
	 * Created once per facade and shares the adapter passed to the constructor.
	 */
	private RecipesDBRepository recipesRepo;

	/** Constructor */
	public RecipesFacade(BaseDBAdapter db) {
		recipesRepo = new RecipesDBRepository(db);
	}

	/** Get full details of this recipe. */
	public Recipe getFullRecipeDetails(SimpleRecipe simpleRecipe) {
		LOG.d("getFullRecipeDetails(): simpleRecipe - " + simpleRecipe);
		Recipe recipe = null;
		// A null input is logged and null is returned. Otherwise a Recipe is always built, even
		// when the later lookups find nothing.
		if(simpleRecipe == null){
			LOG.w("getFullRecipeDetails(): simpleRecipe is NULL");
		} else {
			recipe = new Recipe();
			// Two separate queries run here. The food history is null when no recipe row has this
			// id, and the ingredient list is empty when there are no joined rows.
			RecipeFoodHistory recipeFoodHistory = getRecipeFoodHistoryFromId(simpleRecipe.getRecipeId());
			List<RecipeIngredient> recipeIngredients = getRecipeIngredientsFromId(simpleRecipe.getRecipeId());
			recipe.setRecipeId(simpleRecipe.getRecipeId());
			recipe.setRecipeName(simpleRecipe.getRecipeName());
			// Name and meal type come from the SimpleRecipe, not from the freshly loaded detail
			// row.
			recipe.setMealtype(simpleRecipe.getMealtype());
			recipe.setRecipeFoodHistory(recipeFoodHistory);
			recipe.addRecipeIngredients(recipeIngredients);
		}
		return recipe;
	}

	/** Search using this term. */
	public List<SimpleRecipe> searchForRecipes(String term) {
		LOG.d("searchForRecipes(): term - " + term);
		List<SimpleRecipe> recipes = null;
		// A null term returns null rather than an empty list, so callers must handle both.
		if(term == null){
			//do nothing
		} else {
			Cursor c = null;
			try {
				c = recipesRepo.searchForRecipes(term);
				// The list is created only after the query succeeds. If the query throws, c stays
				// null, closeCursor skips it, and the exception propagates.
				recipes = new ArrayList<SimpleRecipe>();

				// A fresh cursor sits before the first row, so moveToNext visits every row in
				// query order.
				while (c.moveToNext()) {
					SimpleRecipe recipe = RecipesDBRepositoryHelper.getSimpleRecipeFromCursor(c);
					recipes.add(recipe);
				}
			} finally {
				closeCursor(c);
			}
		}

		return recipes;
	}

	/** Get recipes for this mealtime . */
	public List<SimpleRecipe> getRecipesForMealtime(String mealtimeType) {
		LOG.d("getRecipesForMealtime(): mealtime - " + mealtimeType);
		List<SimpleRecipe> recipes = null;
		// As with search, a null mealtime returns null.
		if(mealtimeType == null){
			//do nothing
		} else {
			Cursor c = null;
			try {
				c = recipesRepo.getRecipesForMealtime(mealtimeType);
				recipes = new ArrayList<SimpleRecipe>();

				while (c.moveToNext()) {
					SimpleRecipe recipe = RecipesDBRepositoryHelper.getSimpleRecipeFromCursor(c);
					recipes.add(recipe);
				}
			} finally {
				closeCursor(c);
			}
		}

		return recipes;
	}

	/** Get the recipe count for each mealtime. */
	public List<MealtimeInfo> getMealtimesInfo() {
		LOG.d("getMealtimesInfo()");
		Cursor c = null;
		try {
			c = recipesRepo.getMealtimesInfo();
			// Null is returned only when no row exists; the aggregate query normally produces
			// exactly one row.
			if (!c.moveToFirst()) {
				return null;
			} else {
				return RecipesDBRepositoryHelper.getMealtimesInfoFromCursor(c);
			}
		} finally {
			// The finally block runs after the returned list is built, so the mapping reads the
			// cursor before it is closed.
			closeCursor(c);
		}
	}

	/** Get most popular recipes. */
	public List<SimpleRecipe> getPopularRecipes() {
		LOG.d("getPopularRecipes()");
		Cursor c = null;
		try {
			c = recipesRepo.getPopularRecipes();
			// Unlike search, this never returns null, only a possibly empty list.
			List<SimpleRecipe> recipes = new ArrayList<SimpleRecipe>();
			while (c.moveToNext()) {
				SimpleRecipe recipe = RecipesDBRepositoryHelper.getSimpleRecipeFromCursor(c);
				recipes.add(recipe);
			}
			return recipes;
		} finally {
			closeCursor(c);
		}
	}

	// ########################### Private ############################## //

	/** Return RecipeFoodHistory for this recipe */
	private RecipeFoodHistory getRecipeFoodHistoryFromId(int recipeId) {
		LOG.d("getRecipeFoodHistoryFromId() recipeId - " + recipeId);
		Cursor c = null;
		try {
			c = recipesRepo.getRecipeFoodHistoryFromId(recipeId);
			RecipeFoodHistory recipeFoodHistory = null;
			// If several rows share the id, only the first is mapped.
			if (c.moveToFirst()) {
				recipeFoodHistory = RecipesDBRepositoryHelper.getRecipeFoodHistoryFromCursor(c);
			}
			return recipeFoodHistory;
		} finally {
			closeCursor(c);
		}
	}

	/** Return ingredients for this recipe */
	private List<RecipeIngredient> getRecipeIngredientsFromId(int recipeId){
		LOG.d("getRecipeIngredientsFromId() recipeId - " + recipeId);
		Cursor c = null;
		try {
			c = recipesRepo.getRecipeIngredientsFromId(recipeId);
			List<RecipeIngredient> recipeIngredients = new ArrayList<RecipeIngredient>();
			while (c.moveToNext()) {
				RecipeIngredient rcipeIngredient = RecipesDBRepositoryHelper.getRecipeIngredientFromCursor(c);
				recipeIngredients.add(rcipeIngredient);
			}
			return recipeIngredients;
		} finally {
			closeCursor(c);
		}
	}

	// ########################### Common ############################## //

	/**
	 *  Utility to safely check for null and close Cursor.
	 */
	private static void closeCursor(Cursor cursor) {
		// The cursor is null when the repository call threw before assignment.
		if (null != cursor) {
			cursor.close();
		}
	}
}

/*
 * Builds SQLite queries over mFoodHistory and its related recipe tables, and returns each result
 * as a raw Cursor from the injected BaseDBAdapter. Every query keeps only recipe content
 * (mContentType = 1). Search scores rows by how closely FoodName matches the term. The list
 * queries put IsFree rows first when UserManager.isSubscribed() is false. The list queries alias
 * their columns to RecipeId, FoodName, MealType, Calories and IsFree, which
 * RecipesDBRepositoryHelper reads by name. Cursors are returned open, and RecipesFacade closes
 * them.
 */
package com.eh.shared.appmanager.recipes;

import android.database.Cursor;
import android.text.TextUtils;

import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.shared.appmanager.user.UserManager;

public class RecipesDBRepository {

	/**
	 * getMealtimesInfo uses each entry, in index order, as a column alias, and the helper reads
	 * the columns back by these exact names. Reordering or renaming an entry therefore changes
	 * both. They are capitalised while the LIKE patterns are lowercase, and matching still works
	 * because SQLite LIKE ignores ASCII case by default.
	 */
	public static final String[] MEAL_TYPES = {
		"Breakfast",
		"Lunch",
		"Snack",
		"Dinner",
		"Dessert"
	};

	/**
	 * Adapter that runs every query in this class through rawQuery.
	 */
	protected BaseDBAdapter db;

	public RecipesDBRepository(BaseDBAdapter db) {
		this.db = db;
	}

	/**
	 * Returns rows whose FoodName contains every space-separated word of the term, ranked by the
	 * CASE score. For the term "apple pie": "Apple Pie" or "Pie Apple" scores 9, "Apple Pies"
	 * scores 8, "Apple Pie, baked" scores 6, "Apple Pie Crumble" scores 3, "Dutch Apple Pie"
	 * scores 1, and any other name containing both words gets the ELSE value of 2.
	 */
	public Cursor searchForRecipes(String term) {

		// Escape quotes so the term stays inside the SQL literals below
		term = term.replace("'", "''");

		// Patterns with no % must match the whole name, only ignoring case. The trailing ",%",
		// "s,%" and "es,%" forms catch names that continue after a comma.
		String termLike = term.trim();
		final String termLikeS = term + "s";
		final String termLikeEs = term + "es";
		final String termLikeThenComma = term + ",%";
		String termLikeSThenComma = term + "s,%";
		String termLikeEsThenComma = term + "es,%";
		String termLikeThenStuff = term + "%";
		String termThenLike = "%" + term;

		// Splits on single spaces only. Two spaces in a row produce an empty word, which becomes
		// '%%' and matches any name.
		String[] termWords = term.split(" ");
		String flippedLike = "";
		String flippedLikeCS = "";
		String flippedLikeTS = "";
		String fullTermContains = "";
		// Each word becomes its own LIKE '%word%' test, joined with AND, so the words may appear
		// anywhere in the name and in any order.
		for (String word : termWords) {
			word = " '%" + word + "%' ";
			if (TextUtils.isEmpty(fullTermContains))
				fullTermContains = " FoodName LIKE " + word;
			else
				fullTermContains = fullTermContains + " AND FoodName LIKE " + word;
		}
		// Only a two-word term adds both word orders as alternatives to the exact (9), prefix (3)
		// and suffix (1) branches. With any other word count these strings stay empty, so those
		// CASE branches test just the plain pattern.
		if (termWords.length == 2) {
			flippedLike = " OR FoodName = '" + termWords[1] + " " + termWords[0] + "'"
					+ " OR FoodName = '" + termWords[0] + " " + termWords[1] + "'";
			flippedLikeCS = " OR FoodName LIKE '" + termWords[1] + " " + termWords[0] + "%'"
					+ " OR FoodName LIKE '" + termWords[0] + " " + termWords[1] + "%'";
			flippedLikeTS = " OR FoodName LIKE '%" + termWords[1] + "%" + termWords[0] + "'"
					+ " OR FoodName LIKE '%" + termWords[0] + "%" + termWords[1] + "'";
		}

		// WHERE keeps active recipes that have a non-empty MealType. ORDER BY sorts by score, then
		// (for non-subscribers) free first, then by name ignoring case. LIMIT caps the result at
		// 5000 rows.
		String qry = ""
				+ " SELECT FoodName, "
				+ " sFoodHistoryId as RecipeId, "
				+ " mFoodHistory.MealType, "
				+ " mFoodHistory.Calories, "
				+ " mFoodHistory.IsFree, "
				+ " CASE "
				+ " WHEN (FoodName LIKE '" + termLike + "' " + flippedLike + " ) THEN 9 "
				+ " WHEN FoodName LIKE '" + termLikeS + "' THEN 8 "
				+ " WHEN FoodName LIKE '" + termLikeEs + "' THEN 8 "
				+ " WHEN FoodName LIKE '" +termLikeThenComma + "' THEN 6 "
				+ " WHEN FoodName LIKE '" + termLikeSThenComma + "' THEN 5 "
				+ " WHEN FoodName LIKE '" + termLikeEsThenComma + "' THEN 5 "
				+ " WHEN (FoodName LIKE '" + termLikeThenStuff + "' " + flippedLikeCS + " ) THEN 3 "
				+ " WHEN (FoodName LIKE '" + termThenLike + "' " + flippedLikeTS + " ) THEN 1 "
				+ " ELSE 2 END as Score "
				+ " FROM "
				+ " mFoodHistory "
				+ " WHERE "
				+ "(" + fullTermContains + ") "
				+ " AND IsActive=1 "
				+ " AND mContentType=1 "
				+ " AND MealType IS NOT NULL "
				+ " AND MealType != '' "
				+ " ORDER BY "
				+ "Score DESC, "
				+ (UserManager.isSubscribed() ? "" : " IsFree DESC, ")
				+ "FoodName COLLATE NOCASE ASC "
				+ "LIMIT 5000 ";

		// Selection args are null because all values are already written into the SQL text.
		return db.rawQuery(qry, null);
	}

	/**
	 * Retrieving recipes for this mealtimeType.
	 */
	public Cursor getRecipesForMealtime(String mealtimeType) {
		// Escape quotes so the value stays inside the SQL literal below
		if (mealtimeType != null) {
			mealtimeType = mealtimeType.replace("'", "''");
		}
		// The subquery keeps one mFoodHistoryId per FoodName, the largest one. The join then
		// fetches that row's columns, so a name stored several times appears once. MealType only
		// has to contain the value, so a MealType naming several meals matches each of them.
		String qry = ""
			+ " select FoodName, sFoodHistoryId as RecipeId, mFoodHistory.MealType, mFoodHistory.Calories, mFoodHistory.IsFree "
			+ " from ( "
			+ "	 SELECT max(mFoodHistoryId) as mFoodHistoryId "
			+ "	 FROM  mFoodHistory  "
			+ "	 WHERE MealType LIKE '%" + mealtimeType + "%' AND mContentType = 1 AND IsActive=1 "
			+ "	 GROUP BY FoodName "
			+ " ) nodups  "
			+ " inner join mFoodHistory on mFoodHistory.mFoodHistoryId = nodups.mFoodHistoryId "
			+ " ORDER BY "
			+ (UserManager.isSubscribed() ? "" : " IsFree DESC, ")
			+ " FoodName COLLATE NOCASE ASC;";

		return db.rawQuery(qry, null);
	}

	/**
	 * Retrieving most popular recipes.
	 */
	public Cursor getPopularRecipes() {
		// Joins PopularRecipes.RecipeId to mFoodHistory.sFoodHistoryId. Within the free-first
		// grouping for non-subscribers, rows are ordered by HitCount, highest first.
		String qry = ""
				+ " SELECT "
				+ " mFoodHistory.FoodName, "
				+ " PopularRecipes.RecipeId, "
				+ " mFoodHistory.MealType, "
				+ " mFoodHistory.Calories, "
				+ " mFoodHistory.IsFree "
				+ " FROM "
				+ " PopularRecipes, "
				+ " mFoodHistory "
				+ " WHERE "
				+ " PopularRecipes.RecipeId = mFoodHistory.sFoodHistoryId "
				+ " AND mFoodHistory.IsActive=1 "
				+ " AND MealType IS NOT NULL "
				+ " AND MealType != '' "
				+ " AND mContentType = 1 "
				+ " ORDER BY "
				+ (UserManager.isSubscribed() ? "" : " mFoodHistory.IsFree DESC, ")
				+ " PopularRecipes.HitCount DESC ";
		return db.rawQuery(qry, null);
	}

	public Cursor getMealtimesInfo() {
		// Returns a single row of five counts. A recipe adds 1 to every meal type its MealType
		// contains. A NULL MealType makes each WHEN false, so it falls to ELSE 0. With no GROUP
		// BY, the aggregate yields one row even when no recipe matches.
		String qry = " SELECT "
				+ " SUM(CASE WHEN MealType LIKE \"%" + "breakfast" + "%\" THEN 1 ELSE 0 END) " + MEAL_TYPES[0] + ", "
				+ " SUM(CASE WHEN MealType LIKE \"%" + "lunch" + "%\" THEN 1 ELSE 0 END) " + MEAL_TYPES[1] + ", "
				+ " SUM(CASE WHEN MealType LIKE \"%" + "snack" + "%\" THEN 1 ELSE 0 END) " + MEAL_TYPES[2] + ", "
				+ " SUM(CASE WHEN MealType LIKE \"%" + "dinner" + "%\" THEN 1 ELSE 0 END) " + MEAL_TYPES[3] + ", "
				+ " SUM(CASE WHEN MealType LIKE \"%" + "dessert" + "%\" THEN 1 ELSE 0 END) " + MEAL_TYPES[4]
				+ " FROM mFoodHistory "
				+ " WHERE "
				+ " mContentType = 1 and IsActive=1 ";
		return db.rawQuery(qry, null);
	}

	/**
	 * Return RecipeFoodHistory for this recipe
	 */
	public Cursor getRecipeFoodHistoryFromId(int recipeId) {
		// Selects every column that getRecipeFoodHistoryFromCursor reads, keyed on sFoodHistoryId
		// with a bound parameter. There is no IsActive filter, and more than one row can match, in
		// which case the facade uses only the first.
		String qry = ""
				+ " SELECT "
				+ " mFoodHistoryId, "
				+ " sFoodHistoryId, "
				+ " FoodName, "
				+ " ServingSize, "
				+ " ServingUnit, "
				+ " Calories, "
				+ " TotalFat, "
				+ " SaturatedFat, "
				+ " Cholesterol, "
				+ " Sodium, "
				+ " Carbs, "
				+ " Protein, "
				+ " Sugar, "
				+ " Fiber, "
				+ " IsActive, "
				+ " IsUserFood, "
				+ " IsGeneric, "
				+ " IsRestaurant, "
				+ " IsStore, "
				+ " mSyncStatusId, "
				+ " Source, "
				+ " mContentType, "
				+ " RecipeInstructions, "
				+ " RecipeContentNotes, "
				+ " TimeCook, "
				+ " TimePrep, "
				+ " TimeTotal, "
				+ " NumberOfServings, "
				+ " IsFree, "
				+ " MealType, "
				+ " Allergens, "
				+ " Condition, "
				+ " CourseDish, "
				+ " Cuisine, "
				+ " MealOther, "
				+ " Occasion, "
				+ " PrepMethod, "
				+ " Season, "
				+ " SkillLevel, "
				+ " SpecialDiet, "
				+ " MealPlan "
				+ " FROM "
				+ " mFoodHistory "
				+ " WHERE "
				+ " sFoodHistoryId = ? "
				+ " AND mContentType = 1";
		// The int id is bound as its decimal string.
		return db.rawQuery(qry, new String[]{ Integer.toString(recipeId) });
	}

	/**
	 * Return ingredients for this recipe
	 * Should be sorted by the SortOrder field.
	 */
	public Cursor getRecipeIngredientsFromId(int recipeId) {
		// Inner joins link the recipe to RecipeIngredient, and each RecipeIngredient to Ingredient
		// through IngredientId = sIngredientId. A link with no matching Ingredient row drops out
		// of the result. Only ig.IsActive is selected, so the IsActive column describes the
		// ingredient.
		String qry = ""
				+ " SELECT "
				+ " ri.RecipeIngredientId, "
				+ " ri.RecipeId, "
				+ " ri.IngredientId, "
				+ " ri.ServingNote, "
				+ " ri.ServingSize, "
				+ " ri.Unit, "
				+ " ri.SortOrder, "
				+ " ig.mIngredientId, "
				+ " ig.sIngredientId, "
				+ " ig.IngredientName, "
				+ " ig.IngredientNote, "
				+ " ig.DateCreated, "
				+ " ig.DateModified, "
				+ " ig.IsActive "
				+ " FROM "
				+ " mFoodHistory f "
				+ " JOIN RecipeIngredient ri ON f.sFoodHistoryId = ri.RecipeId "
				+ " JOIN Ingredient ig ON ri.IngredientId = ig.sIngredientId "
				+ " WHERE  "
				+ " f.sFoodHistoryId = ? "
				+ " AND mContentType = 1  "
				+ " ORDER BY "
				+ " ri.SortOrder ";
		// Rows come back ordered by SortOrder, which is the order the facade lists them in.
		return db.rawQuery(qry, new String[]{ Integer.toString(recipeId) });
	}
}

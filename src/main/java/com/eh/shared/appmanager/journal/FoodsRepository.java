/*
 * Reads and writes the food side of the journal database: meal types, food history rows, custom
 * foods tied to a user, and food journal entries, all through the db adapter inherited from
 * JournalDBRepository. The read methods hand back open cursors that the caller owns and must
 * close, and the by-id lookups accept a local (m) or server (s) id. The add methods first run an
 * exists query and then either insert or delegate to their update counterpart. When a write spans
 * mFoodHistory and mCustomFood, both statements run in one transaction that is committed at the
 * end and rolled back on exception. Most write methods catch exceptions, log them and return 0 or
 * -1 rather than throwing.
 */
package com.eh.shared.appmanager.journal;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.journal.model.CustomFood;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.JournalSyncDTOAction;

import java.util.Date;

/**
 * Keeps no state of its own besides the logger; every statement runs on the db adapter and
 * DATE_TIME_FORMATTER it inherits.
 */
public class FoodsRepository extends JournalDBRepository {

	private static final Logger LOG = Logger.getLogger(FoodsRepository.class);

	/**
	 * The adapter is handed to the superclass, which exposes it as the db field used by every
	 * method here.
	 */
	public FoodsRepository(BaseDBAdapter db) {
		super(db);
	}

	/**
	 * Get all records from the mMealType table
	 * @return Cursor with mMealTypeId, sMealTypeId, MealType, SortOrder, DateCreated, IsDefault
	 */
	public Cursor getAllMealTypes() {
		LOG.d("getAllMealTypes()");
		// There is no filter and no ORDER BY, so rows come back in whatever order SQLite produces
		// them.
		String sql = "SELECT mMealTypeId, sMealTypeId, MealType, SortOrder, DateCreated, IsDefault "
				+ " FROM mMealType ";

		return db.rawQuery(sql, null);
	}

	/**
	 * Get the MealType from mMealTypeId or sMealTypeId
     * @param mMealTypeIdOrZero
     * @param sMealTypeIdIdOrZero
     *
	 * @return Cursor with mMealTypeId, sMealTypeId, MealType, SortOrder, DateCreated, IsDefault, or null if both ids are not positive
	 */
	public Cursor getMealTypeFromId (int mMealTypeIdOrZero, int sMealTypeIdIdOrZero){
		Cursor mealTypes = null;
		// When both ids are zero or negative, the query is skipped and null is returned, so
		// callers must null-check. When both are positive the server id wins: (3, 7) builds WHERE
		// sMealTypeId = 7 and ignores the local id 3.
		if(mMealTypeIdOrZero > 0 || sMealTypeIdIdOrZero >0){
			String whereQuery = "";
			if (sMealTypeIdIdOrZero > 0){
				whereQuery = " WHERE sMealTypeId = " + sMealTypeIdIdOrZero;
			}else if(mMealTypeIdOrZero > 0){
				whereQuery = " WHERE mMealTypeId = " + mMealTypeIdOrZero;
			}
			// LIMIT 1 keeps at most one row even if several share the id. The ids are ints, so
			// they are spliced straight into the text.
			String sql = " SELECT mMealTypeId, " 
					+ "sMealTypeId, " 
					+ "MealType, " 
					+ "SortOrder, " 
					+ "DateCreated, " 
					+ "IsDefault" 
					+ " FROM mMealType " 
					+ whereQuery 
					+ " LIMIT 1 ";
			
			mealTypes = db.rawQuery(sql, null);
		}
		return mealTypes;
	}

	/**
	 * Get the active user food by its food name
	 * 
	 * @param mUserId
	 * @param foodName
	 * 
	 * @return Cursor
	 */
	public Cursor getFoodByName(int mUserId, String foodName) {
		LOG.d("getFoodByName(): mUserId - %d, food - %s", mUserId, foodName);
		
		// Only active, user-created foods are searched. The name is bound as a parameter, so
		// quotes in it need no escaping. The = comparison needs the whole stored name to match,
		// unlike the LIKE patterns used by getFoodMatchedUserQuery.
		String sql = " SELECT "
				+ " foodHistory.mFoodHistoryId, " 
				+ " foodHistory.sFoodHistoryId,  " 
				+ " foodHistory.FoodName,  " 
				+ " foodHistory.ServingSize, " 
				+ " foodHistory.ServingUnit, " 
				+ " foodHistory.Calories,  "
				+ " foodHistory.TotalFat, " 
				+ " foodHistory.SaturatedFat,  "
				+ " foodHistory.Cholesterol, " 
				+ " foodHistory.Sodium, " 
				+ " foodHistory.Carbs,  "
				+ " foodHistory.Protein, " 
				+ " foodHistory.Sugar, " 
				+ " foodHistory.Fiber, " 
				+ " foodHistory.IsActive, " 
				+ " foodHistory.IsUserFood,  " 
				+ " foodHistory.IsGeneric, " 
				+ " foodHistory.IsRestaurant, "
				+ " foodHistory.IsStore, " 
				+ " foodHistory.mSyncStatusId, " 
				+ " foodHistory.Source, " 
				+ " foodHistory.mContentType" 
				+ " FROM " 
				+ " mFoodHistory foodHistory " 
				+ " WHERE " 
				+ " foodHistory.IsUserFood = 1 AND "
				+ "foodHistory.IsActive = 1 AND "
				+ "foodHistory.FoodName = ? "
				+ " LIMIT 1 ";
		
		return db.rawQuery(sql, new String[] { foodName });
	}

	/**
	 * Get the frequently added food for the specified user
	 * 
	 * @param mUserId
	 *
	 * @return Cursor
	 */
	public Cursor getFrequentlyAddedFood(int mUserId) {

		// Each active journal entry of the user joins to its food row. Grouping by every food
		// column collapses those joins into one row per food, so count(*) is the number of entries
		// that used that food. Ordering by it descending puts the most logged foods first, capped
		// at 1000: a food logged 5 times ranks above one logged twice.
		String sql = " SELECT " 
				+ " foodHistory.mFoodHistoryId, "
				+ " foodHistory.sFoodHistoryId, "
				+ " foodHistory.FoodName, " 
				+ " foodHistory.ServingSize, "
				+ " foodHistory.ServingUnit, " 
				+ " foodHistory.Calories, " 
				+ " foodHistory.TotalFat, "
				+ " foodHistory.SaturatedFat, " 
				+ " foodHistory.Cholesterol, "
				+ " foodHistory.Sodium, " 
				+ " foodHistory.Carbs, " 
				+ " foodHistory.Protein, "
				+ " foodHistory.Sugar, " 
				+ " foodHistory.Fiber, " 
				+ " foodHistory.IsActive, "
				+ " foodHistory.IsUserFood, " 
				+ " foodHistory.IsGeneric, " 
				+ " foodHistory.IsRestaurant, "
				+ " foodHistory.IsStore, "
				+ " foodHistory.mSyncStatusId, "
				+ " foodHistory.Source, "
				+ " foodHistory.mContentType "
				+ " FROM " 
				+ " mFoodHistory foodHistory "
				+ " JOIN mJournalEntry journalEntry "
				+ " ON journalEntry.mFoodHistoryId" 
				+ " = foodHistory.mFoodHistoryId "
				+ " JOIN mJournal journal "
				+ " ON journal.mJournalId" 
				+ " = journalEntry.mJournalId "
				+ " LEFT JOIN mCustomFood customFood "
				+ " ON foodHistory.IsUserFood = 1 "
				+ " AND foodHistory.mFoodHistoryId" 
				+ " = customFood.mFoodHistoryId "
				+ " AND customFood.mUserId = ? "
				+ " WHERE " 
				+ " journal.mUserId = ? "
				+ " AND journalEntry.IsActive" 
				+ " = 1 "
				+ " AND journalEntry.IsActive" 
				+ " = 1 "
				+ " GROUP BY" 
				+ " foodHistory.mFoodHistoryId, "
				+ " foodHistory.sFoodHistoryId, " 
				+ " foodHistory.FoodName, " 
				+ " foodHistory.ServingSize, " 
				+ " foodHistory.ServingUnit, "
				+ " foodHistory.Calories, " 
				+ " foodHistory.TotalFat, " 
				+ " foodHistory.SaturatedFat, " 
				+ " foodHistory.Cholesterol, " 
				+ " foodHistory.Sodium, "
				+ " foodHistory.Carbs, " 
				+ " foodHistory.Protein, " 
				+ " foodHistory.Sugar, "
				+ " foodHistory.Fiber, " 
				+ " foodHistory.IsActive, " 
				+ " foodHistory.IsUserFood, "
				+ " foodHistory.IsGeneric, " 
				+ " foodHistory.IsRestaurant, "
				+ " foodHistory.IsStore, " 
				+ " foodHistory.mSyncStatusId, " 
				+ " foodHistory.Source, " 
				+ " foodHistory.mContentType "
				+ " ORDER BY "
				+ " count(*) DESC "
				+ " LIMIT 1000 ";

		// One id fills both placeholders in textual order. The first ? is customFood.mUserId in
		// the LEFT JOIN and the second is journal.mUserId in the WHERE.
		String userIdStr = Integer.toString(mUserId);
		return db.rawQuery(sql, new String[] { userIdStr, userIdStr });
	}

	/**
	 * Get the recently added food for the specified user
	 * 
	 * @param mUserId
	 *            
	 * @return Cursor
	 */
	public Cursor getRecentlyAddedFood(int mUserId) {
		// JournalDate, meal type id and meal type name are grouped too. A food logged at breakfast
		// and at dinner on one date therefore yields two rows, while the same food logged twice at
		// one meal on one date yields one. Rows are sorted newest date first, then by descending
		// meal type id within a date, capped at 1000.
		String sql = "SELECT "
				+ " foodHistory.mFoodHistoryId, "
				+ " foodHistory.sFoodHistoryId, "
				+ " foodHistory.FoodName,  " 
				+ " foodHistory.ServingSize, "
				+ " foodHistory.ServingUnit, "
				+ " foodHistory.Calories, " 
				+ " foodHistory.TotalFat, "
				+ " foodHistory.SaturatedFat, "
				+ " foodHistory.Cholesterol, "
				+ " foodHistory.Sodium, "
				+ " foodHistory.Carbs, "
				+ " foodHistory.Protein, " 
				+ " foodHistory.Sugar, " 
				+ " foodHistory.Fiber, "
				+ " foodHistory.IsActive, " 
				+ " foodHistory.IsUserFood, "
				+ " foodHistory.IsGeneric, " 
				+ " foodHistory.IsRestaurant, "
				+ " foodHistory.IsStore, " 
				+ " foodHistory.mSyncStatusId, " 
				+ " foodHistory.Source, "
				+ " foodHistory.mContentType, "
				
				+ " journal.JournalDate, "
				+ " journalEntry.mMealTypeId, "
				+ " mealType.MealType, "
				+ " journalEntry.Calories AS journalEntryCalories"
				+ " FROM mFoodHistory foodHistory "
				+ " JOIN mJournalEntry journalEntry "
				+ " on journalEntry.mFoodHistoryId = foodHistory.mFoodHistoryId "
				+ " JOIN mJournal journal "
				+ " on journal.mJournalId = journalEntry.mJournalId "
				+ " JOIN mMealType mealType "
				+ " on journalEntry.mMealTypeId = mealType.mMealTypeId "
				+ " LEFT JOIN mCustomFood customFood "
				+ " on foodHistory.IsUserFood = 1"
				+ " AND foodHistory.mFoodHistoryId = customFood.mFoodHistoryId "
				+ " AND customFood.mUserId = ? "
				+ " WHERE journal.mUserId = ? "
				+ " AND journalEntry.IsActive = 1"
				+ " GROUP BY " 
				+ " foodHistory.mFoodHistoryId, "
				+ " foodHistory.sFoodHistoryId, "
				+ " foodHistory.FoodName, " 
				+ " foodHistory.ServingSize, "
				+ " foodHistory.ServingUnit, " 
				+ " foodHistory.Calories, " 
				+ " foodHistory.TotalFat, "
				+ " foodHistory.SaturatedFat, " 
				+ " foodHistory.Cholesterol, "
				+ " foodHistory.Sodium, " 
				+ " foodHistory.Carbs, " 
				+ " foodHistory.Protein, " 
				+ " foodHistory.Sugar, "
				+ " foodHistory.Fiber, " 
				+ " foodHistory.IsActive, " 
				+ " foodHistory.IsUserFood, "
				+ " foodHistory.IsGeneric, "
				+ " foodHistory.IsRestaurant, "
				+ " foodHistory.IsStore, "
				+ " foodHistory.mSyncStatusId, " 
				+ " foodHistory.Source, "
				+ " foodHistory.mContentType, " 
				+ " journal.JournalDate, "
				+ " journalEntry.mMealTypeId, "
				+ " mealType.MealType "
				+ " ORDER BY "
				+ " journal.JournalDate DESC, "
				+ " journalEntry.mMealTypeId DESC "
				+ " LIMIT 1000 ";

		// Bound as in getFrequentlyAddedFood: the first ? is the custom-food join and the second
		// is the journal owner.
		String userIdStr = Integer.toString(mUserId);
		return db.rawQuery(sql, new String[] { userIdStr, userIdStr });
	}

	/**
	 * Search the active foods matching all words of the query, ranked by how closely the name matches
	 *
	 * @param queryString
	 * @param mUserId
	 *
	 * @return Cursor with the food columns and a Score column
	 */
	public Cursor getFoodMatchedUserQuery(String queryString, int mUserId) {
		LOG.d("getFoodMatchedUserQuery(): start");

		// The query is built as text, so single quotes are escaped for the SQL literals
		queryString = queryString.replace("'", "''");

		// Only this exact pattern is trimmed; the plural, comma, starts-with and ends-with
		// patterns keep any surrounding spaces. Each pattern feeds one branch of the Score CASE
		// below.
		final String EXACT_MATCH = queryString.trim();
		final String STARTS_WITH_PLURAL_S = queryString + "s";
		final String STARTS_WITH_PLURAL_ES = queryString + "es";
		final String CONTAINS_FIRST = queryString + ",%";
		final String CONTAINS_SINGULAR_FIRST = queryString + "s,%";
		final String CONTAINS_PLURAL_ES_FIRST = queryString + "es,%";
		final String STARTS_WITH = queryString + "%";
		final String ENDS_WITH = "%" + queryString;

		// Splitting on single spaces gives one LIKE '%word%' clause per word, ANDed together, so
		// "green apple" only returns names containing both words in any order. The words come from
		// the already escaped query, so quotes stay doubled in every clause.
		String[] words = queryString.split(" ");
		String likeQuery = "";
		String extraCheckFirstQuery = "";
		String extraCheckStartsWithQuery = "";
		String extraCheckEndsWithQuery = "";

		for (String word : words) {
			word = " '%" + word + "%' ";
			if (TextUtils.isEmpty(likeQuery)) {
				likeQuery = " FoodName LIKE " + word;
			} else {
				likeQuery += " AND FoodName LIKE " + word;
			}
		}
		// two words also match in swapped order
		if(words.length == 2){
			// For "green apple" the exact branch also accepts "apple green". The starts-with
			// branch accepts names beginning with either order. The ends-with branch accepts names
			// matching '%apple%green' or '%green%apple'.
			extraCheckFirstQuery = " OR FoodName = '" + words[1] + " " + words[0] + "'" + " OR FoodName = '" + words[0] + " " + words[1] + "'";
			extraCheckStartsWithQuery = " OR FoodName LIKE '" + words[1] + " " + words[0] + "%'" + " OR FoodName LIKE '" + words[0] + " " + words[1] + "%'";
			extraCheckEndsWithQuery = " OR FoodName LIKE '%" + words[1] + "%" +  words[0] + "'" +  " OR FoodName LIKE '%" + words[0] + "%" +  words[1] + "'";
		}

		// The CASE takes the first WHEN that matches, so branch order sets the rank. Tracing
		// "apple": "apple" scores 9, "apples" 8, "apple, raw" 6, "apples, raw" 5, "apple pie" 3
		// and "green apple" 1. "pineapple juice" passes the WHERE but fits no WHEN, so it gets
		// ELSE 2 and ranks above ends-with matches. "apples" also fits the starts-with pattern but
		// stops at 8. Ties fall back to user foods, generic foods, higher content type, store
		// foods, then name ignoring case, keeping at most 100 rows.
		String sql = "SELECT foodHistory.mFoodHistoryId, "
				+ " foodHistory.sFoodHistoryId, "
				+ " foodHistory.FoodName, " 
				+ " foodHistory.ServingSize, "
				+ " foodHistory.ServingUnit, "
				+ " foodHistory.Calories, "
				+ " foodHistory.TotalFat, "
				+ " foodHistory.SaturatedFat, " 
				+ " foodHistory.Cholesterol, " 
				+ " foodHistory.Sodium, " 
				+ " foodHistory.Carbs, "
				+ " foodHistory.Protein, " 
				+ " foodHistory.Sugar, "
				+ " foodHistory.Fiber, " 
				+ " foodHistory.IsActive, " 
				+ " foodHistory.IsUserFood, "
				+ " foodHistory.IsGeneric, "
				+ " foodHistory.IsRestaurant, "
				+ " foodHistory.IsStore, " 
				+ " foodHistory.mSyncStatusId, "
				+ " foodHistory.Source, " 
				+ " foodHistory.mContentType, "
				
				+ " CASE "
					+ " WHEN (FoodName LIKE '" + EXACT_MATCH + "' " + extraCheckFirstQuery + " ) THEN 9 "
	                + " WHEN FoodName LIKE '" + STARTS_WITH_PLURAL_S + "' THEN 8 "
	                + " WHEN FoodName LIKE '" + STARTS_WITH_PLURAL_ES + "' THEN 8 "
	                + " WHEN FoodName LIKE '" + CONTAINS_FIRST +  "' THEN 6 "
	                + " WHEN FoodName LIKE '" + CONTAINS_SINGULAR_FIRST +  "' THEN 5 "
	                + " WHEN FoodName LIKE '" + CONTAINS_PLURAL_ES_FIRST +  "' THEN 5 "
	                + " WHEN (FoodName LIKE '" + STARTS_WITH + "' " + extraCheckStartsWithQuery +  " ) THEN 3 "
	                + " WHEN (FoodName LIKE '" + ENDS_WITH + "' " + extraCheckEndsWithQuery +  " ) THEN 1 "
	                + " ELSE 2 END as Score "
				+ " FROM "
				+ " mFoodHistory foodHistory "
				+ " LEFT JOIN mCustomFood customFood " 
				+ " on foodHistory.IsUserFood = 1 "
				+ " AND foodHistory.mFoodHistoryId = customFood.mFoodHistoryId "
				+ " AND customFood.mUserId = "  + mUserId
				+ " WHERE ("
				+ likeQuery + ") AND foodHistory."
				+ "IsActive=1 "
				+ "ORDER BY " 
				+ "Score DESC, "
				+ "foodHistory.IsUserFood DESC, "
				+ "foodHistory.IsGeneric DESC, "
				+ "foodHistory.mContentType DESC, "
				+ "foodHistory.IsStore DESC, "
				+ "FoodName COLLATE NOCASE ASC "
				+ "LIMIT 100 ";

		LOG.d("getFoodMatchedUserQuery(): query prepared");
		// The cursor carries the food columns plus Score, and the caller must close it.
		Cursor cursor = db.rawQuery(sql, null);
		LOG.d("getFoodMatchedUserQuery(): cursor obtained");
		return cursor;
	}

	/**
	 * Get the food by food id
	 *
	 * @param mFoodHistoryIdOrZero
	 * @param sFoodHistoryIdOrZero note: either the mFoodHistoryIdOrZero or sFoodHistoryIdOrZero must be greater than zero
	 *
	 * @return Cursor, or null if both ids are not positive
	 */
	public Cursor getFoodFromId(int mFoodHistoryIdOrZero, int sFoodHistoryIdOrZero) {
		Cursor food = null;
		// Same precedence as getMealTypeFromId: a positive server id is used even when a local id
		// is also given, and two non-positive ids return null. The content type filter admits only
		// plain foods and recipes, so a matching row of another type yields an empty cursor rather
		// than null.
		if (mFoodHistoryIdOrZero > 0 || sFoodHistoryIdOrZero > 0) {
			String whereQuery = "";
			if (sFoodHistoryIdOrZero > 0 ) {
				whereQuery = " AND foodHistory."
						+ "sFoodHistoryId = " + sFoodHistoryIdOrZero;
			} else if (mFoodHistoryIdOrZero > 0) {
				whereQuery = " AND foodHistory."
						+ "mFoodHistoryId = " + mFoodHistoryIdOrZero;
			}
			String sql = " SELECT " 
					+ " foodHistory.mFoodHistoryId, " 
					+ " foodHistory.sFoodHistoryId,  " 
					+ " foodHistory.FoodName,  " 
					+ " foodHistory.ServingSize, " 
					+ " foodHistory.ServingUnit, " 
					+ " foodHistory.Calories,  " 
					+ " foodHistory.TotalFat, " 
					+ " foodHistory.SaturatedFat,  "
					+ " foodHistory.Cholesterol, " 
					+ " foodHistory.Sodium, " 
					+ " foodHistory.Carbs,  "
					+ " foodHistory.Protein, " 
					+ " foodHistory.Sugar, " 
					+ " foodHistory.Fiber, " 
					+ " foodHistory.IsActive, " 
					+ " foodHistory.IsUserFood,  " 
					+ " foodHistory.IsGeneric, " 
					+ " foodHistory.IsRestaurant,  "
					+ " foodHistory.IsStore, " 
					+ " foodHistory.mSyncStatusId, " 
					+ " foodHistory.Source, " 
					+ " foodHistory.mContentType" 
					+ " FROM " 
					+ " mFoodHistory foodHistory " 
					+ " WHERE " 
					+ " ( foodHistory.mContentType = " 
						+ ContentType.ContentTypeFood.getValue() 
						+ " OR "
					+ " foodHistory.mContentType = " 
						+ ContentType.ContentTypeRecipe.getValue() 
						+ " ) " +  whereQuery 
					+ " LIMIT 1 ";
			
			food = db.rawQuery(sql, null);
		}
		return food;
	}

	/**
	 * Get the ContentValues from the Food history
	 * 
	 * @param food
	 *            {@link FoodHistory}
	 * 
	 * @return ContentValues
	 */
	public ContentValues createFoodHistoryContentValues(FoodHistory food) {
		// mFoodHistoryId is not put, so updateFoodHistory never rewrites a row's local id, and a
		// new row's id comes back from db.insert instead. The recipe columns read by
		// getUserCustomFood are not among these values, so an update through them leaves those
		// columns as stored.
		ContentValues mFoodHistoryValues = new ContentValues();

		mFoodHistoryValues.put("sFoodHistoryId",
				food.getSFoodId());
		mFoodHistoryValues.put("FoodName",
				food.getFoodName());
		mFoodHistoryValues.put("ServingSize",
				food.getServingSize());
		mFoodHistoryValues.put("ServingUnit",
				food.getServingUnit());
		mFoodHistoryValues.put("Calories",
				food.getCalories());
		mFoodHistoryValues.put("TotalFat",
				food.getTotalFat());
		mFoodHistoryValues.put("SaturatedFat",
				food.getSaturatedFat());
		mFoodHistoryValues.put("Cholesterol",
				food.getCholesterol());
		mFoodHistoryValues.put("Sodium",
				food.getSodium());
		mFoodHistoryValues.put("Carbs",
				food.getCarbs());
		mFoodHistoryValues.put("Protein",
				food.getProtein());
		mFoodHistoryValues.put("Sugar",
				food.getSugar());
		mFoodHistoryValues.put("Fiber",
				food.getFiber());
		mFoodHistoryValues.put("IsActive",
				food.isActive());
		mFoodHistoryValues.put("IsUserFood",
				food.isUserFood());
		mFoodHistoryValues.put("IsGeneric",
				food.isGeneric());
		mFoodHistoryValues.put("IsRestaurant",
				food.isRestaurant());
		mFoodHistoryValues.put("IsStore",
				food.isStore());
		mFoodHistoryValues.put("mSyncStatusId",
				food.getmSyncStatusId());
		mFoodHistoryValues.put("Source",
				food.getSource());
		mFoodHistoryValues.put("mContentType",
				food.getMContentType());
		
		return mFoodHistoryValues;
	}

	/**
	 * Check whether the foodHistory id(Server id) has any record in the database
	 * 
	 * @param sFoodHistoryId
	 * 
	 * @return boolean
	 */
	public boolean isFoodHistoryExists(int sFoodHistoryId) {
		// A server id of zero or below returns false without querying, so addFoodHistory always
		// inserts a food that has no server id yet. Only the row count is read, and the cursor is
		// closed before returning.
		boolean entryExists = false;
		if (sFoodHistoryId > 0) {
			String sql = " SELECT " 
					+ "sFoodHistoryId " 
					+ " FROM " 
					+ " mFoodHistory " 
					+ " WHERE " 
					+ "sFoodHistoryId" 
					+ " = " 
					+ sFoodHistoryId;

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor != null && cursor.getCount() > 0) {
				entryExists = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return entryExists;

	}

	/**
	 * Insert the FoodHistory to the database, or update it if its server id already exists
	 * 
	 * @param foodHistory
	 *            {@link FoodHistory}
	 * 
	 * @return mFoodHistoryId, or 0 on failure
	 */
	public int addFoodHistory(FoodHistory foodHistory) {
		// rval stays 0 for a null food, which matches the failure value.
		int rval = 0;
		try {
			if (foodHistory != null) {
			
				// An existing server id returns the local id from the update. A new food
				// returns the row id from the insert. Any exception becomes 0.
				if (isFoodHistoryExists(foodHistory.getSFoodId())) {
					rval = updateFoodHistory(foodHistory);
				} else {
					ContentValues mFoodHistoryValues = createFoodHistoryContentValues(foodHistory);
					rval = db.insert(
							"mFoodHistory", null,
							mFoodHistoryValues);
				}
			}
		} catch (Exception e) {
			LOG.d("Add food history Exception " + e.toString());
			rval = 0;
		}
		return rval;
	}

	/**
	 * Update the FoodHistory in the database
	 * 
	 * @param foodHistory
	 *            {@link FoodHistory}
	 * @return mFoodHistoryId if a row was updated, otherwise 0
	 */
	public int updateFoodHistory(FoodHistory foodHistory) {
		int rval = 0;
		try {
			if (foodHistory != null) {
				// The row is matched by server id. When a row changed, the model's local id is
				// returned, or the stored local id when the model has none.
				String whereClause = "sFoodHistoryId"
						+ " =" + foodHistory.getSFoodId();

				ContentValues mFoodHistoryValues = createFoodHistoryContentValues(foodHistory);
				rval = db.update("mFoodHistory",
						mFoodHistoryValues, whereClause, null);
				// Example: a model with local id 0 and server id 42 that updates a row triggers a
				// second query and returns the stored mFoodHistoryId for server id 42. A model
				// with local id 17 returns 17 without querying. If no row matched, 0 is kept
				// either way.
				if (rval > 0 && foodHistory.getMFoodId() <= 0) {
					Cursor cursor = db.rawQuery("SELECT mFoodHistoryId FROM mFoodHistory WHERE sFoodHistoryId = ? LIMIT 1",
							new String[] { String.valueOf(foodHistory.getSFoodId()) });
					rval = cursor.moveToFirst() ? cursor.getInt(0) : 0;
					cursor.close();
				} else {
					rval = rval > 0 ? foodHistory.getMFoodId() : rval;
				}
			}
		} catch (Exception e) {
			LOG.d("Update food history Exception " + e.toString());
			rval = 0;
		}
		return rval;
	}

	/**
	 * Delete the FoodHistory from the database
	 * 
	 * @param foodHistory
	 *            {@link FoodHistory}
	 * @return number of deleted rows, or 0 on failure
	 */
	public int deleteFoodHistory(FoodHistory foodHistory) {
		int rval = 0;
		try {
			if (foodHistory != null) {
				// The row is found by server id, not local id. The removed-row count is returned,
				// so 0 means nothing matched or an exception was logged.
				String whereClause = "sFoodHistoryId"
						+ " =" + foodHistory.getSFoodId();
				rval = db.delete("mFoodHistory", whereClause,
						null);
			}
		} catch (Exception e) {
			LOG.d("Delete food history Exception " + e.toString());
			rval = 0;
		}
		return rval;
	}

	/**
	 * Insert Custom food to the database
	 * 
	 * @param mUserId
	 *            
	 * @param food
	 * 
	 * @return the inserted mFoodHistoryId, or -1 on failure
	 */
	public int insertCustomFood(int mUserId, FoodHistory food) {
		LOG.d("insertCustomFood(): mUserId - %d, food - %s", mUserId, food);
		int mFoodHistoryId = -1;
		try {
			// Both inserts share one transaction: a failure in either rolls both back and the
			// method returns -1. The food values come from foodToContentValues, not from
			// createFoodHistoryContentValues, which addFoodHistory uses.
			db.beginTransaction();
			ContentValues mFoodHistoryValues = foodToContentValues(food);
			mFoodHistoryId = db.insert("mFoodHistory",
					null, mFoodHistoryValues);
			// The new mFoodHistoryId links the mCustomFood row to the food row just inserted, so
			// the food insert must run first.
			ContentValues mCustomFoodValues = createCustomFoodValues(mUserId,
					mFoodHistoryId);
			db.insert("mCustomFood", null, mCustomFoodValues);
			db.commitTransaction();
		} catch (Exception e) {
			LOG.e(e, "insertCustomFood()");
			db.rollback();
			mFoodHistoryId = -1;
		}

		return mFoodHistoryId;
	}


	/**
	 * Get the Custom food cursor for the user
	 * 
	 * @param mUserid
	 *            
	 * @return Cursor
	 */
	public Cursor getUserCustomFood(int mUserid) {
		// The comma join with the id equality in the WHERE acts as an inner join, so only foods
		// that have a custom food row appear. Rows whose custom-food sync status is the delete
		// action are left out. The customFood id and sync columns are aliased so the cursor has
		// distinct names for them next to the same-named foodHistory columns.
		String sql = " SELECT " 
				+ " foodHistory.mFoodHistoryId, " 
				+ " foodHistory.sFoodHistoryId, "
				+ " foodHistory.FoodName, " 
				+ " foodHistory.ServingSize, "
				+ " foodHistory.ServingUnit, " 
				+ " foodHistory.Calories, " 
				+ " foodHistory.TotalFat, " 
				+ " foodHistory.SaturatedFat, " 
				+ " foodHistory.Cholesterol, " 
				+ " foodHistory.Sodium, " 
				+ " foodHistory.Carbs, " 
				+ " foodHistory.Protein, " 
				+ " foodHistory.Sugar, " 
				+ " foodHistory.Fiber, " 
				+ " foodHistory.IsActive, " 
				+ " foodHistory.IsUserFood, "
				+ " foodHistory.IsGeneric, " 
				+ " foodHistory.IsRestaurant, " 
				+ " foodHistory.IsStore, " 
				+ " foodHistory.mSyncStatusId, "
				+ " foodHistory.Source, "
				+ " foodHistory.RecipeInstructions, "
				+ " foodHistory.RecipeContentNotes, "
				+ " foodHistory.TimeCook, "
				+ " foodHistory.TimePrep, "
				+ " foodHistory.TimeTotal, "
				+ " foodHistory.IsFree, "
				+ " foodHistory.IsPublished, "
				+ " foodHistory.IsSearchable, "
				+ " foodHistory.IsWebSearchable, "
				+ " foodHistory.mContentType, "
				+ " foodHistory.NumberOfServings, "
				+ " foodHistory.Allergens, "
				+ " foodHistory.Condition, "
				+ " foodHistory.CourseDish, "
				+ " foodHistory.Cuisine, "
				+ " foodHistory.MealOther, "
				+ " foodHistory.MealPlan, "
				+ " foodHistory.MealType, "
				+ " foodHistory.Occasion, "
				+ " foodHistory.PrepMethod, "
				+ " foodHistory.Season, "
				+ " foodHistory.SkillLevel, "
				+ " foodHistory.SpecialDiet" 
				+ " ,  "
				+ " customFood.mCustomFoodId, " 
				+ " customFood.mFoodHistoryId as customFoodmFoodHistoryId, "
				+ " customFood.mSyncStatusId as customFoodmSyncStatusId, "
				+ " customFood.sCustomFoodId, " 
				+ " customFood.DateAdded, " 
				+ " customFood.mUserId" 
				+ " FROM " 
				+ " mFoodHistory foodHistory "
				+ " ," 
				+ " mCustomFood customFood "
				+ " WHERE " 
				+ " foodHistory.mFoodHistoryId" 
				+ " = customFood.mFoodHistoryId"
				+ " AND customFood.mSyncStatusId" 
				+ " != " +  JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue()
				+ " AND customFood.mUserId" 
				+ " =  ? "
				+ " AND foodHistory.IsUserFood" 
				+ " = 1 "
				+ " AND foodHistory.IsActive" 
				+ " =  1 "
				+ " ORDER BY " 
				+ " foodHistory.FoodName" 
				+ " ASC "
				+ " LIMIT 1000 ";

		String userIdStr = Integer.toString(mUserid);
		return db.rawQuery(sql, new String[] { userIdStr });
	}

	/**
	 * Get the Custom Foods of the current user to sync with the server
	 * 
	 * @return Cursor
	 */
	public Cursor getCursorForCustomFoodsToSync() {
		// Picks the current user's custom foods whose custom-food and food-history sync statuses
		// are equal and are any action other than None. There is no LIMIT. UserManager.user must
		// be set before calling, because its mUserId is read while building the text.
		String sql = " SELECT " 
				+ " foodHistory.mFoodHistoryId, " 
				+ " foodHistory.sFoodHistoryId, "
				+ " foodHistory.FoodName, " 
				+ " foodHistory.ServingSize, "
				+ " foodHistory.ServingUnit, " 
				+ " foodHistory.Calories, " 
				+ " foodHistory.TotalFat, " 
				+ " foodHistory.SaturatedFat, " 
				+ " foodHistory.Cholesterol, " 
				+ " foodHistory.Sodium, " 
				+ " foodHistory.Carbs, " 
				+ " foodHistory.Protein, " 
				+ " foodHistory.Sugar, " 
				+ " foodHistory.Fiber, " 
				+ " foodHistory.IsActive, " 
				+ " foodHistory.IsUserFood, "
				+ " foodHistory.IsGeneric, " 
				+ " foodHistory.IsRestaurant, " 
				+ " foodHistory.IsStore, " 
				+ " foodHistory.mSyncStatusId, "
				+ " foodHistory.Source, "
				+ " foodHistory.RecipeInstructions, "
				+ " foodHistory.RecipeContentNotes, "
				+ " foodHistory.TimeCook, "
				+ " foodHistory.TimePrep, "
				+ " foodHistory.TimeTotal, "
				+ " foodHistory.IsFree, "
				+ " foodHistory.IsPublished, "
				+ " foodHistory.IsSearchable, "
				+ " foodHistory.IsWebSearchable, "
				+ " foodHistory.mContentType, "
				+ " foodHistory.NumberOfServings, "
				+ " foodHistory.Allergens, "
				+ " foodHistory.Condition, "
				+ " foodHistory.CourseDish, "
				+ " foodHistory.Cuisine, "
				+ " foodHistory.MealOther, "
				+ " foodHistory.MealPlan, "
				+ " foodHistory.MealType, "
				+ " foodHistory.Occasion, "
				+ " foodHistory.PrepMethod, "
				+ " foodHistory.Season, "
				+ " foodHistory.SkillLevel, "
				+ " foodHistory.SpecialDiet" 
				+ " ,  "
				+ " customFood.mCustomFoodId, " 
				+ " customFood.mFoodHistoryId as customFoodmFoodHistoryId, "
				+ " customFood.mSyncStatusId as customFoodmSyncStatusId, "
				+ " customFood.sCustomFoodId, " 
				+ " customFood.DateAdded, " 
				+ " customFood.mUserId" 
				+ " FROM " 
				+ " mFoodHistory foodHistory "
				+ " ," 
				+ " mCustomFood customFood "
				+ " WHERE " 
				+ " foodHistory.mFoodHistoryId" 
				+ " = customFood.mFoodHistoryId"
				+ " AND customFood.mSyncStatusId" 
				+ " = foodHistory.mSyncStatusId"
				+ " AND customFood.mSyncStatusId" 
				+ " != " +  JournalSyncDTOAction.JournalSyncDTOActionNone.getValue()
				+ " AND customFood.mUserId" 
				+ " =  "  +  UserManager.user.mUserId
				+ " AND foodHistory.IsUserFood" 
				+ " = 1 ";

		return db.rawQuery(sql, null);
	}

	/**
	 * Check customfood item exists or not
	 * 
	 * @param mFoodHistoryId
	 * @param sCustomFoodId
	 *            
	 * @return boolean
	 */
	public boolean isCustomFoodExists(int mFoodHistoryId, int sCustomFoodId) {
		boolean entryExists = false;
		// Either id being positive is enough to query. The WHERE matches a row by mFoodHistoryId
		// or by sCustomFoodId, and a hit on either counts as existing. Two non-positive ids return
		// false without touching the database.
		if (mFoodHistoryId > 0 || sCustomFoodId > 0) {
			
			String sql = " SELECT "
					+ " mCustomFoodId"
					+ " FROM " 
					+ " mCustomFood"
					+ " WHERE " 
					+ " mFoodHistoryId" 
					+ " = " + mFoodHistoryId
					+ " OR " 
					+ "sCustomFoodId" 
					+ " = " + sCustomFoodId;

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor != null && cursor.getCount() > 0) {
				entryExists = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return entryExists;
	}

	/**
	 * Create the custom food content value
	 * 
	 * @param customFood
	 * @return {@link ContentValues}
	 */
	public ContentValues createCustomFoodContentValue(CustomFood customFood) {
		ContentValues mCustomFoodValues = new ContentValues();
		// mFoodHistoryId is read from the CustomFood itself, which is why addCustomFood sets it
		// from the new food row before building these values.
		mCustomFoodValues.put("mFoodHistoryId",
				customFood.getmFoodHistoryId());
		// The server id comes from the nested FoodHistory, not from customFood.getsCustomFoodId(),
		// and is written only when positive; otherwise the column is left out and an update keeps
		// the stored value. DateAdded is treated the same way: it is written only when set, using
		// the database date formatter.
		if (customFood.getFoodHistory().getSFoodId() > 0) {
			mCustomFoodValues.put("sCustomFoodId",
					customFood.getFoodHistory().getSFoodId());
		}
		mCustomFoodValues.put("mSyncStatusId",
				customFood.getmSyncStatusId());
		if (customFood.getDateAdded() != null) {
			mCustomFoodValues.put("DateAdded",
					DateUtil.getDatabaseDateFormatter().format(customFood.getDateAdded()));
		}

		mCustomFoodValues.put("mUserId",
				customFood.getmUserId());
		return mCustomFoodValues;
	}

	/**
	 * Insert the custom food instance into the database, or update it if it already exists
	 * 
	 * @param customFood
	 * 
	 * @return the row id, or 0 on failure
	 */
	public int addCustomFood(CustomFood customFood) {
		int rval = 0;
		try {
			if (customFood != null && customFood.getFoodHistory() != null) {
				if (isCustomFoodExists(customFood.getmFoodHistoryId(), customFood.getsCustomFoodId())) {
					rval = updateCustomFood(customFood);
				} else {

					// For a new custom food the food history row is inserted first and its id
					// stored on the model, since createCustomFoodContentValue reads mFoodHistoryId
					// from it. The second insert overwrites rval, so the returned value is the
					// mCustomFood row id, not the food history id.
					db.beginTransaction();
					ContentValues mFoodHistoryValues = createFoodHistoryContentValues(customFood
							.getFoodHistory());
					rval = db.insert(
							"mFoodHistory", null,
							mFoodHistoryValues);
					customFood.setmFoodHistoryId(rval);

					ContentValues mCustomFoodValues = createCustomFoodContentValue(customFood);
					rval = db.insert(
							"mCustomFood", null,
							mCustomFoodValues);
					db.commitTransaction();
					
				}
			}
		} catch (Exception e) {
			// Any exception in the try rolls back the open inserts, is logged, and returns 0.
			db.rollback();
			LOG.d("Add custom food Exception " + e.toString());
			rval = 0;
		}
		return rval;
	}

	/**
	 * Update the custom food instance in the database
	 * 
	 * @param customFood
	 * 
	 * @return mCustomFoodId, or 0 on failure
	 */
	public int updateCustomFood(CustomFood customFood) {
		int rval = 0;
		try {
			if (customFood != null && customFood.getFoodHistory() != null) {
				// Both tables are matched by the model's mFoodHistoryId, so the model must carry
				// the local id. The food values update mFoodHistory and the custom-food values
				// update the link row, inside one transaction.
				String whereClause = "mFoodHistoryId"
						+ " =" + customFood.getmFoodHistoryId();

				db.beginTransaction();
				ContentValues mFoodHistoryValues = createFoodHistoryContentValues(customFood
						.getFoodHistory());
				db.update("mFoodHistory",
						mFoodHistoryValues, whereClause, null);

				ContentValues mCustomFoodValues = createCustomFoodContentValue(customFood);
				db.update("mCustomFood",
						mCustomFoodValues, whereClause, null);

				// The update counts are not read; the result is the model's mCustomFoodId as
				// given.
				rval = customFood.getmCustomFoodId();
				
				db.commitTransaction();
				
			}
		} catch (Exception e) {
			db.rollback();
			LOG.d("Update custom food Exception " + e.toString());
			rval = 0;
		}
		return rval;
	}

	/**
	 * Delete the custom food from the database
	 * 
	 * @param customFood
	 * @return number of deleted custom food rows, or 0 on failure
	 */
	public int deleteCustomFood(CustomFood customFood) {
		int rval = 0;
		try {
			if (customFood != null && customFood.getFoodHistory() != null) {
				// delete from the FoodHistory
				String whereClause = "mFoodHistoryId"
						+ " =" + customFood.getmFoodHistoryId();

				// The food row is deleted before the link row, inside one transaction. If either
				// delete removes nothing, an exception is thrown that rolls back both and returns
				// 0. For example, when the food row goes but no mCustomFood row exists for it, the
				// food row is restored. On success the result is the number of mCustomFood rows
				// removed.
				db.beginTransaction();
				rval = db.delete("mFoodHistory", whereClause,
						null);
				if (rval > 0) {
					// delete from the custom food
					rval = db
							.delete("mCustomFood",
									whereClause, null);
					
					if(!(rval > 0)){
						throw new Exception();
					}
					db.commitTransaction();
				}else{
					throw new Exception();
				}
			}
		} catch (Exception e) {
			db.rollback();
			LOG.d("Delete custom food Exception " + e.toString());
			rval = 0;
		}
		return rval;
	}

	/**
	 * Delete the customfoods by the mFoodHistoryIds which is separated by ',' form the database
	 * 
	 * @param commaSeparatedmFoodHistoryIds
	 */
	public void deleteCustomFoods(String commaSeparatedmFoodHistoryIds) {
		try {
			
			// The ids are spliced into an IN list, so the argument must already be a
			// comma-separated list of numbers such as "3,8,12".
			String customFoodSql = " DELETE "
					+ " FROM " 
					+ " mCustomFood"
					+ " WHERE " 
					+ " mFoodHistoryId" 
					+ " IN " 
					+ " ( " + commaSeparatedmFoodHistoryIds + " )";

			// Link rows in mCustomFood are removed before the food rows, both in one transaction.
			// Each cursor is moved once, and both are closed before the commit. An exception rolls
			// back both deletes and is only logged; the method returns nothing, so callers get no
			// failure signal.
			db.beginTransaction();
			Cursor cursor = db.rawQuery(customFoodSql, null);
			cursor.moveToNext();
			
			String foodSql = " DELETE "
					+ " FROM " 
					+ " mFoodHistory"
					+ " WHERE " 
					+ " mFoodHistoryId" 
					+ " IN " 
					+ " ( " + commaSeparatedmFoodHistoryIds + " )";

			Cursor foodCursor = db.rawQuery(foodSql, null);
			foodCursor.moveToNext();
			cursor.close();
			foodCursor.close();
			db.commitTransaction();
			
		} catch (Exception e) {
			db.rollback();
			LOG.d("Delete Custom foods Exception" + e.toString());
		}
	}

	/**
	 * Delete All Custom foods of the database
	 */
	public void deleteAllCustomFoods() {
		try {
			
			// Every mCustomFood row is removed, for all users. Then every food history row with
			// IsUserFood = 1 is removed, whether or not it had a link row. Transaction and error
			// handling are the same as in deleteCustomFoods.
			String customFoodSql = " DELETE "
					+ " FROM " 
					+ " mCustomFood ";
			db.beginTransaction();
			

			Cursor cursor = db.rawQuery(customFoodSql, null);
			cursor.moveToNext();
			
			String foodSql = " DELETE "
					+ " FROM " 
					+ " mFoodHistory"
					+ " WHERE " 
					+ " IsUserFood" 
					+ " = 1 ";

			Cursor foodCursor = db.rawQuery(foodSql, null);
			foodCursor.moveToNext();
			cursor.close();
			foodCursor.close();
			db.commitTransaction();
			
		} catch (Exception e) {
			db.rollback();
			LOG.d("Delete All Custom foods Exception" + e.toString());
		}
	}

	/**
	 * Check the journal entry exist for the mJournalEntryId or sJournalEntryId
	 * 
	 * @param mJournalEntryId
	 * @param sJournalEntryId
	 * @return whether it exists or not in boolean
	 */
	public boolean isFoodJournalEntryExists(int mJournalEntryId,
			int sJournalEntryId) {
		boolean entryExists = false;
		// The local id takes priority: (12, 900) looks up mJournalEntryId = 12 only, while (0,
		// 900) looks up the server id. Two non-positive ids return false.
		if (mJournalEntryId > 0 || sJournalEntryId > 0) {
			String whereQuery = null;
			if (mJournalEntryId > 0) {
				whereQuery = " WHERE mJournalEntryId = " + mJournalEntryId;
			} else if (sJournalEntryId > 0) {
				whereQuery = " WHERE sJournalEntryId = " + sJournalEntryId;
			}

			if (whereQuery != null) {

				// Only whether a row exists matters; the selected columns are never read.
				String sql = " SELECT "
						+ " mJournalEntryId, " 
						+ " sJournalEntryId, " 
						+ " mFoodHistoryId, " 
						+ " mJournalId, " 
						+ " Calories, " 
						+ " Servings, " 
						+ " DateCreated, " 
						+ " IsActive, "
						+ " mMealTypeId, " 
						+ " mSyncStatusId, " 
						+ " mContentType" 
						+ " FROM " 
						+ " mJournalEntry"
						+ "" + whereQuery + " LIMIT 1 ";

				Cursor cursor = db.rawQuery(sql, null);

				if (cursor != null && cursor.getCount() > 0) {
					entryExists = true;
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return entryExists;
	}

	/**
	 * Insert the JournalEntry into the database, or update it if it already exists
	 * 
	 * @param journalEntry
	 *            {@link JournalEntry}
	 * @param journal
	 * 
	 * @return the row id, or 0 if nothing was inserted
	 */
	public int addJournalEntry(JournalEntry journalEntry, Journal journal ) {
		int rowId = 0;
		
		// If the entry, the journal, the entry's food history or its meal type is null, all work
		// is skipped and 0 is returned.
		if (journalEntry != null  && journal != null && journalEntry.getmFoodHistory() != null && journalEntry.getmMealType() != null  ) {
			
			 // An entry known by either id goes to updateJournalEntry, and its result (the local
			 // id, 0 or -1) is returned unchanged.
			 if (isFoodJournalEntryExists(journalEntry.getmJournalEntryId(), journalEntry.getsJournalEntryId())) {
				 rowId = updateJournalEntry(journalEntry,journal);
				
			}else {
				
				int sJournalEntryID = journalEntry.getsJournalEntryId();
				int isActiveInt = 1;
				
				// An entry whose sync status is the delete action is stored with IsActive 0, so
				// queries that filter on IsActive = 1, such as getFrequentlyAddedFood, skip it.
				if ( journalEntry.getmSyncStatusId() == JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue() ){
					isActiveInt = 0;
				}

				String getdate;
				// A missing creation date defaults to the current time, formatted with the
				// inherited DATE_TIME_FORMATTER.
				if (journalEntry.getDateCreated() != null){
					getdate = DATE_TIME_FORMATTER.format(journalEntry.getDateCreated()).toString();
				}else{ 
					getdate = DATE_TIME_FORMATTER.format(new Date()).toString();
				}

				// resolves the local food and meal type ids from either the local or the server ids
				String selectSQL = " SELECT " +
	                     " mfoodHistoryId, " + journal.getmJournalId() + " as  mJournalId, " + journalEntry.getCalories() + " as Calories, "
							+ journalEntry.getServings() + " as Servings,mMealTypeId, " + sJournalEntryID + " as sJournalEntryId , " 
							+ journalEntry.getmContentType() + " as mContentType, " + isActiveInt + " as IsActive,'" + getdate + "' as DateCreated, " + journalEntry.getmSyncStatusId() + " as mSyncStatusId "
	                     + " FROM "
	                     + " mMealType mealType left join mFoodHistory foodHistory "
	                     + " " + " ON ((mFoodHistoryId != 0 and mFoodhistoryId = " + journalEntry.getmFoodHistory().getMFoodId() + " ) or "
	                     + "(sFoodHistoryId != 0 and sFoodHistoryId = " + journalEntry.getmFoodHistory().getSFoodId() + " ))"
	                     + " " + " WHERE " 
	                     + " ((sMealTypeId = " + journalEntry.getmMealType().getsMealTypeId() + " and sMealTypeId != 0) "
	                     + " " + " or (mMealTypeId != 0 and mMealTypeId = " + journalEntry.getmMealType().getmMealTypeId() + "))  " + " and foodHistory.mContentType = " + journalEntry.getmFoodHistory().getMContentType() + " " + " LIMIT 1;";

	
	           // The SELECT returns one row mixing literal values from the entry with resolved
	           // ids. Meal types matched by server or local id are left-joined to the food matched
	           // by local or server id, and the food's mContentType must equal the model's.
	           // Example: meal type server id 2 and food server id 550 with local id 0 yield the
	           // stored local mMealTypeId and mFoodHistoryId. An unmatched food makes
	           // foodHistory.mContentType null, so no row comes back, nothing is inserted and
	           // rowId stays 0.
	           Cursor cursor = db.rawQuery(selectSQL, null);
	           try {
	           cursor.moveToFirst();
	           if (cursor != null && cursor.getCount() > 0){
	             // Every column is copied from the resolved row, so the stored Calories, Servings,
	             // flags and date are the values spliced into the SELECT. insertOrThrow's
	             // exception reaches the caller, since this method has no catch, but the finally
	             // still closes the cursor.
	             ContentValues contentValues = new ContentValues();
	             contentValues.put("mFoodHistoryId", cursor.getInt(cursor.getColumnIndex("mFoodHistoryId")));
	             contentValues.put("mJournalId",  cursor.getInt(cursor.getColumnIndex("mJournalId")));
	             contentValues.put("Calories", cursor.getFloat(cursor.getColumnIndex("Calories")));
	             contentValues.put("Servings", cursor.getFloat(cursor.getColumnIndex("Servings")));
	             contentValues.put("mMealTypeId", cursor.getInt(cursor.getColumnIndex("mMealTypeId")));
	             contentValues.put("sJournalEntryId", cursor.getInt(cursor.getColumnIndex("sJournalEntryId")));
	             contentValues.put("mContentType", cursor.getInt(cursor.getColumnIndex("mContentType")));
	             contentValues.put("IsActive", cursor.getInt(cursor.getColumnIndex("IsActive")));
	             contentValues.put("DateCreated", cursor.getString(cursor.getColumnIndex("DateCreated")));
	             contentValues.put("mSyncStatusId", cursor.getInt(cursor.getColumnIndex("mSyncStatusId")));
               
	             rowId = db
	                             .insertOrThrow(
	                                             "mJournalEntry", null,
	                                             contentValues,5 );
	       	  }
	           } finally {
	             cursor.close();
	           }
          
            Log.d("RowId", "Row" + rowId);

			}
	
		}
		return rowId;
	}

	/**
	 * Update the JournalEntry in the database
	 * 
	 * @param journalEntry
	 *            {@link JournalEntry}
	 * @param journal
	 * 
	 * @return mJournalEntryId if a row was updated, 0 if none, -1 on failure
	 */
	public int updateJournalEntry(JournalEntry journalEntry,Journal journal) {

		// Results: the local entry id when a row changed, 0 when nothing matched, -1 after any
		// exception.
		int rowId = 0;
		try {

		// The entry is matched by local id, or by server id when that is non-zero, so an entry
		// whose model has local id 0 but a known server id is still found.
		String whereClause = "(mJournalEntryId = "
		+ journalEntry.getmJournalEntryId() + " ) or "
		+ "( sJournalEntryId = "
		+ journalEntry.getsJournalEntryId()+ " and sJournalEntryId != 0)";

		if (whereClause != null) {

			// The meal type is resolved to its local mMealTypeId the same way as in
			// addJournalEntry. If no meal type matches, there is no row to read, and the exception
			// that follows is caught and returns -1.
			String getMealTypes =" SELECT mMealTypeId from mMealType" 
			+ " where  "
			+ "(sMealTypeId = " + journalEntry.getmMealType().getsMealTypeId() + " and "
			+ "sMealTypeId != 0) or  "
			+ "(mMealTypeId = " + journalEntry.getmMealType().getmMealTypeId() + " and "
			+ "mMealTypeId != 0) " 
			+ "Limit 1 ";

			Cursor cursor = db.rawQuery(getMealTypes, null);
			cursor.moveToFirst();

			if (cursor != null) 
			{
				try {
				ContentValues contentValues = new ContentValues();

				// The food history id is taken straight from the model's local id, not resolved,
				// so the model must carry it. The server entry id is written only when positive,
				// so a stored one is otherwise kept. DateCreated, mJournalId and mContentType are
				// not updated here.
				contentValues.put("mFoodHistoryId", journalEntry.getmFoodHistory().getMFoodId());
				contentValues.put("Calories",journalEntry.getCalories());
				contentValues.put("Servings",journalEntry.getServings());
				contentValues.put("mMealTypeId", cursor.getInt(cursor.getColumnIndex("mMealTypeId")));
				contentValues.put("mSyncStatusId",journalEntry.getmSyncStatusId());
				contentValues.put("IsActive",journalEntry.isActive());

				if (journalEntry.getsJournalEntryId() > 0) {
					contentValues.put("sJournalEntryId",journalEntry.getsJournalEntryId());

				}

				rowId = db.update("mJournalEntry",
				contentValues, whereClause, null);

				// On success the model's local entry id is returned, even when the row was matched
				// through the server id.
				rowId = rowId > 0 ? journalEntry.getmJournalEntryId() : rowId;
				} finally {
					cursor.close();
				}

			}

		}

		} catch (Exception e) {
		LOG.d("Update Food Exception " + e.toString());
		rowId = -1;
		}

		return rowId;

	}
	
	
	public int deleteJournalEntry(JournalEntry journalEntry, Journal journal){
		
		// Deletes by local id only and returns the number of removed rows. Unlike most writes here
		// it has no catch, so a database exception reaches the caller.
		String whereClause = "mJournalEntryId = " + journalEntry.getmJournalEntryId();
		int rowId = db.delete("mJournalEntry", whereClause, null);
		return rowId;
	}


}

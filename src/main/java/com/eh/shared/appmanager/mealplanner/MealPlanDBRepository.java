package com.eh.shared.appmanager.mealplanner;

import android.content.ContentValues;
import android.database.Cursor;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.logger.Logger;

import java.util.Calendar;
import java.util.List;

/**
 * Handles all the database interaction code for {@link MealPlan}.
 */
public class MealPlanDBRepository {
    private static final Logger LOG = Logger.getLogger(MealPlanDBRepository.class.getSimpleName());

    //-----------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------
	
    private BaseDBAdapter db;
    
    //-----------------------------------------------------------------
    // Initialization / Finalization
    //-----------------------------------------------------------------

    /**
     * Constructs a {@link MealPlanDBRepository} instance with the given {@link BaseDBAdapter}.
     * 
     * @param dbAdapter to be taken for initial values.
     */
	public MealPlanDBRepository(BaseDBAdapter dbAdapter) {
		
			db = dbAdapter;
		}
	
	//-----------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------

    /**
     * Deletes whole user's meal plan from the db and creates the given meal plan.
     *
     * @param mealPlan a list of {@link ContentValues} instances representing {@link MealPlanEntry} entries
     * @param sUserId  the user's identifier
     */
    public void saveUserMealPlan(List<ContentValues> mealPlan, int sUserId) {
        // Removes every stored entry for this user before inserting, so the given list replaces
        // the plan rather than merging with it. An empty list leaves the user with no rows.
        int deletedRows = db.delete("MealPlan", "sUserId = ?", new String[] { Integer.toString(sUserId)});
        LOG.d("saveUserMealPlan(): delete %d mealplan entries", deletedRows);

        try {
            // The inserts run in one transaction, so they are committed together. On any exception
            // they are rolled back and the error is only logged, not rethrown to the caller.
            db.beginTransaction();

            for (ContentValues cv: mealPlan) {
                // Each ContentValues must already hold the MealPlan column names, including
                // sUserId; see MealPlanDBRepositoryHelper.getMealPlanEntryAsContentValues. Nothing
                // here adds them.
                db.insert("MealPlan", null, cv);
            }
            db.commitTransaction();
        } catch (Exception e) {
            LOG.e(e, "saveUserMealPlan()");
            db.rollback();
        }
    }

    /**
     * Returns user's meal plan.
     *
     * @param startDate a start date
     * @param endDate   an end date
     * @param sUserId   a user's identifier
     * @return a cursor positioned before the first entry
     */
    public Cursor getUserMealPlan(Calendar startDate, Calendar endDate, int sUserId) {
        // The meal type join is inner, so an entry whose MealTypeId has no MealplanMealType row is
        // dropped. The food join is outer, so an entry with no matching food still appears, with
        // null food columns. Rows are sorted by day, then meal type SortOrder, then food name
        // ignoring case, and the facade's day order follows this.
        String query = " SELECT " +
                       " mealPlan.MealPlanId, "+
                       " mealPlan.EntryDate, "+
                       " mealPlan.MealTypeId, " +
                       " mealPlan.mContentType, " +
                       " mealPlan.sUserId, " +
                       " mealType.mMealTypeId, " +
                       " mealType.sMealTypeId, " +
                       " mealType.MealType, " +
                       " mealType.SortOrder, " +
                       " foodHistory.FoodName, " +
                       " foodHistory.sFoodHistoryId as RecipeId, " +
                       " foodHistory.Calories, " +
                       " foodHistory.IsFree " +
                       " FROM " +
                       " MealPlan mealPlan " +
                       " LEFT OUTER JOIN mFoodHistory foodHistory on mealPlan.sFoodHistoryId = foodHistory.sFoodHistoryId " +
                       " JOIN MealplanMealType mealType on mealPlan.MealTypeId = mealType.sMealTypeId " +
                       " WHERE " +
                       " mealPlan.EntryDate >= ? " +
                       " AND mealPlan.EntryDate <= ? " +
                       " AND mealPlan.sUserId = ? " +
                       " ORDER BY " +
                       " mealPlan.EntryDate ASC, " +
                       " mealType.SortOrder ASC, " +
                       " foodHistory.FoodName COLLATE NOCASE ASC ";

        // Both bounds use the same database date format as stored EntryDate values, and both ends
        // are inclusive. The range only works as a date range if that format sorts as text in date
        // order.
        String startDateAsString = DateUtil.getDatabaseDateFormatter().format(startDate.getTime());
        String endDateAsString = DateUtil.getDatabaseDateFormatter().format(endDate.getTime());
        String sUserIdAsString = Integer.toString(sUserId);

        String[] args = new String[] { startDateAsString, endDateAsString, sUserIdAsString };

        return db.rawQuery(query, args);
    }

    /**
     * Returns sample meal plan for not ChefE+ users.
     *
     * @param sFoodHistoryId   a favourite's identifier
     * @param sMealTypeId      a meal type's identifier
     * @return a cursor positioned before the first entry
     */
    public Cursor getUserSampleMealPlan(int sFoodHistoryId, int sMealTypeId) {
        // These rows are not read from MealPlan. MealPlanId, MealTypeId and sUserId are constant 0
        // and EntryDate is SQLite's current date, so the columns line up with what
        // getMealPlanEntryFromCursor reads.
        String query = " SELECT " +
                       " 0 as MealPlanId, "+
                       " date() as EntryDate, " +
                       " 0 as MealTypeId, " +
                       " 0 as sUserId, " +
                       " mealtype.mMealTypeId, " +
                       " mealtype.sMealTypeId, " +
                       " mealtype.MealType, " +
                       " mealtype.SortOrder, " +
                       " foodHistory.FoodName, " +
                       " foodHistory.sFoodHistoryId as RecipeId, " +
                       " foodHistory.Calories, " +
                       " foodHistory.mContentType, " +
                       " foodHistory.IsFree " +
                       " FROM " +
                       " mFoodHistory foodHistory " +
                       " JOIN MealplanMealType mealtype on mealtype.sMealTypeId = ? " +
                       " WHERE " +
                       " foodHistory.sFoodHistoryId = ? ";

        // The meal type id is bound first because its placeholder in the JOIN comes before the one
        // in the WHERE.
        String[] selectionArgs = new String[] {Integer.toString(sMealTypeId),
                                               Integer.toString(sFoodHistoryId)};

        return db.rawQuery(query, selectionArgs);
    }

}

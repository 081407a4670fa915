package com.eh.shared.appmanager.mealplanner;

import android.content.ContentValues;
import android.database.Cursor;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.JSONUtil;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntry;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntryDTO;
import com.eh.shared.appmanager.mealplanner.model.MealPlanMealType;
import com.eh.shared.appmanager.recipes.RecipesDBRepositoryHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Contains helper methods that can be used by the {@link MealPlanDBRepository} and {@link MealPlanFacade} instances.
 */
public class MealPlanDBRepositoryHelper {

    /**
     * Constructs {@link ContentValues} instance based on the given {@link MealPlanEntryDTO} and user's identifier.
     *
     * @param mealPlan an utilized {@link MealPlanEntryDTO} entry
     * @param sUserId  the user's identifier
     * @return {@link ContentValues} instance
     */
    public static ContentValues getMealPlanEntryAsContentValues(MealPlanEntryDTO mealPlan, int sUserId) {
        ContentValues cv = new ContentValues();

        cv.put("sFoodHistoryId", mealPlan.sFoodHistoryId);
        cv.put("mContentType", mealPlan.mContentType);
        cv.put("MealTypeId", mealPlan.mealTypeId);
        cv.put("sUserId", sUserId);

        // Entry dates arrive as JSON date strings and are stored re-formatted with the database
        // date formatter. This keeps them in the format getUserMealPlan uses for its range bounds.
        Date entryDate = JSONUtil.getDateFromJSONString(mealPlan.entryDate);
        cv.put("EntryDate", DateUtil.getDatabaseDateFormatter().format(entryDate));

        return cv;
    }

    /**
     * Constructs {@link MealPlanEntry} instance based on the given {@link Cursor}.
     *
     * @param cursor an utilized {@link Cursor} pointed to an entry row
     * @return {@link MealPlanEntry} instance
     */
    public static MealPlanEntry getMealPlanEntryFromCursor(Cursor cursor) {
        MealPlanEntry mealPlanEntry = new MealPlanEntry();

        // These names must match the columns and aliases of both MealPlanDBRepository queries. The
        // food id is read through the RecipeId alias, not sFoodHistoryId.
        mealPlanEntry.setMealPlanId(cursor.getInt(cursor.getColumnIndex("MealPlanId")));
        mealPlanEntry.setsFoodHistoryId(cursor.getInt(cursor.getColumnIndex("RecipeId")));
        mealPlanEntry.setmContentType(cursor.getInt(cursor.getColumnIndex("mContentType")));
        mealPlanEntry.setMealTypeId(cursor.getInt(cursor.getColumnIndex("MealTypeId")));
        mealPlanEntry.setsUserId(cursor.getInt(cursor.getColumnIndex("sUserId")));

        // The recipe helper reads the same cursor row, so the food columns selected by the queries
        // must cover what it reads.
        mealPlanEntry.setSimpleRecipe(RecipesDBRepositoryHelper.getSimpleRecipeFromCursor(cursor));
        mealPlanEntry.setMealType(getMealPlanMealTypeFromCursor(cursor));

        Date date;
        try {
            // If the stored date can't be parsed, the entry falls back to the current time instead
            // of failing the whole read.
            date = DateUtil.getDatabaseDateFormatter().parse(cursor.getString(cursor.getColumnIndex("EntryDate")));
        } catch (ParseException e) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        mealPlanEntry.setEntryDate(calendar);

        return mealPlanEntry;
    }

    /**
     * Constructs {@link MealPlanMealType} instance based on the given {@link Cursor}.
     *
     * @param cursor an utilized {@link Cursor} pointed to an entry row
     * @return {@link MealPlanMealType} instance
     */
    private static MealPlanMealType getMealPlanMealTypeFromCursor(Cursor cursor) {
        MealPlanMealType mealType = new MealPlanMealType();

        mealType.setmMealTypeId(cursor.getInt(cursor.getColumnIndex("mMealTypeId")));
        mealType.setsMealTypeId(cursor.getInt(cursor.getColumnIndex("sMealTypeId")));
        mealType.setMealType(cursor.getString(cursor.getColumnIndex("MealType")));
        mealType.setSortOrder(cursor.getInt(cursor.getColumnIndex("SortOrder")));

        return mealType;
    }

    /**
     * Fills the <code>to</code> {@link MealPlanEntry} by values from the <code>from</code> meal plan entry.
     */
    public static void fillMealPlanEntry(MealPlanEntry from, MealPlanEntry to) {
        // The food id, entry date and free flag are not copied, so the target keeps its own
        // values. The sample plan relies on this to keep the id and IsFree from the XML.
        to.setMealPlanId(from.getMealPlanId());
        to.setMealTypeId(from.getMealTypeId());
        to.setmContentType(from.getmContentType());
        to.setsUserId(from.getsUserId());
        to.setSimpleRecipe(from.getSimpleRecipe());
        to.setMealType(from.getMealType());
    }

}

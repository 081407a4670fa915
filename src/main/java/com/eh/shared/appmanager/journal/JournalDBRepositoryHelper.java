/*
 * Static helpers that turn rows of an Android Cursor into journal model objects by reading each
 * column by name and passing it to setters. There are two families. The plain fillers expect
 * unprefixed column names such as "FoodName" or "mMealTypeId". The CustomColumnIndex fillers
 * expect the same data under table-prefixed aliases such as "foodHistoryFoodName", as a joined
 * query would produce. Composite fillers reuse the smaller ones on the same row, so one row must
 * carry every nested object's columns. Only the two list fillers move the cursor, and none of the
 * methods closes it.
 */
package com.eh.shared.appmanager.journal;

import android.database.Cursor;

import com.eh.android.utils.DateUtil;
import com.eh.shared.appmanager.journal.model.CustomFood;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseCategory;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.journal.model.MealType;
import com.eh.shared.appmanager.journal.model.RecentlyAddedFood;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class JournalDBRepositoryHelper {

    /**
     * Copies the current row's food columns into the caller's object and returns that same object,
     * which lets it also fill a subclass such as RecentlyAddedFood. The cursor must already sit on
     * a row. getColumnIndex returns -1 for a name the query did not select, so callers must select
     * every column read here.
     */
    public static FoodHistory fillFoodHistoryEntityFromCursor(Cursor cursor,
                                                       FoodHistory foodHistory) {
        foodHistory
                .setMFoodId(cursor.getInt(cursor.getColumnIndex("mFoodHistoryId")));
        foodHistory
                .setSFoodId(cursor.getInt(cursor.getColumnIndex("sFoodHistoryId")));
        foodHistory.setName(cursor.getString(cursor
                .getColumnIndex("FoodName")));
        foodHistory.setServingSize(cursor.getFloat(cursor
                .getColumnIndex("ServingSize")));
        foodHistory.setServingUnit(cursor.getString(cursor
                .getColumnIndex("ServingUnit")));
        foodHistory.setCalories(cursor.getFloat(cursor
                .getColumnIndex("Calories")));
        foodHistory.setTotalFat(cursor.getFloat(cursor
                .getColumnIndex("TotalFat")));
        foodHistory.setSaturatedFat(cursor.getFloat(cursor
                .getColumnIndex("SaturatedFat")));
        foodHistory.setCholesterol(cursor.getFloat(cursor
                .getColumnIndex("Cholesterol")));
        foodHistory
                .setSodium(cursor.getFloat(cursor.getColumnIndex("Sodium")));
        foodHistory.setCarbs(cursor.getFloat(cursor
                .getColumnIndex("Carbs")));
        foodHistory.setProtein(cursor.getFloat(cursor
                .getColumnIndex("Protein")));
        foodHistory.setSugar(cursor.getFloat(cursor
                .getColumnIndex("Sugar")));
        foodHistory
                .setFiber(cursor.getFloat(cursor.getColumnIndex("Fiber")));
        // Flags are stored as integers and only exactly 1 becomes true, so 0, 2 or a negative
        // value all give false.
        foodHistory
                .setActive(cursor.getInt(cursor.getColumnIndex("IsActive")) == 1);
        foodHistory.setUserFood(cursor.getInt(cursor
                .getColumnIndex("IsUserFood")) == 1);
        foodHistory.setGeneric(cursor.getInt(cursor
                .getColumnIndex("IsGeneric")) == 1);
        foodHistory.setRestaurant(cursor.getInt(cursor
                .getColumnIndex("IsRestaurant")) == 1);
        foodHistory.setStore(cursor.getInt(cursor
                .getColumnIndex("IsStore")) == 1);
        foodHistory.setmSyncStatusId(cursor.getInt(cursor
                .getColumnIndex("mSyncStatusId")));

        foodHistory.setSource(cursor.getString(cursor.getColumnIndex("Source")));

        foodHistory.setMContentType(cursor.getInt(cursor
                .getColumnIndex("mContentType")));

        return foodHistory;
    }

    /**
     * Fills the shared food-history fields first, then the columns that only this query supplies,
     * so the row must carry both sets. journalEntryCalories is stored apart from the food's own
     * Calories column read by the call below.
     */
    public static RecentlyAddedFood fillRecentlyAddedFoodEntityFromCursor(
            Cursor cursor, RecentlyAddedFood food) {
        fillFoodHistoryEntityFromCursor(cursor, food);
        food.setMealTypeId(cursor.getInt(cursor.getColumnIndex("mMealTypeId")));
        food.setMealType(cursor.getString(cursor.getColumnIndex("MealType")));
        food.setJournalEntryCalories(cursor.getFloat(cursor
                .getColumnIndex("journalEntryCalories")));
        String dateCreated = cursor.getString(cursor
                .getColumnIndex("JournalDate"));
        // The raw date text goes to JournalDBRepository.parseDatetimeString, and its result is
        // stored as it comes back.
        food.setJournalDate(JournalDBRepository
                .parseDatetimeString(dateCreated));

        return food;
    }

    /**
     * Fills the given exercise and builds a new ExerciseCategory from the same row, so the query
     * must bring in the category columns too. mExerciseCategoryId is read twice, once for the
     * exercise and once for its category, and both get the same value.
     */
    public static Exercise fillExerciseFromCursor(Cursor cursor, Exercise exercise) {
        exercise.setmExerciseId(cursor.getInt(cursor
                .getColumnIndex("mExerciseId")));
        exercise.setsExerciseId(cursor.getInt(cursor
                .getColumnIndex("sExerciseId")));
        exercise.setmExerciseCategoryId(cursor.getInt(cursor
                .getColumnIndex("mExerciseCategoryId")));
        exercise.setExerciseName(cursor.getString(cursor
                .getColumnIndex("ExerciseName")));
        exercise.setExerciseDescription(cursor.getString(cursor
                .getColumnIndex("ExerciseDescription")));
        exercise.setImage(cursor.getString(cursor.getColumnIndex("Image")));
        exercise.setMets(cursor.getFloat(cursor.getColumnIndex("METS")));
        exercise.setExerciseIntesity(cursor.getString(cursor
                .getColumnIndex("ExerciseIntensity")));
        exercise.setActive(cursor.getInt(cursor
                .getColumnIndex("IsActive")) == 1);
        exercise.setDisplay(cursor.getInt(cursor
                .getColumnIndex("Display")) == 1);
        exercise.setFree(cursor.getInt(cursor
                .getColumnIndex("IsFree")) == 1);
        exercise.setFitnessLevel(cursor.getInt(cursor.getColumnIndex("FitnessLevel")));

        ExerciseCategory exerciseCategory = new ExerciseCategory();
        exerciseCategory.setmExerciseCategoryId(cursor.getInt(cursor
                .getColumnIndex("mExerciseCategoryId")));
        exerciseCategory.setsExerciseCategoryId(cursor.getInt(cursor
                .getColumnIndex("sExerciseCategoryId")));
        exerciseCategory.setCategoryName(cursor.getString(cursor
                .getColumnIndex("CategoryName")));
        exerciseCategory.setDescription(cursor.getString(cursor
                .getColumnIndex("Description")));
        // The category reads the same IsActive column as the exercise above, so in one row both
        // objects share a single active flag.
        exerciseCategory.setActive(cursor.getInt(cursor
                .getColumnIndex("IsActive")) == 1);

        exercise.setExerciseCategory(exerciseCategory);

        return exercise;
    }

    /**
     * Creates a fresh MealType from the current row rather than filling a caller's object.
     * DateCreated is parsed and then stored through getTime(), so the parse must yield a non-null
     * value for this method to complete.
     */
    public static MealType fillMealTypeFromCursor(Cursor cursor) {
        MealType mealType = new MealType();
        mealType.setmMealTypeId(cursor.getInt(cursor
                .getColumnIndex("mMealTypeId")));
        mealType.setsMealTypeId(cursor.getInt(cursor
                .getColumnIndex("sMealTypeId")));
        mealType.setMealType(cursor.getString(cursor
                .getColumnIndex("MealType")));
        mealType.setSortOrder(cursor.getInt(cursor
                .getColumnIndex("SortOrder")));

        String dateCreated = cursor.getString(cursor
                .getColumnIndex("DateCreated"));
        mealType.setDateCreated(JournalDBRepository
                .parseDatetimeString(dateCreated).getTime());
        mealType.setIsDefault(cursor.getInt(cursor
                .getColumnIndex("IsDefault")));
        return mealType;

    }

    /**
     * Builds a journal entry with its food history and meal type from one joined row. The
     * unprefixed columns Calories, IsActive, mSyncStatusId and mContentType are also read by
     * fillFoodHistoryEntityFromCursor, so the entry and its food receive the same values from
     * them. DateCreated is likewise shared with fillMealTypeFromCursor.
     */
    public static JournalEntry fillJournalEntryFromCursor(Cursor cursor) {
        JournalEntry journalEntry = new JournalEntry();
        journalEntry.setmJournalEntryId(cursor.getInt(cursor
                .getColumnIndex("mJournalEntryId")));
        journalEntry.setsJournalEntryId(cursor.getInt(cursor
                .getColumnIndex("sJournalEntryId")));
        journalEntry.setmJournalId(cursor.getInt(cursor
                .getColumnIndex("mJournalId")));

        journalEntry.setCalories(cursor.getFloat(cursor
                .getColumnIndex("Calories")));
        journalEntry.setServings(cursor.getFloat(cursor
                .getColumnIndex("Servings")));

        String dateCreated = cursor.getString(cursor
                .getColumnIndex("DateCreated"));
        journalEntry.setDateCreated(JournalDBRepository.parseDatetimeString(
                dateCreated).getTime());

        journalEntry.setmSyncStatusId(cursor.getInt(cursor
                .getColumnIndex("mSyncStatusId")));
        journalEntry.setmContentType(cursor.getInt(cursor
                .getColumnIndex("mContentType")));
        int isActive = cursor.getInt(cursor
                .getColumnIndex("IsActive"));
        boolean active = isActive == 1;
        journalEntry.setActive(active);

        // A new FoodHistory is filled from this same row rather than being looked up by id.
        FoodHistory foodHistory = new FoodHistory();
        fillFoodHistoryEntityFromCursor(cursor, foodHistory);
        journalEntry.setmFoodHistory(foodHistory);
        journalEntry.setmMealType(fillMealTypeFromCursor(cursor));

        return journalEntry;
    }

    /**
     * Fills only the entry's own columns from the current row. Unlike the food version, it
     * attaches no Exercise or other nested object.
     */
    public static ExerciseJournalEntry fillExerciseJournalEntryFromCursor(
            Cursor cursor) {
        ExerciseJournalEntry exerciseJournalEntry = new ExerciseJournalEntry();
        exerciseJournalEntry.setmExerciseJournalEntryId(cursor.getInt(cursor
                .getColumnIndex("mExerciseJournalEntryId")));
        exerciseJournalEntry.setsExerciseJournalEntryId(cursor.getInt(cursor
                .getColumnIndex("sExerciseJournalEntryId")));
        exerciseJournalEntry.setmExerciseId(cursor.getInt(cursor
                .getColumnIndex("mExerciseId")));
        exerciseJournalEntry.setmJournalId(cursor.getInt(cursor
                .getColumnIndex("mJournalId")));

        exerciseJournalEntry.setDurationMins(cursor.getInt(cursor
                .getColumnIndex("DurationMins")));
        exerciseJournalEntry.setCurrentWeightLbs(cursor.getFloat(cursor
                .getColumnIndex("currentWeightLbs")));

        exerciseJournalEntry.setmSyncStatusId(cursor.getInt(cursor
                .getColumnIndex("mSyncStatusId")));
        exerciseJournalEntry.setmContentType(cursor.getInt(cursor
                .getColumnIndex("mContentType")));

        return exerciseJournalEntry;
    }

    /**
     * Walks the cursor forward from its current position with moveToNext and adds one entry per
     * row, then replaces the journal's food list with the result. A fresh cursor starts before the
     * first row, so every row is read. If the caller has already moved the cursor, the earlier
     * rows are skipped. An empty cursor gives an empty list, not null, and the cursor is left past
     * the last row.
     */
    public static Journal fillJournalFoodsFromCursor(Journal journal, Cursor foodsCursor) {
        List<JournalEntry> foodEntries = new ArrayList<>();
        while (foodsCursor.moveToNext()) {
            foodEntries.add(JournalDBRepositoryHelper
                    .fillJournalEntryFromCursor(foodsCursor));
        }
        journal.setFoodEntries(foodEntries);
        return journal;
    }

    public static Journal fillJournalExercisesFromCursor(Journal journal, Cursor exercisesCursor) {
        // The list is presized to getCount(), which is the total number of rows in the cursor.
        List<ExerciseJournalEntry> exerciseEntries = new ArrayList<>(exercisesCursor.getCount());
        while (exercisesCursor.moveToNext()) {
            exerciseEntries.add(JournalDBRepositoryHelper.fillExerciseJournalEntryFromCursor(exercisesCursor));
        }
        journal.setExerciseEntries(exerciseEntries);
        return journal;
    }


    /**
     * Builds a custom food and its embedded food history from one row. Its sync-status and
     * food-history ids come from customFood-prefixed aliases, so they stay distinct from the
     * mSyncStatusId column that fillFoodHistoryEntityFromCursor reads. Any exception inside the
     * try is printed and clears the date. The object is still returned with whatever fields were
     * set before the failure.
     */
    public static CustomFood fillCustomFoodsFromCursor(Cursor cursor) {
        String dateAdded = null;
        CustomFood customFoodObject = new CustomFood();
        dateAdded = cursor.getString(cursor
                .getColumnIndex("DateAdded"));
        try {
            // A null date skips parsing and leaves the date unset, and the remaining fields are
            // still read.
            if (dateAdded != null)
                customFoodObject.setDateAdded(DateUtil.getDatabaseDateFormatter()
                        .parse(dateAdded));
            customFoodObject.setmCustomFoodId(cursor.getInt(cursor.getColumnIndex("mCustomFoodId")));
            customFoodObject.setmSyncStatusId(cursor.getInt(cursor.getColumnIndex("customFoodmSyncStatusId")));
            customFoodObject.setmUserId(cursor.getInt(cursor.getColumnIndex("mUserId")));
            customFoodObject.setmFoodHistoryId(cursor.getInt(cursor.getColumnIndex("customFoodmFoodHistoryId")));
            // sCustomFoodId is optional: when the query did not select it, getColumnIndex returns
            // -1 and the field keeps its default. The other columns here are read without this
            // check.
            if (cursor.getColumnIndex("sCustomFoodId") > -1)
                customFoodObject.setsCustomFoodId(cursor.getInt(cursor.getColumnIndex("sCustomFoodId")));

            FoodHistory foodHistory = new FoodHistory();
            customFoodObject.setFoodHistory(JournalDBRepositoryHelper.fillFoodHistoryEntityFromCursor(cursor, foodHistory));
        } catch (Exception e) {
            e.printStackTrace();
            // Example: if the formatter rejects the date text, ParseException is thrown before any
            // id is read, so the object comes back holding only defaults and a null date.
            customFoodObject.setDateAdded(null);
        }
        return customFoodObject;
    }

    /**
     * Fills an existing journal from the journal-prefixed aliases of a joined row and returns
     * nothing. Only ParseException is caught: a failed parse leaves the journal with a null date,
     * while any other exception from the formatter propagates to the caller.
     */
    public static void fillJournalFromCustomColumnIndex(Journal journal, Cursor journalCursor) {
        journal.setmJournalId(journalCursor.getInt(journalCursor.getColumnIndex("journalmJournalId")));
        journal.setsJournalId(journalCursor.getInt(journalCursor.getColumnIndex("journalsJournalId")));
        journal.setmUserId(journalCursor.getInt(journalCursor.getColumnIndex("journalmUserId")));
        journal.setmSyncStatusId(journalCursor.getInt(journalCursor.getColumnIndex("journalmSyncStatusId")));
        String dateAdded = journalCursor.getString(journalCursor.getColumnIndex("journalJournalDate"));
        try {
            journal.setJournalDate(DateUtil.getDatabaseDateFormatter().parse(dateAdded));
        } catch (ParseException e) {
            e.printStackTrace();
            journal.setJournalDate(null);
        }
    }

    /**
     * Fills the given entry from prefixed aliases and attaches a new Exercise built from the same
     * row. exercisemExerciseId supplies both the entry's exercise id and the exercise's own id, so
     * the two always agree. The journal id comes from journalmJournalId, the same alias the
     * journal filler reads. Unlike fillExerciseFromCursor, this does not set the exercise's
     * category, image, free flag or fitness level.
     */
    public static void fillExerciseEntryFromCustomCoulmnIndex(ExerciseJournalEntry exerciseEntry, Cursor journalCursor) {
        exerciseEntry.setmExerciseJournalEntryId(journalCursor.getInt(journalCursor.getColumnIndex("exerciseJournalEntrymExerciseJournalEntryId")));
        exerciseEntry.setsExerciseJournalEntryId(journalCursor.getInt(journalCursor.getColumnIndex("exerciseJournalEntrysExerciseJournalEntryId")));
        exerciseEntry.setmExerciseId(journalCursor.getInt(journalCursor.getColumnIndex("exercisemExerciseId")));
        exerciseEntry.setmJournalId(journalCursor.getInt(journalCursor.getColumnIndex("journalmJournalId")));
        exerciseEntry.setDurationMins(journalCursor.getInt(journalCursor.getColumnIndex("exerciseJournalEntryDurationMins")));
        exerciseEntry.setCurrentWeightLbs(journalCursor.getFloat(journalCursor.getColumnIndex("exerciseJournalEntryCurrentWeightLbs")));
        exerciseEntry.setmSyncStatusId(journalCursor.getInt(journalCursor.getColumnIndex("exerciseJournalEntrymSyncStatusId")));
        exerciseEntry.setmContentType(journalCursor.getInt(journalCursor.getColumnIndex("exerciseJournalEntrymContentType")));

        Exercise exercise = new Exercise();
        exercise.setmExerciseId(journalCursor.getInt(journalCursor.getColumnIndex("exercisemExerciseId")));
        exercise.setsExerciseId(journalCursor.getInt(journalCursor.getColumnIndex("exercisesExerciseId")));
        exercise.setExerciseName(journalCursor.getString(journalCursor.getColumnIndex("exerciseExerciseName")));
        exercise.setExerciseDescription(journalCursor.getString(journalCursor.getColumnIndex("exerciseExerciseDescription")));
        exercise.setMets(journalCursor.getFloat(journalCursor.getColumnIndex("exerciseMETS")));
        exercise.setExerciseIntesity(journalCursor.getString(journalCursor.getColumnIndex("exerciseExerciseIntensity")));
        exercise.setActive(journalCursor.getInt(journalCursor.getColumnIndex("exerciseIsActive")) == 1);
        exercise.setDisplay(journalCursor.getInt(journalCursor.getColumnIndex("exerciseDisplay")) == 1);
        exerciseEntry.setExercise(exercise);
    }

    /**
     * Counterpart of fillJournalEntryFromCursor for prefixed aliases. Because each table's columns
     * carry their own prefix, the entry, food history and meal type each get their own calories,
     * active flag, sync status and dates instead of sharing one column. The food-history and
     * meal-type reads are written inline rather than through the plain fillers, so a column added
     * to one path has to be added to the other as well.
     */
    public static void fillJournalEntryFromCustomColumnIndex(JournalEntry journalEntry, Cursor journalCursor) {
        journalEntry.setmJournalEntryId(journalCursor.getInt(journalCursor.getColumnIndex("journalEntrymJournalEntryId")));
        journalEntry.setsJournalEntryId(journalCursor.getInt(journalCursor.getColumnIndex("journalEntrysJournalEntryId")));
        journalEntry.setmJournalId(journalCursor.getInt(journalCursor.getColumnIndex("journalmJournalId")));
        journalEntry.setCalories(journalCursor.getFloat(journalCursor.getColumnIndex("journalEntryCalories")));
        journalEntry.setServings(journalCursor.getFloat(journalCursor.getColumnIndex("journalEntryServings")));
        String dateCreated = journalCursor.getString(journalCursor
                .getColumnIndex("journalEntryDateCreated"));
        journalEntry.setDateCreated(JournalDBRepository.parseDatetimeString(
                dateCreated).getTime());
        journalEntry.setmSyncStatusId(journalCursor.getInt(journalCursor.getColumnIndex("journalEntrymSyncStatusId")));
        journalEntry.setmContentType(journalCursor.getInt(journalCursor.getColumnIndex("journalEntrymContentType")));
        // Here any positive value counts as active, while the food-history flags below require
        // exactly 1. A stored 2 is therefore active for the entry but inactive for its food.
        journalEntry.setActive(journalCursor.getInt(journalCursor.getColumnIndex("journalEntryIsActive")) > 0);

        FoodHistory foodHistory = new FoodHistory();
        foodHistory.setMFoodId(journalCursor.getInt(journalCursor.getColumnIndex("foodHistorymFoodHistoryId")));
        foodHistory.setSFoodId(journalCursor.getInt(journalCursor.getColumnIndex("foodHistorysFoodHistoryId")));
        foodHistory.setName(journalCursor.getString(journalCursor.getColumnIndex("foodHistoryFoodName")));
        foodHistory.setServingSize(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistoryServingSize")));
        foodHistory.setServingUnit(journalCursor.getString(journalCursor.getColumnIndex("foodHistoryServingUnit")));
        foodHistory.setCalories(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistoryCalories")));
        foodHistory.setTotalFat(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistoryTotalFat")));
        foodHistory.setSaturatedFat(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistorySaturatedFat")));
        foodHistory.setCholesterol(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistoryCholesterol")));
        foodHistory.setSodium(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistorySodium")));
        foodHistory.setCarbs(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistoryCarbs")));
        foodHistory.setProtein(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistoryProtein")));
        foodHistory.setSugar(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistorySugar")));
        foodHistory.setFiber(journalCursor.getFloat(journalCursor.getColumnIndex("foodHistoryFiber")));
        foodHistory.setActive(journalCursor.getInt(journalCursor.getColumnIndex("foodHistoryIsActive")) == 1);
        foodHistory.setUserFood(journalCursor.getInt(journalCursor.getColumnIndex("foodHistoryIsUserFood")) == 1);
        foodHistory.setGeneric(journalCursor.getInt(journalCursor.getColumnIndex("foodHistoryIsGeneric")) == 1);
        foodHistory.setRestaurant(journalCursor.getInt(journalCursor.getColumnIndex("foodHistoryIsRestaurant")) == 1);
        foodHistory.setStore(journalCursor.getInt(journalCursor.getColumnIndex("foodHistoryIsStore")) == 1);
        foodHistory.setmSyncStatusId(journalCursor.getInt(journalCursor.getColumnIndex("foodHistorymSyncStatusId")));
        foodHistory.setSource(journalCursor.getString(journalCursor.getColumnIndex("foodHistorySource")));
        foodHistory.setMContentType(journalCursor.getInt(journalCursor.getColumnIndex("foodHistorymContentType")));

        journalEntry.setmFoodHistory(foodHistory);

        MealType mealType = new MealType();
        mealType.setmMealTypeId(journalCursor.getInt(journalCursor.getColumnIndex("mealTypemMealTypeId")));
        mealType.setsMealTypeId(journalCursor.getInt(journalCursor.getColumnIndex("mealTypesMealTypeId")));
        mealType.setMealType(journalCursor.getString(journalCursor.getColumnIndex("mealTypeMealType")));
        mealType.setSortOrder(journalCursor.getInt(journalCursor.getColumnIndex("mealTypeSortOrder")));
        // The local dateCreated is reused for the meal type's own date column and parsed the same
        // way as the entry's.
        dateCreated = journalCursor.getString(journalCursor.getColumnIndex("mealTypeDateCreated"));
        mealType.setDateCreated(JournalDBRepository.parseDatetimeString(dateCreated).getTime());
        mealType.setIsDefault(journalCursor.getInt(journalCursor.getColumnIndex("mealTypeIsDefault")));

        journalEntry.setmMealType(mealType);
    }


}

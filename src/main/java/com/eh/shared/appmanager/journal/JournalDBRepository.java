/*
 * Reads and writes the local SQLite journal store: one mJournal row per user and date, with food
 * entries (mJournalEntry) and exercise entries (mExerciseJournalEntry) hanging off it. Read
 * methods build two SELECTs that share one column list, one for the food half and one for the
 * exercise half, and join them with UNION so a single cursor carries both kinds of entry. Every
 * read is scoped to the static UserManager.user, so that user must be set first. createJournal
 * looks up an existing journal for the date and either updates it through updateJournalForDate or
 * inserts a new row. Sync state is kept in mSyncStatusId columns using JournalSyncDTOAction
 * values.
 */
package com.eh.shared.appmanager.journal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.JournalSyncDTOAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Journal database repository.
 */
public class JournalDBRepository {
    /**
     * Used only for diagnostics; every failure handled in this class is logged here and then
     * swallowed.
     */
    private static final Logger LOG = Logger.getLogger(JournalDBRepository.class);
    /**
     * Shared by parseDatetimeString, createJournal and updateJournalForDate, so stored JournalDate
     * strings and parsed ones use the same pattern; other methods fetch their own formatter from
     * DateUtil.
     */
    protected static final SimpleDateFormat DATE_TIME_FORMATTER = DateUtil.getDatabaseDateFormatter();
    /**
     * Every query, insert, update and delete in this class goes through this adapter, which is set
     * once by the constructor.
     */
    protected BaseDBAdapter db;

    public JournalDBRepository(BaseDBAdapter adapter) {
        this.db = adapter;
    }

    /**
     * Parse datetime string using <b>DATE_TIME_FORMATTER</b>.
     *
     * @param dateString - datetime String
     * @return - {@link Calendar} instance, or null if the string is empty or can't be parsed
     */
    public static Calendar parseDatetimeString(final String dateString) {
        // Stays null when the input is empty or fails to parse, so callers must handle a null
        // result rather than an exception.
        Calendar cal = null;

        if (TextUtils.isEmpty(dateString)) {
            LOG.w("parseDatetimeString(): dateString is EMPTY");
        } else {
            LOG.d("parseDatetimeString(): dateString - " + dateString);
            try {
                Date date = DATE_TIME_FORMATTER.parse(dateString);
                // Calendar.getInstance uses the default time zone and locale, so the parsed Date
                // is placed in the device's calendar.
                cal = Calendar.getInstance();
                cal.setTime(date);
            } catch (ParseException e) {
                LOG.e(e, "parseDatetimeString(): while parse dateString - " + dateString);
            }
        }
        return cal;
    }

    /**
     * Journal entries of the current user that still need syncing.
     */
    public Cursor getCursorForJournalToSync() {
        // Read from the static current user, which must be set before this is called.
        int userId = UserManager.user.mUserId;
        // showDeleted has no effect here, because both query builders check forSync first and
        // apply the "not None" entry filter instead.
        boolean showDeleted = true;
        boolean forSync = true;
        // Filters on the journal's own sync status, while the entry-level status filter sits in
        // the join ON clauses; the leading 1=1 lets each condition start with AND.
        String whereToSync = " WHERE 1=1 AND mUserId = " + userId + " AND journal.mSyncStatusId != " +
                JournalSyncDTOAction.JournalSyncDTOActionNone.getValue();

        // The same WHERE string is appended to both halves, because each half is a complete SELECT
        // and UNION needs them to have matching column lists, which the shared select clause
        // provides.
        String sql = getJournalFoodsQuery(showDeleted, forSync) + whereToSync + " UNION " +
                getJournalExercisesQuery(showDeleted, forSync) + whereToSync;

        return db.rawQuery(sql, null);
    }

    /**
     * Get food and exercise journal entries for Date
     *
     * @param date        - дата по которой ищем записи дневника
     * @param showDeleted - выводить удаленные
     */
    public Cursor getJournalForDate(final Date date, final boolean showDeleted) {
        int userId = UserManager.user.mUserId;
        boolean forSync = false;

        // Both bounds are the same formatted string, so this selects journals whose JournalDate
        // equals it exactly, compared as text.
        String dateString = DateUtil.getDatabaseDateFormatter().format(date);

        String whereDate = " WHERE 1=1 AND mUserId = " + userId + " AND journal.JournalDate >= '" + dateString +
                "' AND journal.JournalDate <= '" + dateString + "'";

        // The ORDER BY applies to the whole UNION. Rows for a date come newest date first, then by
        // food name; exercise rows have a NULL FoodName, and SQLite sorts NULL before any value in
        // ascending order, so they come ahead of food rows on the same date.
        String sql = getJournalFoodsQuery(showDeleted, forSync) + whereDate + " UNION " +
                getJournalExercisesQuery(showDeleted, forSync) + whereDate +
                " order by journal.JournalDate desc, foodHistory.FoodName asc ";

        return db.rawQuery(sql, null);
    }

    /**
     * Get food and exercise journal entries for DateRange
     *
     * @param startDate   - начальная дата диапазона
     * @param endDate     - конечная дата диапазона
     * @param showDeleted - выводить удаленные
     */
    public Cursor getJournalForDateRange(final Date startDate, final Date endDate, final boolean showDeleted) {
        int userId = UserManager.user.mUserId;
        boolean forSync = false;

        // Both ends are formatted separately and used as inclusive text bounds on JournalDate.
        String startDateString = DateUtil.getDatabaseDateFormatter().format(startDate);
        String endDateString = DateUtil.getDatabaseDateFormatter().format(endDate);

        String whereDate = " WHERE 1=1 AND mUserId = " + userId + " AND journal.JournalDate >= '" + startDateString +
                "' AND journal.JournalDate <= '" + endDateString + "'";

        String sql = getJournalFoodsQuery(showDeleted, forSync) + whereDate + " UNION " +
                getJournalExercisesQuery(showDeleted, forSync) + whereDate +
                " order by journal.JournalDate desc, foodHistory.FoodName asc ";

        return db.rawQuery(sql, null);
    }

    /**
     * Get mJournal from mJournalId
     *
     * @param mJournalId
     */
    public Cursor getJournalFromId(final int mJournalId) {
        // The id is also matched against the current user, so an id belonging to another user
        // gives an empty cursor. The cursor is returned unpositioned and the caller must move it
        // before reading.
        String selectQuery = " SELECT mJournalId, sJournalId,  mUserId, mSyncStatusId, JournalDate FROM  mJournal " +
                " WHERE mUserId = " + UserManager.user.mUserId + " AND mJournalId = " + mJournalId;
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Unlike the other lookups, this one moves the cursor to its first row before returning it, so
     * createJournal can read column 0 (mJournalId) straight away when getCount() is positive.
     */
    public Cursor journalForDateExists(String journaldate) {
        String selectQuery = " SELECT mJournalId, sJournalId,  mUserId, mSyncStatusId, JournalDate FROM  mJournal " +
                " WHERE mUserId = " + UserManager.user.mUserId + " AND JournalDate = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(journaldate)});
        c.moveToFirst();
        return c;
    }

    /**
     * Создает запись дневника за дату либо обновляет существующую.
     *
     * @param journal
     * @return id записи дневника или 0
     */
    public int createJournal(Journal journal) {
        try {
            // A null date or a non-positive user id returns 0 without touching the database, the
            // same value used for failure.
            if (journal.getJournalDate() != null && journal.getmUserId() > 0) {
                String dateAsString = DATE_TIME_FORMATTER.format(journal.getJournalDate()).toString();
                Cursor c = journalForDateExists(dateAsString);
                int rowid = 0;
                int count = c.getCount();
                // The existing id has to be read before close(); it is only used as a fallback
                // below.
                int existingId = count > 0 ? c.getInt(0) : 0;
                c.close();

                //if journal exists, update it and return the mJournalID
                if (count > 0) {
                    // updateJournalForDate returns the passed journal's own mJournalId when rows
                    // changed, not the id it found in the table.
                    rowid = updateJournalForDate(journal);
                    // Covers a journal object that has no id yet. For example, if the passed
                    // journal has mJournalId 0 and the stored row has id 7, the update returns 0
                    // and this returns 7. If the passed journal has id 5, the result is 5 when the
                    // update succeeds and 0 when it doesn't.
                    if (rowid <= 0 && journal.getmJournalId() <= 0) rowid = existingId;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("mUserId", journal.getmUserId());
                    values.put("JournalDate", dateAsString);
                    // A missing or non-positive server id is stored as 0.
                    values.put("sJournalId",
                            (journal.getsJournalId() > 0) ? journal.getsJournalId() : 0);
                    // New journal rows start in the None sync state, so getCursorForJournalToSync
                    // skips them until their status is changed.
                    values.put("mSyncStatusId", JournalSyncDTOAction
                            .JournalSyncDTOActionNone.getValue());
                    // The insert result is returned as the journal id.
                    rowid = db.insert("mJournal", null, values);
                }
                return rowid;
            } else {
                return 0;
            }
        } catch (SQLiteException e) {
            LOG.d("Create Journal Exception" + e);
            return 0;
        }
    }

    /**
     * Обновляет запись дневника.
     *
     * @param journal
     * @return mJournalId при успешном обновлении, иначе 0
     */
    public int updateJournalForDate(Journal journal) {
        int rowid = 0;
        String dateAsString = "";

        try {
            // A null date throws inside the try and so returns 0.
            dateAsString = DATE_TIME_FORMATTER.format(journal.getJournalDate()).toString();

            ContentValues values = new ContentValues();
            // The sync status is always overwritten with the journal's value. sJournalId is only
            // written when it is positive, so a server id already stored is not cleared by an
            // object that carries 0.
            values.put("mSyncStatusId", journal.getmSyncStatusId());

            if (journal.getsJournalId() > 0) {
                values.put("sJournalId", journal.getsJournalId());
            }

            String[] whereclause = {dateAsString};
            // Matches on the exact date string and the journal's user id, not on mJournalId, so
            // one call updates that user's journal for that date.
            rowid = db.update("mJournal", values, "JournalDate = ? AND mUserId =" + journal.getmUserId(), whereclause);
            // A positive update result becomes the caller-supplied id, which is 0 when the journal
            // has none; createJournal fills that case in from the existing row.
            if (rowid > 0) rowid = journal.getmJournalId();
        } catch (Exception e) {
            LOG.d("Update Journal Exception" + e.toString());
            rowid = 0;
        }
        return rowid;
    }

    /**
     * Deletes food and exercise entries whose own mSyncStatusId is 0 from journals with this date.
     * The subqueries match on the date only, not on the user.
     */
    public void deleteSyncedFoodAndExerciseEntriesForDate(Date journalDate) {
        try {
            String date = DateUtil.getDatabaseDateFormatter().format(journalDate);

            String deleteQuery = "DELETE FROM mJournalEntry  WHERE  mjournalentryid  IN " +
                    " (SELECT mJournalEntryId FROM mJournalEntry entry, mJournal journal " +
                    " WHERE  journal.mJournalId = entry.mJournalId  AND entry.mSyncStatusId == 0 " +
                    " AND journal.JournalDate = '" + date + "')";
            Cursor deleteCursor = db.rawQuery(deleteQuery, null);
            // The cursor is stepped once so the DELETE statement actually runs before the cursor
            // is closed.
            deleteCursor.moveToNext();
            deleteCursor.close();

            deleteQuery = "DELETE FROM mExerciseJournalEntry  WHERE mExerciseJournalEntryId IN " +
                    " (SELECT mExerciseJournalEntryId FROM mExerciseJournalEntry entry, mJournal journal " +
                    " WHERE  journal.mJournalId = entry.mJournalId  AND entry.mSyncStatusId == 0 " +
                    " AND journal.JournalDate = '" + date + "')";

            // The exercise-table delete runs only if the food-table delete did not throw, since
            // both share one try block.
            deleteCursor = db.rawQuery(deleteQuery, null);
            deleteCursor.moveToNext();
            deleteCursor.close();

        } catch (Exception e) {
            LOG.d("Delete journal Data Exception" + e.toString());
        }
    }

    /**
     * Every column is aliased as table prefix plus column name, so callers read values by these
     * aliases. Both UNION halves use this same list, so the column count and order always match.
     */
    protected String getJournalEntriesSelectClause() {
        return " SELECT  journal.mJournalId journalmJournalId, journal.sJournalId journalsJournalId, " +
                " journal.mUserId journalmUserId, journal.JournalDate journalJournalDate, " +
                " journal.mSyncStatusId journalmSyncStatusId, " +
                " journalEntry.mJournalEntryId journalEntrymJournalEntryId,journalEntry.sJournalEntryId journalEntrysJournalEntryId, " +
                " journalEntry.mContentType journalEntrymContentType,journalEntry.Calories journalEntryCalories, " +
                " journalEntry.Servings journalEntryServings, journalEntry.DateCreated journalEntryDateCreated, " +
                " journalEntry.IsActive as journalEntryIsActive,journalEntry.mSyncStatusId journalEntrymSyncStatusId, " +
                " mealType.mMealTypeId mealTypemMealTypeId, mealType.sMealTypeId mealTypesMealTypeId, " +
                " mealType.MealType mealTypeMealType,mealType.SortOrder mealTypeSortOrder, " +
                " mealType.DateCreated mealTypeDateCreated, mealType.IsDefault mealTypeIsDefault," +
                " foodHistory.mFoodHistoryId foodHistorymFoodHistoryId,foodHistory.sFoodHistoryId foodHistorysFoodHistoryId, " +
                " foodHistory.FoodName foodHistoryFoodName,foodHistory.ServingSize foodHistoryServingSize, " +
                " foodHistory.ServingUnit foodHistoryServingUnit,foodHistory.Calories foodHistoryCalories, " +
                " foodHistory.TotalFat foodHistoryTotalFat,foodHistory.SaturatedFat foodHistorySaturatedFat, " +
                " foodHistory.Cholesterol foodHistoryCholesterol,foodHistory.Sodium foodHistorySodium, " +
                " foodHistory.Carbs foodHistoryCarbs,foodHistory.Protein foodHistoryProtein, " +
                " foodHistory.Sugar foodHistorySugar,foodHistory.Fiber foodHistoryFiber, " +
                " foodHistory.IsActive foodHistoryIsActive,foodHistory.IsUserFood foodHistoryIsUserFood, " +
                " foodHistory.IsGeneric foodHistoryIsGeneric, foodHistory.IsRestaurant foodHistoryIsRestaurant, " +
                " foodHistory.IsStore foodHistoryIsStore, foodHistory.mContentType foodHistorymContentType, " +
                " foodHistory.mSyncStatusId foodHistorymSyncStatusId, foodHistory.Source foodHistorySource, " +
                " exerciseJournalEntry.mExerciseJournalEntryId exerciseJournalEntrymExerciseJournalEntryId, " +
                " exerciseJournalEntry.sExerciseJournalEntryId exerciseJournalEntrysExerciseJournalEntryId, " +
                " exerciseJournalEntry.DurationMins exerciseJournalEntryDurationMins, " +
                " exerciseJournalEntry.CurrentWeightLbs exerciseJournalEntryCurrentWeightLbs, " +
                " exerciseJournalEntry.mSyncStatusId as exerciseJournalEntrymSyncStatusId, " +
                " exerciseJournalEntry.mContentType as exerciseJournalEntrymContentType, " +
                " exercise.mExerciseId exercisemExerciseId,exercise.sExerciseId exercisesExerciseId, " +
                " exercise.ExerciseName exerciseExerciseName, exercise.ExerciseDescription exerciseExerciseDescription, " +
                " exercise.METS exerciseMETS, exercise.ExerciseIntensity exerciseExerciseIntensity, " +
                " exercise.IsActive exerciseIsActive, exercise.Display exerciseDisplay, " +
                " category.mExerciseCategoryId categorymExerciseCategoryId, " +
                " category.sExerciseCategoryId categorysExerciseCategoryId, " +
                " category.CategoryName categoryCategoryName, category.Description categoryDescription, " +
                " category.IsActive categoryIsActive ";
    }

    /**
     * The entry filters are added to the LEFT JOIN ON clauses, not to a WHERE. When an entry is
     * filtered out, the journal row still appears with NULL entry columns instead of disappearing.
     * With forSync, entries in the None state are excluded. Otherwise, when showDeleted is false,
     * entries in the Delete state are excluded, and when it is true nothing is excluded.
     */
    protected String getJournalFoodsQuery(boolean showDeleted, boolean forSync) {
        String showDeletedStringFood = "";
        String showDeletedStringExercise = "";
        if (forSync) {
            showDeletedStringFood = " AND journalEntry.mSyncStatusId != " +
                    JournalSyncDTOAction.JournalSyncDTOActionNone.getValue();

            showDeletedStringExercise = " AND exerciseJournalEntry.mSyncStatusId !=  " +
                    JournalSyncDTOAction.JournalSyncDTOActionNone.getValue();
        } else if (!showDeleted) {
            showDeletedStringFood = " AND journalEntry.mSyncStatusId != " +
                    JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue();

            showDeletedStringExercise = " AND exerciseJournalEntry.mSyncStatusId !=  " +
                    JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue();
        }

        // exercise tables are joined ON 1=2 so this half of the UNION only yields food columns
        return getJournalEntriesSelectClause()
                + " FROM mJournal journal" +
                " LEFT JOIN mJournalEntry journalEntry" +
                " ON  journalEntry.mJournalId = journal.mJournalId " +
                showDeletedStringFood +
                " LEFT JOIN mMealType mealType \tON mealType.mMealTypeId = journalEntry.mMealTypeId \t" +
                " LEFT JOIN mFoodHistory foodHistory ON foodHistory.mFoodHistoryId =  journalEntry.mFoodHistoryId" +
                " LEFT JOIN mExerciseJournalEntry exerciseJournalEntry  ON 1=2  " +
                showDeletedStringExercise +
                " LEFT JOIN mExercise exercise  ON exerciseJournalEntry.mExerciseId = exercise.mExerciseId" +
                " and  exercise.mContentType = " +
                ContentType.ContentTypeExercise.getValue() +
                " LEFT JOIN mExerciseCategory category ON  exercise.mExerciseCategoryId = category.mExerciseCategoryId ";
    }

    /**
     * The branch logic for the filters matches getJournalFoodsQuery, so the two halves always
     * apply the same status rules.
     */
    protected String getJournalExercisesQuery(boolean showDeleted, boolean forSync) {
        String showDeletedStringFood = "";
        String showDeletedStringExercise = "";
        if (forSync) {
            showDeletedStringFood = " AND journalEntry.mSyncStatusId != " +
                    JournalSyncDTOAction.JournalSyncDTOActionNone.getValue();

            showDeletedStringExercise = " AND exerciseJournalEntry.mSyncStatusId !=  " +
                    JournalSyncDTOAction.JournalSyncDTOActionNone.getValue();
        } else if (!showDeleted) {
            showDeletedStringFood = " AND journalEntry.mSyncStatusId != " +
                    JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue();

            showDeletedStringExercise = " AND exerciseJournalEntry.mSyncStatusId !=  " +
                    JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue();
        }

        // food tables are joined ON 1=2 so this half of the UNION only yields exercise columns
        return getJournalEntriesSelectClause()
                + " FROM mJournal journal" +
                " LEFT JOIN mJournalEntry journalEntry ON 1=2 " +
                showDeletedStringFood +
                " LEFT JOIN mMealType mealType ON mealType.mMealTypeId = journalEntry.mMealTypeId \t" +
                "LEFT JOIN  mFoodHistory foodHistory ON foodHistory.mFoodHistoryId = journalEntry.mFoodHistoryId " +
                " LEFT JOIN mExerciseJournalEntry exerciseJournalEntry ON journal.mJournalId = " +
                " exerciseJournalEntry.mJournalId " +
                showDeletedStringExercise +
                " JOIN mExercise exercise ON exerciseJournalEntry.mExerciseId = exercise.mExerciseId " +
                " and exercise.mContentType = " +
                ContentType.ContentTypeExercise.getValue() +
                " LEFT JOIN mExerciseCategory category ON exercise.mExerciseCategoryId = category.mExerciseCategoryId ";
    }

    /**
     * Builds a complete mFoodHistory row from a FoodHistory. IsActive, IsUserFood and IsGeneric
     * are always set to 1 whatever the source object holds.
     */
    protected ContentValues foodToContentValues(FoodHistory food) {
        ContentValues cv = new ContentValues();

        // Each call computes a fresh local id from the current maximum, so the row must be
        // inserted before the next call, or two rows get the same id.
        cv.put("mFoodHistoryId", getNewMFoodHistoryId());
        cv.put("sFoodHistoryId", food.getSFoodId());
        cv.put("FoodName", food.getFoodName());
        cv.put("ServingSize", food.getServingSize());
        cv.put("ServingUnit", food.getServingUnit());
        cv.put("Calories", food.getCalories());
        cv.put("TotalFat", food.getTotalFat());
        cv.put("SaturatedFat", food.getSaturatedFat());
        cv.put("Cholesterol", food.getCholesterol());
        cv.put("Sodium", food.getSodium());
        cv.put("Carbs", food.getCarbs());
        cv.put("Protein", food.getProtein());
        cv.put("Sugar", food.getSugar());
        cv.put("Fiber", food.getFiber());
        cv.put("IsActive", 1);
        cv.put("IsUserFood", 1);
        cv.put("IsGeneric", 1);
        cv.put("mSyncStatusId", food.getmSyncStatusId());
        cv.put("Source", food.getSource());

        return cv;
    }

    /**
     * Returns one more than the highest stored mFoodHistoryId. For example, a maximum of 41 gives
     * 42. If the query returns no row, the default of 1 is used.
     */
    protected int getNewMFoodHistoryId() {
        Cursor c = null;
        int newFoodHistoryId = 1;
        try {
            String countQuery = "SELECT MAX(mFoodHistoryId) FROM mFoodHistory";

            c = db.rawQuery(countQuery, null);

            if (c.moveToFirst()) {
                newFoodHistoryId = c.getInt(0) + 1;
            }
        } finally {
            // The cursor is closed in finally so it is released even if the query or the read
            // throws, although the exception itself still propagates.
            if (c != null) {
                c.close();
            }
        }
        return newFoodHistoryId;
    }

    /**
     * Builds the row that links a food history id to a user. Its status is Add, so it is picked up
     * for syncing, and DateAdded is the current time in the database date format.
     */
    protected ContentValues createCustomFoodValues(final int mUserId, final int rowid) {
        ContentValues cv = new ContentValues();

        cv.put("mFoodHistoryId", rowid);
        cv.put("mSyncStatusId", JournalSyncDTOAction.JournalSyncDTOActionAdd.getValue());
        cv.put("DateAdded", DateUtil.getDatabaseDateFormatter().format(new Date()));
        cv.put("mUserId", mUserId);

        return cv;
    }


}

/*
 * Reads and writes exercise catalogue rows (mExercise joined to mExerciseCategory) and per-journal
 * exercise entries (mExerciseJournalEntry) through the db handle inherited from
 * JournalDBRepository. Query methods hand back open Cursors that the caller must close, while the
 * existence checks close their own. addExercise and addExerciseEntry first probe for an existing
 * row and route to the matching update method, so they act as upserts. The catalogue and search
 * queries keep only active rows whose mContentType equals the exercise code from ContentType.
 */
package com.eh.shared.appmanager.journal;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;

public class ExercisesRepository extends JournalDBRepository {
	private static final Logger LOG = Logger
			.getLogger(ExercisesRepository.class);

	public ExercisesRepository(BaseDBAdapter adapter) {
		super(adapter);
	}

	/**
	 * Lists active, displayed exercises ordered by category id, then by name ignoring case. The
	 * column order in this SELECT matches getAtoZExercises and the search query, so cursors from
	 * all three share the same leading columns.
	 */
	public Cursor getCategorizedExercises(int mUserId) {
		String sql = "SELECT exercise.mExerciseId, exercise.sExerciseId, exercise.mExerciseCategoryId, exercise.ExerciseName, "
				+ " exercise.ExerciseDescription, exercise.Image, exercise.METS, exercise.ExerciseIntensity, exercise.IsActive, exercise.Display, "
				+ " exercise.IsFree, exercise.FitnessLevel, " +

				" exerciseCategory.sExerciseCategoryId, exerciseCategory.CategoryName, exerciseCategory.Description "

				+ " FROM "
				+ " mExercise exercise"

				+ " JOIN mExerciseCategory exerciseCategory ON exercise.mExerciseCategoryId = exerciseCategory.mExerciseCategoryId "

				+ " WHERE "
				+ " exercise.IsActive = 1"
				+ " AND exercise.Display = 1"
				+ " AND exercise.mContentType = "
				+ ContentType.ContentTypeExercise.getValue()
				+ " ORDER BY "
				+ " exercise.mExerciseCategoryId ASC, exercise.ExerciseName COLLATE NOCASE ASC ";

		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * Same columns and filters as getCategorizedExercises, ordered by name alone; COLLATE NOCASE
	 * makes 'abs' and 'Abs' sort together.
	 */
	public Cursor getAtoZExercises(int mUserId) {
		String sql = "SELECT exercise.mExerciseId, exercise.sExerciseId, exercise.mExerciseCategoryId, exercise.ExerciseName, "
				+ " exercise.ExerciseDescription, exercise.Image, exercise.METS, exercise.ExerciseIntensity, exercise.IsActive, exercise.Display, "
				+ " exercise.IsFree, exercise.FitnessLevel, " +

				" exerciseCategory.sExerciseCategoryId, exerciseCategory.CategoryName, exerciseCategory.Description "

				+ " FROM "
				+ " mExercise exercise"

				+ " JOIN mExerciseCategory exerciseCategory ON exercise.mExerciseCategoryId = exerciseCategory.mExerciseCategoryId "

				+ " WHERE "
				+ " exercise.IsActive = 1"
				+ " AND exercise.Display = 1"
				+ " AND exercise.mContentType = "
				+ ContentType.ContentTypeExercise.getValue()
				+ " ORDER BY "
				+ " exercise.ExerciseName COLLATE NOCASE ASC ";

		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * Ranks exercises by how many of this user's journal entries reference them. Each joined entry
	 * row adds one to count(*) for its exercise's group, so an exercise logged 5 times sorts above
	 * one logged twice. Exercises the user never logged produce no row. Unlike the other catalogue
	 * queries, this one filters on IsActive only, not on Display or mContentType.
	 */
	public Cursor getFrequentlyAddedExercises(int mUserId) {
		String sql = "SELECT exercise.mExerciseId, exercise.sExerciseId, exercise.mExerciseCategoryId, exercise.ExerciseName, "
				+ " exercise.ExerciseDescription, exercise.Image, exercise.METS, exercise.ExerciseIntensity, exercise.IsActive, exercise.Display, "
				+ " exercise.IsFree, exercise.FitnessLevel, " +

				" exerciseCategory.sExerciseCategoryId, exerciseCategory.CategoryName, exerciseCategory.Description "

				+ " FROM "
				+ " mExercise exercise"

				+ " JOIN mExerciseCategory exerciseCategory ON exercise.mExerciseCategoryId = exerciseCategory.mExerciseCategoryId "
				+ " JOIN mExerciseJournalEntry exerciseJournalEntry ON exerciseJournalEntry.mExerciseId = exercise.mExerciseId "
				+ " JOIN mJournal journal ON journal.mJournalId = exerciseJournalEntry.mJournalId "

				+ " WHERE "
				+ " journal.mUserId = ? "
			    + " AND exercise.IsActive = 1"
				+ " GROUP BY exercise.mExerciseId, exercise.sExerciseId, exercise.mExerciseCategoryId, exercise.ExerciseName, "
				+ " exercise.ExerciseDescription, exercise.Image, exercise.METS, exercise.ExerciseIntensity, exercise.IsActive, exercise.Display, "
				+ " exercise.IsFree, exercise.FitnessLevel "
				+ " ORDER BY "
				+ " count(*) DESC  LIMIT 1000 ";

		// The user id is bound to the single ? placeholder, as its decimal string.
		Cursor cursor = db.rawQuery(sql, new String[] { Integer
				.toString(mUserId) });
		return cursor;
	}

	
	/**
	 * Builds a scored search. The WHERE clause needs every space-separated word to appear
	 * somewhere in ExerciseName. The CASE then gives each row a Score from the first rule it
	 * meets, from 9 for an exact name down to 1 for a suffix match. Names that meet no rule get 2,
	 * which ranks them above suffix matches. Rows are sorted by Score, then by name, and at most
	 * 100 are returned.
	 */
	public Cursor getExercisesMatchedUserQuery(String searchString,
			int mUserId) {
		LOG.d("getExercisesMatchedUserQuery(): start");

		// escape quotes so the search text stays inside the SQL literals
		searchString = searchString.replace("'", "''");

		// Only the exact form is trimmed. The plural, comma, prefix and suffix patterns use the
		// untrimmed text, and the split below also sees any leading or trailing spaces.
		String exact = searchString.trim();

		// With no wildcard, LIKE must match the whole name, ignoring ASCII case in SQLite. So the
		// query 'run' becomes 'runs', which matches 'Runs' and scores 8.
		String exactPlural = searchString + "s";
		String exactPluralEs = searchString + "es";

		// A name such as 'Running, treadmill' matches 'Running,%' for the query 'Running' and
		// scores 6.
		String startsWithComma = searchString + ",%";
		String startsWithCommaPlural = searchString + "s,%";
		String startsWithCommaPluralEs = searchString + "es,%";

		String startsWith = searchString + "%";
		String endsWith = "%" + searchString;

		// Splitting on a single space means two adjacent spaces yield an empty word. That word
		// becomes '%%', which matches any name.
		String[] numTerms = searchString.split(" ");

		String exactOrString = "";
		String startsWithOrString = "";
		String endsWithOrString = "";

		String matchString = "";

		// Each word becomes an AND-ed contains-condition. For example, 'bench press' gives
		// ExerciseName LIKE '%bench%' AND ExerciseName LIKE '%press%'.
		for (String word : numTerms) {
			word = " '%" + word + "%' ";

			if (TextUtils.isEmpty(matchString))
				matchString = " ExerciseName LIKE " + word;
			else
				matchString = matchString + " AND ExerciseName LIKE " + word;
		}

		// For exactly two words, the exact, prefix and suffix rules also accept the words in
		// either order. So the query 'press bench' scores 9 against the name 'bench press'.
		if (numTerms.length == 2) {


			exactOrString = " OR ExerciseName = '" + numTerms[1] + " "
					+ numTerms[0] + "' OR ExerciseName = '" + numTerms[0] + " "
					+ numTerms[1] + "'";

			startsWithOrString = " OR ExerciseName LIKE '" + numTerms[1] + " "
					+ numTerms[0] + "%' OR ExerciseName LIKE '" + numTerms[0]
					+ " " + numTerms[1] + "%'";

			// These patterns are '%second%first' and '%first%second': the name ends with one word
			// and contains the other somewhere earlier.
			endsWithOrString = " OR ExerciseName LIKE '%" + numTerms[1] + "%"
					+ numTerms[0] + "' OR ExerciseName LIKE '%" + numTerms[0]
					+ "%" + numTerms[1] + "'";

		}

		// CASE stops at the first true WHEN, so the order of the rules sets precedence. A name
		// that is an exact match never falls through to the comma or prefix rules it also
		// satisfies.
		String sql = "SELECT exercise.mExerciseId, exercise.sExerciseId, exercise.mExerciseCategoryId, exercise.ExerciseName, "
				+ " exercise.ExerciseDescription, exercise.Image, exercise.METS, exercise.ExerciseIntensity, exercise.IsActive, exercise.Display, "
				+ " exercise.IsFree, exercise.FitnessLevel, "

				+ " exerciseCategory.sExerciseCategoryId, exerciseCategory.CategoryName, exerciseCategory.Description, "

				+ " CASE "

				+ " WHEN (ExerciseName LIKE '" + exact + "' " + exactOrString
				+ " ) THEN 9 "

				+ " WHEN ExerciseName LIKE '" + exactPlural
				+ "' THEN 8 "
				+ " WHEN ExerciseName LIKE '" + exactPluralEs
				+ "' THEN 8 "

				+ " WHEN ExerciseName LIKE '" + startsWithComma
				+ "' THEN 6 "
				+ " WHEN ExerciseName LIKE '" + startsWithCommaPlural
				+ "' THEN 5 "
				+ " WHEN ExerciseName LIKE '" + startsWithCommaPluralEs
				+ "' THEN 5 "

				+ " WHEN (ExerciseName LIKE '" + startsWith
				+ "' " + startsWithOrString + " ) THEN 3 "

				+ " WHEN (ExerciseName LIKE '" + endsWith + "' "
				+ endsWithOrString + " ) THEN 1 "

				+ " ELSE 2 END as Score "

				+ " FROM "
				+ " mExercise exercise"
				
				+ " JOIN mExerciseCategory exerciseCategory ON exercise.mExerciseCategoryId = exerciseCategory.mExerciseCategoryId "

				+ " WHERE "
				
				+ "(" +
					matchString + 
				")"
				
				+ " AND exercise.IsActive = 1" 
				+ " AND exercise.Display = 1" 
				+ " AND exercise.mContentType = " + ContentType.ContentTypeExercise.getValue()
				
				+ " ORDER BY "
				+ " Score DESC, ExerciseName COLLATE NOCASE ASC "
				+ " LIMIT 100 ";

		LOG.d("getExercisesMatchedUserQuery(): query prepared");
		Cursor cursor = db.rawQuery(sql, null);
		LOG.d("getExercisesMatchedUserQuery(): cursor obtained");
		return cursor;
	}

	

	/**
	 * Returns null without querying when both ids are zero or negative. When both are positive,
	 * the server id sExerciseId takes precedence. The row must be active exercise content, and
	 * LIMIT 1 returns at most one row.
	 */
	public Cursor getExerciseFromId(int mExerciseIdOrZero, int sExerciseIdOrZero) {

		Cursor cursor = null;

		if ((mExerciseIdOrZero > 0) || (sExerciseIdOrZero > 0)) {

			String whereClause = "";

			if (sExerciseIdOrZero > 0) {
				whereClause = " AND exercise.sExerciseId = "	+ sExerciseIdOrZero;
			} else if (mExerciseIdOrZero > 0) {
				whereClause = " AND exercise.mExerciseId = " + mExerciseIdOrZero;
			}

			// Unlike the list queries, this SELECT adds Note, Tips, Thumbnail, mContentType and
			// the category's IsActive. Both tables supply mExerciseCategoryId and IsActive, so
			// those column names appear twice in the cursor.
			String sql = " SELECT exercise.mExerciseId, exercise.sExerciseId, exercise.mExerciseCategoryId, "
					+ " exercise.ExerciseName, exercise.ExerciseDescription, exercise.METS, exercise.ExerciseIntensity, "
					+ " exercise.IsActive, exercise.Display, exercise.FitnessLevel, exercise.Note, exercise.Tips, "
					+ " exercise.Image, exercise.Thumbnail, exercise.IsFree, exercise.mContentType, "

					+ " category.mExerciseCategoryId, category.sExerciseCategoryId, category.CategoryName,  "
					+ " category.Description, category.IsActive "

					+ " FROM mExercise exercise "

					+ " JOIN "
					+ " mExerciseCategory category "
					+ " ON category.mExerciseCategoryId = exercise.mExerciseCategoryId "

					+ " WHERE "
					+ " exercise.mContentType = " + ContentType.ContentTypeExercise.getValue()
					+ " AND exercise.IsActive = 1 "
					+ whereClause + " LIMIT 1 ";

			cursor = db.rawQuery(sql, null);

		}

		return cursor;
	}


	/**
	 * Maps an Exercise onto mExercise columns for both insert and update. mExerciseId is not set,
	 * so an update leaves the stored value alone. FitnessLevel, IsFree, Note, Tips, Thumbnail and
	 * mContentType are not written here.
	 */
	public ContentValues createExerciseContentValues(Exercise exercise) {

		ContentValues cv = new ContentValues();

		cv.put("sExerciseId", exercise.getsExerciseId());
		cv.put("mExerciseCategoryId", exercise.getmExerciseCategoryId());
		cv.put("ExerciseName", exercise.getExerciseName());
		cv.put("ExerciseDescription", exercise.getExerciseDescription());
		cv.put("METS", exercise.getMets());
		cv.put("ExerciseIntensity", exercise.getExerciseIntesity());
		cv.put("IsActive", exercise.isActive());
		cv.put("Display", exercise.isDisplay());
		cv.put("Image", exercise.getImage());

		return cv;
	}

	/**
	 * Returns false for a non-positive id without querying. Otherwise it returns true when any
	 * mExercise row has that server id, whatever its IsActive value. The cursor is closed before
	 * returning.
	 */
	public boolean isExerciseExists(int sExerciseId) {
		boolean entryExists = false;

		if (sExerciseId > 0) {
			String sql = " SELECT sExerciseId  FROM  mExercise "
					+ " WHERE sExerciseId = " + sExerciseId;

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
	 * Upserts by server id. If a row with that sExerciseId exists, it is updated and the object's
	 * mExerciseId comes back; otherwise a new row is inserted and the insert's row id comes back.
	 * A non-positive sExerciseId always takes the insert path. Null input or any exception returns
	 * 0.
	 */
	public int addExercise(Exercise exercise) {

		int rowId = 0;

		if (exercise != null) {

			try {
				if (isExerciseExists(exercise.getsExerciseId())) {

					rowId = updateExercise(exercise);

				} else {

					ContentValues mExerciseValues = createExerciseContentValues(exercise);

					rowId = (int) db.insert("mExercise", null, mExerciseValues);

				}

			} catch (Exception e) {
				LOG.d("Add exercise Exception " + e.toString());
				rowId = 0;
			}
		}

		return rowId;
	}

	/**
	 * Matches rows on sExerciseId. Returns the object's own mExerciseId when at least one row
	 * changed, not an id read from the database. Returns 0 when nothing matched, when the input is
	 * null, or when an exception is caught.
	 */
	public int updateExercise(Exercise exercise) {

		int rowId = 0;

		if (exercise != null) {

			try {

				String whereClause = "sExerciseId =" + exercise.getsExerciseId();

				ContentValues mExerciseIdValues = createExerciseContentValues(exercise);

				rowId = db.update("mExercise",
						mExerciseIdValues, whereClause, null);

				rowId = (rowId > 0 ? exercise.getmExerciseId() : rowId);

			} catch (Exception e) {
				LOG.d("Update exercise Exception " + e.toString());
				rowId = 0;
			}
		}

		return rowId;

	}

	/**
	 * Deletes by server id and returns the number of rows removed. Returns 0 for null input or
	 * when an exception is caught.
	 */
	public int deleteExercise(Exercise exercise) {
		int rowId = 0;

		if (exercise != null) {

			try {

				String whereClause = "sExerciseId =" + exercise.getsExerciseId();

				rowId = db.delete("mExercise", whereClause, null);

			} catch (Exception e) {
				LOG.d("Delete exercise Exception " + e.toString());
				rowId = 0;
			}
		}

		return rowId;
	}


	/**
	 * The local id mExerciseJournalEntryId is used when positive, otherwise the server id. When
	 * neither is positive, the method returns false without a query.
	 */
	public boolean isExerciseJournalEntryExists(int mJournalEntryId,
			int sJournalEntryId) {

		boolean entryExists = false;

		if ((mJournalEntryId > 0) || (sJournalEntryId > 0)) {
			String sql = null;
			String whereClause = null;

			if (mJournalEntryId > 0) {
				whereClause = " WHERE mExerciseJournalEntryId = "
						+ mJournalEntryId;
			} else if (sJournalEntryId > 0) {
				whereClause = " WHERE sExerciseJournalEntryId = "
						+ sJournalEntryId;
			}

			if (whereClause != null) {

				sql = " SELECT  mExerciseJournalEntryId, sExerciseJournalEntryId, "
						+ " mExerciseId, mJournalId, DurationMins, "
						+ " CurrentWeightLbs, mSyncStatusId, mContentType "
						+ " FROM  mExerciseJournalEntry "
						+ whereClause
						+ " LIMIT 1 ";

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
	 * Upserts a journal entry. Existing entries go through updateExerciseEntry; new ones are
	 * inserted under the given journal's mJournalId. Returns the insert's row id, the update's
	 * result, or 0 when either argument is null.
	 */
	public int addExerciseEntry(ExerciseJournalEntry exerciseEntry,
			Journal journal) {

		int rowId = 0;

		if (exerciseEntry != null && journal != null) {

			if (isExerciseJournalEntryExists(
					exerciseEntry.getmExerciseJournalEntryId(), exerciseEntry.getsExerciseJournalEntryId())) {

				rowId = updateExerciseEntry(exerciseEntry, journal);

			} else {

				ContentValues contentValues = new ContentValues();

				contentValues.put("mExerciseId", exerciseEntry.getmExerciseId());
				contentValues.put("mJournalId", journal.getmJournalId());
				contentValues.put("DurationMins", exerciseEntry.getDurationMins());
				contentValues.put("CurrentWeightLbs",
						exerciseEntry.getCurrentWeightLbs());
				contentValues.put("mContentType", exerciseEntry.getmContentType());
				contentValues.put("mSyncStatusId", exerciseEntry.getmSyncStatusId());

				// The server id column is written only when positive; otherwise the column keeps
				// its table default.
				if (exerciseEntry.getsExerciseJournalEntryId() > 0) {

					contentValues.put("sExerciseJournalEntryId",
							exerciseEntry.getsExerciseJournalEntryId());
				}

				rowId = (int) db.insert("mExerciseJournalEntry", null,
						contentValues);

			}

		}

		return rowId;
	}

	/**
	 * Matches rows by local id, or by server id when that id is nonzero. The != 0 guard keeps a
	 * zero server id from matching every row that has none. Only duration, weight, sync status and
	 * a positive server id are changed. Returns the object's local id when rows changed, which is
	 * 0 for an entry matched only by server id. Returns 0 when nothing matched and -1 when an
	 * exception is caught.
	 */
	public int updateExerciseEntry(ExerciseJournalEntry exerciseEntry,
			Journal journal) {
		int result = -1;

		try {

			String whereClause = " (mExerciseJournalEntryId = "
					+ exerciseEntry.getmExerciseJournalEntryId()
					+ " ) or ( sExerciseJournalEntryId = "
					+ exerciseEntry.getsExerciseJournalEntryId() + " and sExerciseJournalEntryId != 0) ";

			ContentValues contentValues = new ContentValues();
			contentValues.put("DurationMins", exerciseEntry.getDurationMins());
			contentValues.put("CurrentWeightLbs",
					exerciseEntry.getCurrentWeightLbs());

			contentValues.put("mSyncStatusId", exerciseEntry.getmSyncStatusId());

			if (exerciseEntry.getsExerciseJournalEntryId() > 0) {
				contentValues.put("sExerciseJournalEntryId",
						exerciseEntry.getsExerciseJournalEntryId());
			}

			result = db.update("mExerciseJournalEntry",
					contentValues, whereClause,	null);

			if (result > 0)
				result = exerciseEntry.getmExerciseJournalEntryId();
		} catch (Exception e) {
			LOG.d("update exercise exception" + e.toString());
			result = -1;
		}
		return result;
	}

	/**
	 * Deletes by local id only and returns the number of rows removed.
	 */
	public int deleteExerciseEntry(ExerciseJournalEntry journalEntry,
			Journal journal) {
		String whereClause = "mExerciseJournalEntryId = "
				+ journalEntry.getmExerciseJournalEntryId();

		int rowId = db.delete("mExerciseJournalEntry",
				whereClause, null);

		return rowId;
	}

	

}

/*
 * Reads exercise data from a local database through a BaseDBAdapter, building SQL strings by hand
 * and returning either raw Cursors or lists of BaseExercise and BaseExerciseStep objects. The
 * search, count and list queries keep only active, displayed rows of content type 3, and any user
 * text is placed inside SQL literals after its single quotes are doubled. The list methods turn
 * rows into objects through populateExercise, which reads columns by name, so each query must
 * select every column it reads. Sorting often depends on UserManager.isSubscribed(), which decides
 * whether free exercises are listed first. Fitness levels are 1, 2, 3 in the app but 1, 5, 6 in
 * the database, and the two static mappers convert between them.
 */
package com.eh.shared.appmanager.exercises;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;

import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;

/**
 * Holds no state beyond the adapter and the content type, so every query method can be called on
 * its own in any order.
 */
@SuppressLint("ParserError")
public class ExerciseDBRepository {
    public static final String TAG = ExerciseDBRepository.class.getName();
    private BaseDBAdapter db;
    // content type 3 for exercises
    private int CONTENT_TYPE = 3;

    public ExerciseDBRepository(BaseDBAdapter dbadapter) {
        this.db = dbadapter;
    }

    /**
     * Maps an app level to its database value: 2 gives 5, 3 gives 6, and every other input,
     * including 1, 0 or 7, falls back to 1.
     */
    public static int getFitnessLevelDBConstant(int fitnessLevel) {
        int dbLevel = 1;
        if (fitnessLevel == 2) {
            dbLevel = 5;
        } else if (fitnessLevel == 3) {
            dbLevel = 6;
        }

        return dbLevel;
    }

    /**
     * Inverse of getFitnessLevelDBConstant: 5 gives 2, 6 gives 3, and any other value gives 1, so
     * levels 1, 2 and 3 survive a round trip unchanged.
     */
    public static int getFitnessLevelAppConstant(int dbLevel) {
        int fitnessLevel = 1;
        if (dbLevel == 5) {
            fitnessLevel = 2;
        } else if (dbLevel == 6) {
            fitnessLevel = 3;
        }
        return fitnessLevel;
    }

    public String[] getExerciseMuscleGroups() {
        return null;
    }

    /**
     * For a search string generate a sql query that ranks exercise names matched with like.
     * @param exNameSearchTerm
     * @param isMuscleType true to list the matches per muscle group, false to list them per fitness level
     * @param limit
     * @return
     */
    public Cursor smartSearchExercisesWithTerm(String exNameSearchTerm, boolean isMuscleType, int limit) {

        // The three two-word clauses stay empty unless the term has exactly two words, and in that
        // case they add nothing to the CASE conditions.
        String exactMatchname = "";
        String pluralName = "";
        String pluralEsName = "";
        String exactMatchnameWithFitness = "";
        String pluralNameWithFitness = "";
        String pluralEsNameWithFitness = "";
        String exerciseNameAndFitness = "";
        String startsWithName = "";
        String endsWithName = "";
        String startsWithNameWithFitness = "";
        String endsWithNameWithFitness = "";

        // A null or blank term ends up as one empty part below, which becomes the pattern '%%%%'
        // and so matches every name that passes the other filters.
        if (exNameSearchTerm == null) {
            exNameSearchTerm = "";
        }
        exNameSearchTerm = exNameSearchTerm.trim();
        // quotes are doubled so the term can sit inside sql string literals
        exNameSearchTerm = exNameSearchTerm.replace("'", "''");

        exactMatchname = exNameSearchTerm;
        pluralName = exNameSearchTerm + "s";
        pluralEsName = exNameSearchTerm + "es";
        // In LIKE, "%%" is two wildcards in a row and matches the same as one, so "curl" gives the
        // patterns 'curl', 'curls', 'curles', 'curl,%%', 'curl%%' and '%%curl'.
        exactMatchnameWithFitness = exNameSearchTerm + ",%%";
        pluralNameWithFitness = exNameSearchTerm + "s,%%";
        pluralEsNameWithFitness = exNameSearchTerm + "es,%%";
        startsWithName = exNameSearchTerm + "%%";
        endsWithName = "%%" + exNameSearchTerm;

        // Each word must appear somewhere in the name, in any order; "leg press" gives
        // "ExerciseName like '%%leg%%' and ExerciseName like '%%press%%'". Two spaces in a row
        // yield an empty part that matches anything.
        String[] parts = exNameSearchTerm.split(" ");
        String matchString = "";

        for (String part : parts) {
            part = "%%" + part + "%%";
            if (TextUtils.isEmpty(matchString)) {
                matchString = "ExerciseName like '" + part + "'";
            } else {
                matchString = matchString + " and " + "ExerciseName like " + "'" + part + "'";
            }

        }
        // two words are also tried in swapped order
        if (parts.length == 2) {
            // For "leg press", names equal to "press, leg" or "leg, press" also count as exact
            // matches and score 9; the prefix and suffix clauses below apply the same swap.
            exerciseNameAndFitness = " OR ExerciseName = '" + parts[1] + ", " + parts[0] +
                    "' OR ExerciseName = '" + parts[0] + ", " + parts[1] + "'";
            startsWithNameWithFitness = " OR ExerciseName LIKE '" + parts[1] + ", " + parts[0] +
                    "%%'  OR ExerciseName LIKE '" + parts[0] + ", " + parts[1] + "%%'";
            endsWithNameWithFitness = " OR ExerciseName LIKE '%%" + parts[1] + ", " + parts[0] +
                    "' OR ExerciseName LIKE '%%" + parts[0] + ", " + parts[1] + "'";
        }


        String sqlString;

        if (isMuscleType) {
            // The inner query scores each matching name, keeps one row per name (the largest
            // sExerciseId) and applies LIMIT to those names before joining muscle groups, so an
            // exercise in several groups gives several rows and the result can exceed limit.
            // Scores are 9 exact, 8 plural, 6 or 5 for a comma suffix, 3 prefix, 2 any other match
            // and 1 suffix, so a suffix match ranks below a mid-name match. Score only decides
            // which names survive the LIMIT; the outer ORDER BY below sets the final order.
            sqlString = " SELECT  DISTINCT  mg.MuscleGroupName as Muscle,  ex.FitnessLevel as Level,  ex.mExerciseId,  ex.sExerciseId,  ex.IsFree,  ex.ExerciseName,  ex.Image,  ex.Thumbnail  FROM  ( SELECT   max(e.sExerciseId) sExerciseId, " +
                    "\tCASE WHEN (ExerciseName LIKE '" + exactMatchname + "' " + exerciseNameAndFitness + " ) THEN 9 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + pluralName + "' THEN 8 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + pluralEsName + "' THEN 8 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + exactMatchnameWithFitness + "' THEN 6 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + pluralNameWithFitness + "' THEN 5 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + pluralEsNameWithFitness + "' THEN 5 " +
                    "\t\t\tWHEN (ExerciseName LIKE '" + startsWithName + "' " + startsWithNameWithFitness + " ) THEN 3 " +
                    "\t\t\tWHEN (ExerciseName LIKE '" + endsWithName + "' " + endsWithNameWithFitness + " ) THEN 1 " +
                    "\t\t\tELSE 2 END as score " +
                    " FROM  mExercise e " +
                    " WHERE " +
                    " (" + matchString + ") " +
                    " AND mcontentType = " + CONTENT_TYPE +
                    " AND e.IsActive = 1 AND e.Display = 1 AND e.FitnessLevel IS NOT NULL AND e.FitnessLevel != '' " +
                    " GROUP BY e.ExerciseName ORDER BY Score desc, e.ExerciseName COLLATE NOCASE ASC LIMIT " + limit +
                    " ) uExercies " +
                    " JOIN  mExercise ex on ex.sExerciseId = uExercies.sExerciseId " +
                    " JOIN  ExerciseMuscleGroup emg  ON  emg.sExerciseId = ex.sExerciseId " +
                    " JOIN MuscleGroup mg ON mg.MuscleGroupId = emg.MuscleGroupId ";

            // Subscribers see rows grouped by muscle only; everyone else sees free exercises first
            // within that ordering.
            if (UserManager.isSubscribed()) {
                sqlString = sqlString + " ORDER BY Muscle ";
            } else {
                sqlString = sqlString + " ORDER BY ex.IsFree DESC, Muscle ";
            }

        } else {
            // Labels database levels 1, 5 and 6; any other stored level gives a null Level. This
            // branch does not group by name, so LIMIT counts raw rows and duplicate names can
            // appear.
            sqlString = " SELECT " +
                    " CASE   WHEN e.FitnessLevel == 1 THEN 'Beginner'  WHEN e.FitnessLevel == 5 THEN 'Advanced'  WHEN e.FitnessLevel == 6 THEN 'Hardcore'  END  AS Level,  e.FitnessLevel,  e.mExerciseId,  e.sExerciseId,  e.IsFree,  e.ExerciseName,  e.Image,  e.Thumbnail, " +
                    "\tCASE WHEN (ExerciseName LIKE '" + exactMatchname + "' " + exerciseNameAndFitness + " ) THEN 9 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + pluralName + "' THEN 8 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + pluralEsName + "' THEN 8 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + exactMatchnameWithFitness + "' THEN 6 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + pluralNameWithFitness + "' THEN 5 " +
                    "\t\t\tWHEN ExerciseName LIKE '" + pluralEsNameWithFitness + "' THEN 5 " +
                    "\t\t\tWHEN (ExerciseName LIKE '" + startsWithName + "' " + startsWithNameWithFitness + " ) THEN 3 " +
                    "\t\t\tWHEN (ExerciseName LIKE '" + endsWithName + "' " + endsWithNameWithFitness + " ) THEN 1 " +
                    "\t\t\tELSE 2 END as score " +
                    " FROM " +
                    " mExercise e " +
                    " WHERE " +
                    " (" + matchString + ") " +
                    " AND e.mContentType = " + CONTENT_TYPE +
                    " AND e.IsActive = 1 AND e.Display = 1 AND e.FitnessLevel IS NOT NULL AND e.FitnessLevel != '' " +
                    " ORDER BY ";

            // Puts free exercises before all levels for non-subscribers, so the level grouping
            // restarts inside the free and paid halves.
            if (!UserManager.isSubscribed()) {
                sqlString = sqlString + " e.IsFree DESC, ";
            }

            // Within each level, rows sort by score and then by name ignoring case.
            sqlString = sqlString + " e.FitnessLevel, Score desc, e.ExerciseName COLLATE NOCASE ASC LIMIT " + limit;
        }
        // The caller receives an open cursor and is responsible for closing it.
        return db.rawQuery(sqlString, null);
    }

    /**
     * Asks for at most one row; when the id is unknown the cursor is empty, moveToFirst leaves it
     * past the end, and populateExercise returns null.
     */
    public BaseExercise getBaseExercise(int mExerciseId) {

        Cursor cursor = db.query("mExercise", new String[]{
                        "mExerciseId", "sExerciseId",
                        "ExerciseName", "ExerciseDescription", "mContentType",
                        "Image", "Thumbnail", "IsFree"}, "mExerciseId=?",
                new String[]{"" + mExerciseId}, null, null, null, "1");
        cursor.moveToFirst();
        BaseExercise ex = populateExercise(cursor);
        cursor.close();
        return ex;
    }

    /**
     * Returns the steps sorted by StepNumber, or an empty list when the exercise has none.
     */
    public ArrayList<BaseExerciseStep> getExerciseSteps(int sexerciseId) {
        ArrayList<BaseExerciseStep> steps = new ArrayList<>();
        Cursor cursor = db.query(
                "ExerciseStep",
                new String[]
                        {"ExerciseStepId", "sExerciseId",
                                "StepNumber", "StepMediaPath",
                                "StepDescription", "StepMediaType", "StepMediaCaption"},
                "sExerciseId=?", new String[]{"" + sexerciseId},
                null, null, "StepNumber", null);

        // Moving to the first row and checking isAfterLast also handles an empty cursor, where the
        // loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BaseExerciseStep ex = new BaseExerciseStep()
                    .setId(cursor.getInt(cursor.getColumnIndex("ExerciseStepId")))
                    .setsExerciseId(cursor.getInt(cursor.getColumnIndex("sExerciseId")))
                    .setStepNumber(cursor.getInt(cursor.getColumnIndex("StepNumber")))
                    .setStepDescription(cursor.getString(cursor.getColumnIndex("StepDescription")))
                    .setStepMediaType(cursor.getString(cursor.getColumnIndex("StepMediaType")))
                    .setStepMediaCaption(cursor.getString(cursor.getColumnIndex("StepMediaCaption")))
                    .setStepMediaPath(cursor.getString(cursor.getColumnIndex("StepMediaPath")));
            steps.add(ex);
            cursor.moveToNext();
        }
        cursor.close();

        return steps;
    }

    /**
     * Reads only the cursor's current row and does not move it; a null cursor or one past its last
     * row yields null. The cursor must contain every column read here.
     */
    public static BaseExercise populateExercise(Cursor cursor) {

        BaseExercise ex = null;

        if (cursor != null && !cursor.isAfterLast()) {
            ex = new BaseExercise()
                    .setId(cursor.getInt(cursor.getColumnIndex("mExerciseId")))
                    .setExternalId(cursor.getInt(cursor.getColumnIndex("sExerciseId")))
                    .setName(cursor.getString(cursor.getColumnIndex("ExerciseName")))
                    .setDescription(cursor.getString(cursor.getColumnIndex("ExerciseDescription")))
                    .setContentType(cursor.getString(cursor.getColumnIndex("mContentType")))
                    .setThumbnail(cursor.getString(cursor.getColumnIndex("Thumbnail")))
                    .setImage(cursor.getString(cursor.getColumnIndex("Image")));
            // Only a stored value of 1 marks the exercise free; 0, any other number or a null
            // column gives false.
            int isFree = cursor.getInt(cursor.getColumnIndex("IsFree"));
            if (isFree == 1) ex.setIsFree(true);
            else ex.setIsFree(false);
        }
        return ex;
    }

    /**
     * Returns null, not an empty cursor, when category is null or empty, so callers must check for
     * null. The id is also exposed as _id, the column Android's CursorAdapter requires.
     */
    public Cursor queryExerciseByMuscleGroup(String category, String namefilter) {

        Cursor cursor = null;
        if (category != null && !TextUtils.isEmpty(category)) {

            String query = "select distinct e.mExerciseId as _id, e.mExerciseId as mExerciseId, e.IsFree ," +
                    "e.sExerciseId as sExerciseId,  e.ExerciseName as ExerciseName," +
                    " e.ExerciseDescription as ExerciseDescription," +
                    " e.mContentType as mContentType, " +
                    " e.Image as Image," +
                    " e.Thumbnail as Thumbnail " +
                    " from mExercise e " +
                    " join exercisemusclegroup em on em.sExerciseId = e.sExerciseId and e.mContentType"
                    + " = " + CONTENT_TYPE + " join MuscleGroup m on m.MuscleGroupId = em.MuscleGroupId " +
                    " where e.IsActive = 1 and e.Display = 1 and " +
                    " e.mContentType =  " + CONTENT_TYPE +
                    " and m.MuscleGroupName = " + "'" + category.replace("'", "''") + "'";
            // Quotes are doubled and % signs removed so the filter can only match literally inside
            // '%...%'; a filter that is blank after trimming adds no condition.
            if (namefilter != null) {
                namefilter = namefilter.replaceAll("'", "''");
                namefilter = namefilter.replaceAll("%", "");
                namefilter = namefilter.trim();
                if (namefilter.length() > 0)
                    query = query + " and e.ExerciseName like '%" + namefilter + "%'";
            }

            // Non-subscribers see free exercises before paid ones, each part sorted by name.
            if (UserManager.isSubscribed()) {
                query = query + " ORDER BY e.ExerciseName";
            } else {
                query = query + " ORDER BY e.IsFree DESC, e.ExerciseName";
            }

            cursor = db.rawQuery(query, null);
        }
        return cursor;
    }

    /**
     * Unlike queryExerciseByMuscleGroup, this returns an empty list for an empty category and
     * materialises every row, and a purchase also lifts the free-first ordering.
     */
    public ArrayList<BaseExercise> getBaseExerciseByMuscleGroup(String category, String namefilter, boolean isPurchased) {


        ArrayList<BaseExercise> ex = new ArrayList<>();

        if (!TextUtils.isEmpty(category)) {

            String query = " select distinct e.mExerciseId as mExerciseId, e.IsFree ,e.sExerciseId as sExerciseId," +
                    "  e.ExerciseName as ExerciseName," +
                    " e.ExerciseDescription as ExerciseDescription, " +
                    " m.MuscleGroupName as MuscleGroupName, " +
                    " e.mContentType as mContentType," +
                    " e.Image as Image," +
                    " e.Thumbnail as Thumbnail " +
                    " from mExercise e " +
                    " join exercisemusclegroup em on em.sExerciseId = e.sExerciseId and e.mContentType"
                    + " = " + CONTENT_TYPE + " join MuscleGroup m on m.MuscleGroupId = em.MuscleGroupId " +
                    " where e.IsActive = 1 and e.Display = 1 and " +
                    " e.mContentType = " + CONTENT_TYPE +
                    " and m.MuscleGroupName = " + "'" + category.replace("'", "''") + "'";

            if (!TextUtils.isEmpty(namefilter)) {
                // The trim happens after the emptiness check, so a filter of only spaces becomes
                // '%%' and matches every name.
                namefilter = namefilter.trim().replace("'", "''").replace("%", "");
                query = query + " and e.ExerciseName like " + "'%" + namefilter + "%'";
            }
            // Free exercises come first only when the user has neither a subscription nor a
            // purchase.
            if (!UserManager.isSubscribed() && !isPurchased) {
                query = query + " order by e.IsFree DESC, e.ExerciseName";
            } else query = query + " ORDER BY e.ExerciseName";

            Cursor cursor = db.rawQuery(query, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ex.add(populateExercise(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return ex;
    }

    /**
     * Counts free, active, displayed exercises of content type 3, returning 0 if the query yields
     * no row. Unlike getAllFreeExercises it does not require a fitness level, so the two results
     * can differ.
     */
    public int getAllFreeExerciseCount(AppManager app) {
        int _count = 0;
        String query = "select count(*) from mExercise" +
                " where IsFree = 1 " +
                " and IsActive = 1 and Display = 1 and"
                + " mContentType = 3 ";

        Cursor cursor = db.rawQuery(query.toString(), null);
        // The finally block closes the cursor even if reading the count throws.
        try {
            if (cursor.moveToFirst()) {
                _count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return _count;
    }

    /**
     * Lists free exercises that have a fitness level, sorted by name, with an optional name filter
     * cleaned the same way as in the muscle-group queries.
     */
    public ArrayList<BaseExercise> getAllFreeExercises(String namefilter, AppManager app) {

        ArrayList<BaseExercise> ex = new ArrayList<>();

        String query = " select distinct e.mExerciseId as mExerciseId, e.sExerciseId as sExerciseId, e.IsFree ,  e.ExerciseName as ExerciseName," +
                " e.ExerciseDescription as ExerciseDescription, " +
                " e.mContentType as mContentType," +
                " e.Image as Image," +
                " e.Thumbnail as Thumbnail " +
                " from mExercise e " +
                " where e.IsFree = 1 " +
                " and e.IsActive = 1 and  e.Display = 1 and e.mContentType = 3" +
                " and e.FitnessLevel is not null ";
        if (!TextUtils.isEmpty(namefilter)) {
            namefilter = namefilter.trim().replace("'", "''").replace("%", "");
            query = query + " and e.ExerciseName like " + "'%" + namefilter + "%' ";
        }
        query = query + " ORDER BY e.ExerciseName ";

        Cursor cursor = db.rawQuery(query, null);

        // A new cursor starts before the first row, so moveToNext alone visits each row once and
        // stops on an empty result.
        while (cursor.moveToNext()) {
            ex.add(populateExercise(cursor));
        }
        cursor.close();
        return ex;
    }

    /**
     * The app level is converted first, so 2 queries database level 5, while an unknown level such
     * as 0 or 4 falls back to 1 and returns beginner exercises.
     */
    public ArrayList<BaseExercise> getBaseExerciseByFitnessLevel(int fitnessLevel, String namefilter, boolean isPurchased) {

        int dbLevel = getFitnessLevelDBConstant(fitnessLevel);

        ArrayList<BaseExercise> ex = new ArrayList<>();

        String query = " select distinct e.mExerciseId as mExerciseId, e.sExerciseId as sExerciseId, e.IsFree ,  e.ExerciseName as ExerciseName," +
                " e.ExerciseDescription as ExerciseDescription, " +
                " e.mContentType as mContentType," +
                " e.Image as Image," +
                " e.Thumbnail as Thumbnail" +
                " from mExercise e " +
                " where e.IsActive = 1 " +
                " and e.Display = 1 and " +
                " e.mContentType = " + CONTENT_TYPE +
                " and e.FitnessLevel is not null ";
        // The level is an int from the mapper, so it is inserted without quoting.
        query = query + " and e.FitnessLevel = " + dbLevel + " ";
        if (namefilter != null && !TextUtils.isEmpty(namefilter)) {
            namefilter = namefilter.trim().replace("'", "''").replace("%", "");
            query = query + " and e.ExerciseName like " + "'%" + namefilter + "%' ";
        }
        // Same rule as the muscle-group list: free-first order only for users without a
        // subscription or purchase.
        if (!UserManager.isSubscribed() && !isPurchased) {
            query = query + " order by e.IsFree DESC, e.ExerciseName ";
        } else query = query + " order by e.ExerciseName ";

        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ex.add(populateExercise(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return ex;
    }
}

/*
 * Reads and writes User rows in the mUser table through a BaseDBAdapter. Every query selects the
 * same column list and hands each row to populateUser, which maps columns to fields, turns stored
 * codes back into enums and fills currentWeight from the weight tracker. save goes the other way:
 * it flattens a User into ContentValues, updates the row when mUserId is set, and otherwise
 * inserts a row and re-reads it by sUserId. Dates pass both ways through one shared yyyy/MM/dd
 * formatter, so only the day part survives a round trip.
 */
package com.eh.shared.appmanager.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.database.DBQueryHealper;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.weighttracker.UserWeightHistory;
import com.eh.shared.weighttracker.WeightTrackerFacade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Repository for User Entity
 * 
 * 
 */
public class UserDBRepository {

	public static final String LOGTAG = UserDBRepository.class.getName();

	private BaseDBAdapter db;

	/**
	 * populateUser parses with this pattern and the Date overload of setContentValueIfNotNull
	 * formats with it, so the two must keep the same pattern; a new pattern would no longer match
	 * text already stored in the table.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

	public UserDBRepository(BaseDBAdapter db) {
		this.db = db;
	}

	public void clearUser() {
		// Removes every row of mUser, not only one user's row.
		db.execSQL("delete from mUser;");
		Log.e(LOGTAG, "cleared user table");
	}

	/**
	 * returns the User for the given mUserId
	 * 
	 * @param mUserId
	 * @return <b> User</b> or an empty User if not found
	 */
	public User getmUser(int mUserId) {

		Cursor cursor = null;
		StringBuilder stringBuilder = new StringBuilder();
		// populateUser looks columns up by name, so their order here does not matter, but every
		// column it reads must appear; getsUser and getAllUsers repeat this list, and all three
		// must change together.
		stringBuilder.append(" SELECT ");
		stringBuilder.append(" mUserId, sUserId, CalorieTarget, IsAuthenticated, LastLoginDate, LastSynchDate, ");
		stringBuilder.append(" Email, mSyncStatusId, Height, Birthdate, Gender, GoalWeight, StartingWeight, ");
		stringBuilder.append(" ActivityLevel, ProteinTarget, CarbohydrateTarget, SaturatedFatTarget, SodiumTarget, ");
		stringBuilder.append(" FiberTarget, SugarTarget, FirstName, LastName ,Age ,FitnessLevel, WorkoutSchedule, ");
		stringBuilder.append(" CalorieLevel,Phase,MealplanStartDate,FitnessplanStartDate,OxidizerLevel ");
		stringBuilder.append(" FROM ");
		stringBuilder.append(" mUser ");
		stringBuilder.append(" WHERE ");
		stringBuilder.append(" mUserId = ? ");

		User user;
		try {
			// The id is bound as a ? argument in string form rather than pasted into the SQL text.
			cursor = db.rawQuery(stringBuilder.toString(), new String[] { String.valueOf(mUserId) });
			if (cursor.moveToFirst()) {
				user = populateUser(cursor);
			} else {
				Log.e(LOGTAG, "User not found. mUserId: " + mUserId);
				// Unlike getsUser, a miss yields a blank User instead of null; it has mUserId and
				// sUserId 0, so passing it to save writes nothing.
				user = new User();
			}
		} finally {
			// Closing in finally covers the found and not-found paths and also an exception thrown
			// from populateUser.
			if (cursor != null) {
				cursor.close();
			}
		}

		return user;
	}

	/**
	 * returns the User for the given sUserId
	 * 
	 * @param sUserId
	 * @return <b> User</b> or null
	 */
	public User getsUser(int sUserId) {

		// Stays null when no row matches; save uses this lookup to recover the mUserId of a row it
		// has just inserted.
		User user = null;
		Cursor cursor = null;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(" SELECT ");
		stringBuilder.append(" mUserId, sUserId, CalorieTarget, IsAuthenticated, LastLoginDate, LastSynchDate, ");
		stringBuilder.append(" Email, mSyncStatusId, Height, Birthdate, Gender, GoalWeight, StartingWeight, ");
		stringBuilder.append(" ActivityLevel, ProteinTarget, CarbohydrateTarget, SaturatedFatTarget, SodiumTarget, ");
		stringBuilder.append(" FiberTarget, SugarTarget, FirstName, LastName ,Age ,FitnessLevel, WorkoutSchedule, ");
		stringBuilder.append(" CalorieLevel,Phase,MealplanStartDate,FitnessplanStartDate,OxidizerLevel ");
		stringBuilder.append(" FROM ");
		stringBuilder.append(" mUser ");
		stringBuilder.append(" WHERE ");
		stringBuilder.append(" sUserId = ? ");

		try {
			cursor = db.rawQuery(stringBuilder.toString(), new String[] { String.valueOf(sUserId) });
			// If several rows share the sUserId, only the first one the query returns is mapped.
			if (cursor.moveToFirst()) {
				user = populateUser(cursor);
			} else {
				Log.e(LOGTAG, "User not found. sUserId: " + sUserId);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return user;
	}

	/**
	 * creates and populates the User object
	 * 
	 * @param cursor
	 * @return
	 */
	protected User populateUser(Cursor cursor) {

		// The cursor must already sit on a row; this method reads from it without moving it, and
		// each DBQueryHealper call is given a fallback value.
		User user = new User();
		user.mUserId = DBQueryHealper.getIntValue(cursor, "mUserId", 0);
		user.sUserId = DBQueryHealper.getIntValue(cursor, "sUserId", 0);
		user.email = DBQueryHealper.getStringValue(cursor, "Email", null);
		user.height = DBQueryHealper.getIntValue(cursor, "Height", 0);
		// Gender is stored as the "M"/"F" text from getAbbreviation; the fallback "Female" and any
		// text other than m/male become Female.
		user.gender = Gender.fromString(DBQueryHealper.getStringValue(cursor, "Gender", Gender.Female.toString()));
		user.birthdate = DBQueryHealper.getDateValue(cursor, "Birthdate", dateFormat, null);
		user.age = DBQueryHealper.getIntValue(cursor, "Age", 0);
		user.firstName = DBQueryHealper.getStringValue(cursor, "FirstName", null);
		user.lastName = DBQueryHealper.getStringValue(cursor, "LastName", null);
		user.goalWeight = DBQueryHealper.getFloatValue(cursor, "GoalWeight", 0.0f);
		user.startingWeight = DBQueryHealper.getFloatValue(cursor, "StartingWeight", 0.0f);
		user.isAuthenticated = DBQueryHealper.getBooleanValue(cursor, "IsAuthenticated", false);
		user.syncStatusId = DBQueryHealper.getIntValue(cursor, "mSyncStatusId", 0);
		// Date fallbacks are null, so unlike a fresh User, a loaded one can hold null dates; save
		// then leaves those columns out.
		user.lastLoginDate = DBQueryHealper.getDateValue(cursor, "LastLoginDate", dateFormat, null);
		user.lastSynchDate = DBQueryHealper.getDateValue(cursor, "LastSynchDate", dateFormat, null);
		user.calorieTarget = DBQueryHealper.getIntValue(cursor, "CalorieTarget", 0);
		user.proteinTarget = DBQueryHealper.getFloatValue(cursor, "ProteinTarget", 0.0f);
		user.carbohydrateTarget = DBQueryHealper.getFloatValue(cursor, "CarbohydrateTarget", 0.0f);
		user.saturatedFatTarget = DBQueryHealper.getFloatValue(cursor, "SaturatedFatTarget", 0.0f);
		user.sodiumTarget = DBQueryHealper.getFloatValue(cursor, "SodiumTarget", 0.0f);
		user.fiberTarget = DBQueryHealper.getFloatValue(cursor, "FiberTarget", 0.0f);
		user.sugarTarget = DBQueryHealper.getFloatValue(cursor, "SugarTarget", 0.0f);

		user.fitnessPlanStartDate = DBQueryHealper.getDateValue(cursor, "FitnessplanStartDate", dateFormat, null);
		user.mealPlanStartDate = DBQueryHealper.getDateValue(cursor, "MealplanStartDate", dateFormat, null);
		user.oxidizerLevel = Enums.OxidizerLevel.fromValue(DBQueryHealper.getIntValue(cursor, "OxidizerLevel", Enums.OxidizerLevel.BalancedOxidizer.getValue()));

		// Enum columns hold numeric codes (ActivityLevel is read as a float); FitnessLevel.fromInt
		// also turns an unrecognised code into Beginner.
		user.activityLevel = Enums.ActivityLevel.fromValue(DBQueryHealper.getFloatValue(cursor, "ActivityLevel", Enums.ActivityLevel.Moderate.getValue()));
		user.fitnessLevel = FitnessLevel.fromInt(DBQueryHealper.getIntValue(cursor, "FitnessLevel", FitnessLevel.Beginner.getIntValue()));
		user.workoutSchedule = Enums.WorkoutSchedule.fromValue(DBQueryHealper.getIntValue(cursor, "WorkoutSchedule", Enums.WorkoutSchedule.RestOnSundayAndWednesday.getValue()));
		user.calorieLevel = Enums.CalorieLevel.fromValue(DBQueryHealper.getIntValue(cursor, "CalorieLevel", Enums.CalorieLevel.Level1.getValue()));
		user.phase = DBQueryHealper.getIntValue(cursor, "Phase", 0);
		// A new facade is built on the same adapter for every row, so getAllUsers makes one weight
		// lookup per user.
		WeightTrackerFacade weightTrackerFacade = new WeightTrackerFacade(db);
		UserWeightHistory userWeight = weightTrackerFacade.getCurrentWeightEntry(user.mUserId);
		// With no weight entry, the starting weight stands in: for example, startingWeight 82.5
		// gives currentWeight 82.5.
		if(userWeight != null ) {
		    user.currentWeight = userWeight.getWeight();
		} else {
		    user.currentWeight = user.startingWeight;
        }
		return user;
	}

	/**
	 * saves the User object to the database. If the object already has a
	 * mUserId defined, the object is updated, otherwise a new object is saved.
	 * 
	 * @param u
	 *            - User
	 * @return User object. If save was successful, then mUserId is populated
	 *         with value from the new or existing record. Otherwise, it is 0.
	 */
	public User save(User u) {

		// A null argument is returned as null without touching the database.
		if (u != null) {
			// Every mapped field is put on each save, so an update rewrites all these columns;
			// only a null Date is left out, which keeps the stored value on update.
			ContentValues args = new ContentValues();
			setContentValueIfNotNull(args, "sUserId", u.sUserId);
			setContentValueIfNotNull(args, "Email", u.email);
			setContentValueIfNotNull(args, "Height", u.height);
			// gender and the enum fields below are dereferenced before the try, so a null one
			// throws to the caller instead of being logged.
			setContentValueIfNotNull(args, "Gender", u.gender.getAbbreviation());
			setContentValueIfNotNull(args, "Age", u.age);
			setContentValueIfNotNull(args, "FirstName", u.firstName);
			setContentValueIfNotNull(args, "LastName", u.lastName);
			setContentValueIfNotNull(args, "GoalWeight", u.goalWeight);
			setContentValueIfNotNull(args, "StartingWeight", u.startingWeight);
			// IsAuthenticated is stored as 1 or 0.
			setContentValueIfNotNull(args, "IsAuthenticated", u.isAuthenticated ? 1 : 0);
			setContentValueIfNotNull(args, "mSyncStatusId", u.syncStatusId);
			setContentValueIfNotNull(args, "LastLoginDate", u.lastLoginDate);
			setContentValueIfNotNull(args, "LastSynchDate", u.lastSynchDate);
			setContentValueIfNotNull(args, "CalorieTarget", u.calorieTarget);
			setContentValueIfNotNull(args, "ProteinTarget", u.proteinTarget);
			setContentValueIfNotNull(args, "CarbohydrateTarget", u.carbohydrateTarget);
			setContentValueIfNotNull(args, "SaturatedFatTarget", u.saturatedFatTarget);
			setContentValueIfNotNull(args, "SodiumTarget", u.sodiumTarget);
			setContentValueIfNotNull(args, "FiberTarget", u.fiberTarget);
			setContentValueIfNotNull(args, "SugarTarget", u.sugarTarget);
			setContentValueIfNotNull(args, "FitnessplanStartDate", u.fitnessPlanStartDate);
			setContentValueIfNotNull(args, "MealplanStartDate", u.mealPlanStartDate);
			setContentValueIfNotNull(args, "OxidizerLevel", u.oxidizerLevel.getValue());
			setContentValueIfNotNull(args, "ActivityLevel", u.activityLevel.getValue());
			setContentValueIfNotNull(args, "FitnessLevel", u.fitnessLevel.getIntValue());
			setContentValueIfNotNull(args, "WorkoutSchedule", u.workoutSchedule.getValue());
			setContentValueIfNotNull(args, "CalorieLevel", u.calorieLevel.getValue());
			setContentValueIfNotNull(args, "Phase", u.phase);

			try {
				// A positive mUserId means the row already exists; the update matches on it, and
				// the count of changed rows is not checked, so a missing row is not written and no
				// error is raised.
				if (u.mUserId > 0) {
					setContentValueIfNotNull(args, "mUserId", u.mUserId);
					db.update("mUser", args, "mUserId = ? ", new String[] { String.valueOf(u.mUserId) });
				} else if (u.sUserId > 0) {
					db.insertOrThrow("mUser", null, args);
					// The row is re-read so that the returned object carries the mUserId the
					// database assigned; the object the caller passed in is not changed, so
					// callers must use the return value.
					u = getsUser(u.sUserId);
				}
			} catch (Exception e) {
				// Database errors are logged and swallowed; u is then returned as it was passed,
				// so a failed insert comes back without a new mUserId.
				Log.e(LOGTAG, "DB Failed", e);
			}
		}
		return u;
	}

	/**
	 * stores the given key and value in the content values
	 * 
	 * @param args
	 *            - ContentValues to be saved to database
	 * @param key
	 *            - Database key/column
	 * @param value
	 */
	private void setContentValueIfNotNull(ContentValues args, String key, String value) {
		// Despite the method name, a null String is stored as is, so a null email or name clears
		// that column.
		args.put(key, value);
	}

	/**
	 * stores the given key and value in the content values
	 * 
	 * @param args
	 *            - ContentValues to be saved to database
	 * @param key
	 *            - Database key/column
	 * @param value
	 */
	private void setContentValueIfNotNull(ContentValues args, String key, int value) {
		// Primitive values cannot be null, so this overload and the float one always put their
		// value.
		args.put(key, value);
	}

	/**
	 * stores the given key and value in the content values
	 * 
	 * @param args
	 *            - ContentValues to be saved to database
	 * @param key
	 *            - Database key/column
	 * @param value
	 */
	private void setContentValueIfNotNull(ContentValues args, String key, float value) {
		args.put(key, value);
	}

	/**
	 * stores the given key and value in the content values
	 * 
	 * @param args
	 *            - ContentValues to be saved to database
	 * @param key
	 *            - Database key/column
	 * @param value
	 */
	private void setContentValueIfNotNull(ContentValues args, String key, Date value) {

		// Only this overload filters out nulls; a present Date is written as yyyy/MM/dd text, and
		// its time of day is dropped.
		if (value != null) {
			args.put(key, dateFormat.format(value));
		}
	}

	/**
	 * return all users in the database.
	 * 
	 * @return ArrayList of users
	 */
	private ArrayList<User> getAllUsers() {

		ArrayList<User> users = new ArrayList<User>();

		Cursor cursor = null;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(" SELECT ");
		stringBuilder.append(" mUserId, sUserId, CalorieTarget, IsAuthenticated, LastLoginDate, LastSynchDate, ");
		stringBuilder.append(" Email, mSyncStatusId, Height, Birthdate, Gender, GoalWeight, StartingWeight, ");
		stringBuilder.append(" ActivityLevel, ProteinTarget, CarbohydrateTarget, SaturatedFatTarget, SodiumTarget, ");
		stringBuilder.append(" FiberTarget, SugarTarget, FirstName, LastName ,Age ,FitnessLevel, WorkoutSchedule, ");
		stringBuilder.append(" CalorieLevel,Phase,MealplanStartDate,FitnessplanStartDate,OxidizerLevel ");
		stringBuilder.append(" FROM ");
		stringBuilder.append(" mUser ");

		try {
			cursor = db.rawQuery(stringBuilder.toString(), null);
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop does
			// not run and an empty list is returned.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				users.add(populateUser(cursor));
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return users;
	}
}

/*
 * Reads and writes weight rows in the mUserWeightHistory table through raw SQL on the
 * BaseDBAdapter. Dates are stored as "yyyy-MM-dd" text, so sorting the Date column as text also
 * gives chronological order. Updates find a row by user id plus that exact day string. Query
 * results are turned back into UserWeightHistory objects with Calendar dates.
 */
package com.eh.shared.weighttracker;

import android.database.Cursor;

import com.eh.android.utils.database.BaseDBAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeightTrackerRepository {
	public static final String LOGTAG = WeightTrackerRepository.class.getSimpleName();
	public static final String WEIGHT_DATE_FORMAT = "yyyy-MM-dd";

	private BaseDBAdapter db;

    SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

	public WeightTrackerRepository(BaseDBAdapter db) {
		this.db = db;
	}

	/**
	 * A null mSyncStatusId returns all of the user's rows; otherwise only rows with that status
	 * are returned. Rows come newest first. On an empty result moveToFirst fails and isAfterLast
	 * is true, so the loop is skipped and an empty list is returned.
	 */
	public ArrayList<UserWeightHistory> getUserWeightHistoryEntries(int mUserId, Integer mSyncStatusId) {
		ArrayList<UserWeightHistory> entries = new ArrayList<UserWeightHistory>();

		String whereClause = " where mUserId = " + mUserId;

		if (mSyncStatusId != null) {
			whereClause += " and mSyncStatusId = " + mSyncStatusId;
		}

		String sql = " select "
			+ " mUserId, Weight, Date, mSyncStatusId "
			+ " from mUserWeightHistory "
			+ whereClause + " order by Date desc; ";

		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// The user id comes from the parameter, which the where clause already forces every
			// row to match.
			entries.add(new UserWeightHistory()
				.setMUserId(mUserId)
				.setMSynchStatus(cursor.getInt(cursor.getColumnIndex("mSyncStatusId")))
				.setDate(parseCalendar(cursor.getString(cursor.getColumnIndex("Date"))))
                .setWeight( cursor.getFloat( cursor.getColumnIndex( "Weight" ) ) ) );

			cursor.moveToNext();
		}

		cursor.close();

		return entries;
	}

	/**
	 * Rewrites weight and status on every row with this user id and the entry's formatted day. The
	 * entry's date must be non-null.
	 */
	public void UpdateUserWeightHistory(UserWeightHistory weightEntry) {
		String sql = " update mUserWeightHistory "
			+ " set Weight = " + weightEntry.getWeight() + " , "
			+ " mSyncStatusId = " + weightEntry.getMSynchStatus()
			+ " where mUserId = " + weightEntry.getMUserId()
            + " and Date = '" + toString( weightEntry.getDate() ) + "';";

		db.execSQL(sql);
	}

	public void InsertUserWeightHistory(UserWeightHistory weightEntry) {
		String sql = " insert into mUserWeightHistory ( mUserId, Weight, mSyncStatusId, Date)  values("
			+ weightEntry.getMUserId() + "," + weightEntry.getWeight() + "," + weightEntry.getMSynchStatus() + ",'"
            + toString( weightEntry.getDate() ) + "');";

		db.execSQL(sql);
	}

	/**
	 * Returns null when the user has no rows; otherwise the descending order with limit 1 gives
	 * the most recent day.
	 */
	public UserWeightHistory getLatestWeightEntry(int mUserId) {
		UserWeightHistory entry = null;
		String sql = "select  mUserId, Weight, Date, mSyncStatusId "
			+ " from mUserWeightHistory "
			+ " where mUserId = " + mUserId
			+ " order by Date desc "
			+ " limit 1;";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst() && !cursor.isAfterLast()) {
			entry = new UserWeightHistory()
				.setMUserId(mUserId)
				.setMSynchStatus(cursor.getInt(cursor.getColumnIndex("mSyncStatusId")))
				.setDate(parseCalendar(cursor.getString(cursor.getColumnIndex("Date"))))
                .setWeight( cursor.getFloat( cursor.getColumnIndex( "Weight" ) ) );
		}
		cursor.close();
		return entry;
	}

    /**
     * Builds a new formatter on each call. A string that fails to parse prints the stack trace and
     * returns null.
     */
    private Date parseDate( String date ) {
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
        Date d = null;
        try {
            d = dateFormat.parse( date );
        } catch ( ParseException e ) {
            e.printStackTrace();
        }
        return d;
    }

    private Calendar parseCalendar( String date ) {
        Date d = parseDate( date );
        Calendar cal = Calendar.getInstance();
        cal.setTime( d );
        return cal;
    }

    /**
     * Uses the shared dateFormat field, which has the same pattern parseDate reads, so written
     * strings parse back to the same day.
     */
    private String toString( Calendar date ) {
        return dateFormat.format( date.getTime() );
    }
}

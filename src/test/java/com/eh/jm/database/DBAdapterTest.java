/*
 * Checks how DBAdapter.getDBAdapter opens the database in three cases. A first start builds the
 * tables with seeded exercises and workouts but no users. A reopen after closeDBAdapter keeps the
 * inserted rows. Raising both versions in the app properties rebuilds the database, carrying mUser
 * rows over but not mJournal rows. startWithOneUserAndJournal inserts one row into each table,
 * then closes and reopens the adapter so the counts come from a new open.
 */
package com.eh.jm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.eh.jm.AppTestSupport;
import com.eh.jm.app.JMApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database as DBAdapter builds it from the assets on a start. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private JMApplication app;

    @Before
    public void freshInstall() {
        AppTestSupport.resetApp();
        app = (JMApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The table name is concatenated into the SQL, and every caller passes a fixed name. COUNT(*)
     * always yields exactly one row, so moveToFirst cannot miss.
     */
    private static int count(DBAdapter db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private DBAdapter startWithOneUserAndJournal() {
        DBAdapter db = DBAdapter.getDBAdapter(app);
        ContentValues user = new ContentValues();
        user.put("Email", "kept@example.com");
        db.insert("mUser", null, user);
        ContentValues journal = new ContentValues();
        journal.put("JournalDate", "2026-12-01");
        db.insert("mJournal", null, journal);
        // Closing before getting again makes the returned adapter a fresh open that must find the
        // rows on disk.
        DBAdapter.closeDBAdapter();
        return DBAdapter.getDBAdapter(app);
    }

    @Test
    public void firstStartCreatesTablesAndSeedRows() {
        DBAdapter db = DBAdapter.getDBAdapter(app);

        assertTrue(count(db, "mExercise") > 0);
        assertTrue(count(db, "Workout") > 0);
        assertEquals(0, count(db, "mUser"));
    }

    @Test
    public void secondStartReusesDatabase() {
        DBAdapter db = startWithOneUserAndJournal();

        assertEquals(1, count(db, "mUser"));
        assertEquals(1, count(db, "mJournal"));
    }

    @Test
    public void raisedAssetsVersionReplacesDatabaseKeepingUsers() {
        startWithOneUserAndJournal();
        // The helper left an adapter open, so it is closed again and the version properties set
        // next are met by a new open.
        DBAdapter.closeDBAdapter();
        // Both the assets version and the database version are raised to the same value. The
        // result expected is users kept, journal emptied and exercises reseeded.
        app.getAppProperties().setProperty("database.assets.version", "1.0.1");
        app.getAppProperties().setProperty("database.version", "1.0.1");

        DBAdapter db = DBAdapter.getDBAdapter(app);

        assertEquals(1, count(db, "mUser"));
        assertEquals(0, count(db, "mJournal"));
        assertTrue(count(db, "mExercise") > 0);
    }
}

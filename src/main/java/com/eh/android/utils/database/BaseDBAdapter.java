package com.eh.android.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

/**
 * Thin wrapper over one SQLiteDatabase. Call all setters, then open(), before any query, insert or
 * transaction method.
 */
public abstract class BaseDBAdapter {

    public static final String TAG = BaseDBAdapter.class.getName();
    private String mDBAssetPath;
    private String mAppPackageName;
    private String mDBName;
    private int mDBVersion;
    private int mAssetsDBVersion;
    private String mChunkDBFilenamePrefix;
    private BaseDBAdapter _dbAdapter = null;
    /**
     * Database helper object which works with database version and handles upgrades
     */
    private JMSQLiteOpenHelper _dbHelper;

    /**
     * The open database application object
     */
    private SQLiteDatabase _database;
    /**
     * Static, so setContext on any adapter replaces the context for every instance.
     */
    private static Context _context;

    public BaseDBAdapter setDBVersion(int version) {
        mDBVersion = version;
        return this;
    }

    public BaseDBAdapter setAssetsDBVersion(int version) {
        mAssetsDBVersion = version;
        return this;
    }

    public int getDBVersion() {
        return mDBVersion;
    }

    public BaseDBAdapter setDBPackageName(String packageName) {
        mAppPackageName = packageName;
        return this;
    }

    public BaseDBAdapter setChunkDBFilenamePrefix(String prefix) {
        mChunkDBFilenamePrefix = prefix;
        return this;
    }

    public BaseDBAdapter setDBAssetPath(String path) {
        mDBAssetPath = path;
        return this;
    }

    public BaseDBAdapter setDBName(String name) {
        mDBName = name;
        return this;
    }

    protected BaseDBAdapter getDBAdapter() {
        return _dbAdapter;
    }

    protected BaseDBAdapter setDBAdapter(BaseDBAdapter adapter) {
        _dbAdapter = adapter;
        return this;
    }

    protected BaseDBAdapter setContext(Context context) {
        _context = context;
        return this;
    }

    /**
     * Open the database (and create it if necessary)
     *
     * @throws SQLException if the database cannot be opened for writing
     */
    synchronized public BaseDBAdapter open() throws SQLException {
        // open and create the database helper, initialize if necessary
        // The context's database folder, where the open helper opens the file too.
        String dbPath = _context.getDatabasePath(mDBName).getParent() + "/";

        // Every setter value is copied into the helper
        // here. Setters called after open() have no effect until the next open().
        _dbHelper = new JMSQLiteOpenHelper(_context, mDBVersion, mDBName)
                .setDBDirectoryPath(dbPath)
                .setDBAssetDirectoryPath(mDBAssetPath)
                .setChunkDBFilenamePrefix(mChunkDBFilenamePrefix)
                .setDBAssetsVersion(mAssetsDBVersion);

        try {
            // A failed asset copy is logged and reported as an SQLException; open() stops there.
            _dbHelper.createDatabase(_context);
        } catch (IOException ioe) {
            Log.d(TAG, "::open() -- failed to create the database!");
            throw new SQLException("failed to create the database", ioe);
        }
        _database = _dbHelper.getWritableDatabase();

        return this;
    }

    synchronized public void close() {
        // Calling close() twice only logs; it never throws.
        if (_dbHelper == null) {
            Log.d(TAG, "::close() -- ASSERT!  Database already closed");
        } else {
            _dbHelper.close();
        }
        _dbHelper = null;
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit) {
        return _database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return _database.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) throws SQLException {
        _database.execSQL(sql);
    }

    public int insert(String table, String nullColumnHack, ContentValues values) {
        // SQLiteDatabase returns the row ID as a long, or -1 on error. Casting to int truncates
        // IDs above Integer.MAX_VALUE.
        return (int) _database.insert(table, nullColumnHack, values);
    }

    public int insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return (int) _database.insertOrThrow(table, nullColumnHack, values);
    }

    public int insertOrThrow(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        // What happens on a constraint conflict is decided by conflictAlgorithm, one of the
        // SQLiteDatabase.CONFLICT_* constants.
        return (int) _database.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);

    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return _database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return _database.delete(table, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String table, ContentValues values,
                                    String whereClause, String[] whereArgs, int conflictAlgorithm) {
        return _database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }


    public void beginTransaction() {
        _database.beginTransaction();
    }

    /**
     * Commits the current transaction, ends the transaction
     */
    public void commitTransaction() {
        // setTransactionSuccessful must come before endTransaction; otherwise endTransaction rolls
        // the changes back.
        _database.setTransactionSuccessful();
        _database.endTransaction();
    }

    public void rollback() {
        // Ending without marking the transaction successful rolls back everything since
        // beginTransaction.
        _database.endTransaction();
    }


    /**
     * @return true if a transaction is in process in this database instance
     */
    public boolean inTransaction() {
        return _database.inTransaction();
    }

    protected BaseDBAdapter setIsDBChunked(boolean isChunked) {
        return this;
    }
}

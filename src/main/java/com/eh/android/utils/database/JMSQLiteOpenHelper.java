/*
 * Prepares an app database from assets before use. createDatabase builds the file from asset
 * chunks when no matching database exists. It replaces the file when the assets version is newer
 * than the version stored in SharedPreferences; in that case the mUser rows are kept. It then
 * applies patches from the stored version up to the target version. The directory paths and assets
 * version must be set before createDatabase, because DBManager reads them while building the file.
 * On any failure, JMDatabase databases are deleted, the stored version is reset, and an Error is
 * thrown.
 */
package com.eh.android.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eh.android.utils.logger.Logger;

import java.io.IOException;

public class JMSQLiteOpenHelper extends SQLiteOpenHelper {
	public static final String PATCHES_PATH = "database/patches";
	/**
	 * DBManager deletes every database whose name starts with this prefix. It also counts a name
	 * with this prefix and suffix as an existing older database.
	 */
	public static final String JM_DB_PREFIX = "JMDatabase";
	public static final String JM_DB_SUFIX = "sqlite";
	public static final String JM_PATCH_PREFIX = "JMDBPatch";
	
	private static final Logger LOG = Logger.getLogger(JMSQLiteOpenHelper.class);
	
	/**
     * Contains the mContext of application  
     */
    private Context mContext;
    
    /**
     * Contains the database name
     */
    private String mDBName;
    
    /**
     * Path to the lates created/used database path
     */
    private String mDBDirectoryPath;
    
    /**
     * Path pointing to database directory in app assets
     */
    private String mDBAssetDirectoryPath;
    
    /**
     * Prefix used for differentiate chunks for differents databases
     */
    private String mChunkDBFilenamePrefix;
    
    /**
     * Version of the database shipped in assets
     */
    private int mAssetsDBVersion;
    
    /**
     * By integer representing target db mVersion 
     */
    private int mDBVersion;
    
    
    /*
     * Setters and getters
     */
    
    public String getDBDirectoryPath() {
		return mDBDirectoryPath;
	}

	/**
	 * Setters return this, so they can be chained. DBManager writes the combined database file
	 * into this directory.
	 */
	public JMSQLiteOpenHelper setDBDirectoryPath(String dBDirectoryPath) {
		this.mDBDirectoryPath = dBDirectoryPath;
		return this;
	}

	public String getDBAssetDirectoryPath() {
		return mDBAssetDirectoryPath;
	}

	public JMSQLiteOpenHelper setDBAssetDirectoryPath(String dBAssetDirectoryPath) {
		this.mDBAssetDirectoryPath = dBAssetDirectoryPath;
		return this;
	}

	public String getChunkDBFilenamePrefix() {
		return mChunkDBFilenamePrefix;
	}

	public JMSQLiteOpenHelper setChunkDBFilenamePrefix(
			String ChunkDBFilenamePrefix) {
		this.mChunkDBFilenamePrefix = ChunkDBFilenamePrefix;
		return this;
	}

	/**
	 * When this version exceeds the stored one, the database is rebuilt. After a rebuild, this
	 * value is saved as the stored version.
	 */
	public JMSQLiteOpenHelper setDBAssetsVersion(int assetsDBVersion) {
		this.mAssetsDBVersion = assetsDBVersion;
		return this;
	}

	/**
	 * dbVersion is the target version that createDatabase patches up to.
	 */
	public JMSQLiteOpenHelper(Context context, int dbVersion, String dbName) {
		super(context, dbName, null, dbVersion);
		this.mContext = context;
		this.mDBName = dbName;
		this.mDBVersion = dbVersion;
	}
	
	/**
	 * Manage database, check database exists and upgrade or replace it is needed
	 * @throws IOException 
	 */
	public void createDatabase(Context context) throws IOException {
		long start = System.currentTimeMillis();
		
		try {
			//check for database exists
			if(!DBManager.isDatabaseExists(context, mDBName)) {
				//create database if needed
				DBManager.createDatabase(context, this);
			} else if(DBManager.isNeedToReplaceDatabase(context, mAssetsDBVersion)) {
				//replace old database with the new one
				DBManager.replaceDatabase(context, this);
			} 
			
			//apply database scheme patches
			SQLiteDatabase db = getWritableDatabase();
			// This reads the version stored in preferences, not SQLite's own version. It falls
			// back to 100 when nothing has been saved yet.
			int oldVersion = DBManager.getCurrentDatabaseVersion(mContext);
			
			// If the stored version is 100 and mDBVersion is 102, patches covering 100 to 102 are
			// applied. Nothing is applied if mDBVersion is not greater.
			DBManager.upgradeDatabase(mContext, db, oldVersion, mDBVersion);
			
			LOG.d("createDatabase(): database %s ready to use, preapre database in %d mSecs", this.mDBName, 
					(System.currentTimeMillis() - start));
			
		} catch (Exception e) {
			LOG.e(e, "createDatabase(): fail, throw new Error");
			
			// Clears the databases and resets the stored version, so the next attempt starts from
			// a fresh copy.
			DBManager.onFailManageDatabase(context);
			
			// Error is unchecked, so callers see this Error rather than the declared IOException.
			throw new Error("Error copying database: " + e.getMessage(), e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Left empty because the schema comes from the copied asset file, which overwrites the
		// empty database.
		LOG.d("onCreate()");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs; schema changes come from the DBManager patches, keyed on the version in
		// preferences.
		LOG.d("onUpgrade()");
	}

	/**
	 * These read and write the same fields as the chaining accessors above, but the setters return
	 * nothing.
	 */
	public String getmDBDirectoryPath() {
		return mDBDirectoryPath;
	}


	public void setmDBDirectoryPath(String mDBDirectoryPath) {
		this.mDBDirectoryPath = mDBDirectoryPath;
	}


	public String getmDBAssetDirectoryPath() {
		return mDBAssetDirectoryPath;
	}


	public void setmDBAssetDirectoryPath(String mDBAssetDirectoryPath) {
		this.mDBAssetDirectoryPath = mDBAssetDirectoryPath;
	}


	public String getmChunkDBFilenamePrefix() {
		return mChunkDBFilenamePrefix;
	}


	public void setmChunkDBFilenamePrefix(String mChunkDBFilenamePrefix) {
		this.mChunkDBFilenamePrefix = mChunkDBFilenamePrefix;
	}


	public String getmDBName() {
		return mDBName;
	}


	public void setmDBName(String mDBName) {
		this.mDBName = mDBName;
	}


	public int getmAssetsDBVersion() {
		return mAssetsDBVersion;
	}


	public void setmAssetsDBVersion(int mAssetsDBVersion) {
		this.mAssetsDBVersion = mAssetsDBVersion;
	}
}

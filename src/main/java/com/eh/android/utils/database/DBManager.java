package com.eh.android.utils.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.eh.android.utils.IOHelper;
import com.eh.android.utils.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helper class that responsible to perform all database management operations
 * 
 */
public class DBManager {
	/**
	 * Logging for database management steps.
	 */
	private static final Logger LOG = Logger.getLogger(DBManager.class);
	
	/**
	 * The same string is both the preferences file name and the key inside it. Changing either one
	 * loses the stored version, and the next read falls back to DEFAULT_DATABASE_VERSION.
	 */
	private static final String DB_PREFS_NAME = "DB_VERSION_KEY";
	private static final String DB_VERSION_KEY = "DB_VERSION_KEY";
	
	/**
	 * Used as the stored version when none has been saved, and written back after a failed setup.
	 */
	private static final int DEFAULT_DATABASE_VERSION = 100;
	
	/**
	 * Perform upgrade of database from old version to new
	 * Responsible to check newVersion & oldVersion and apply new recent dbPatches 
	 * if needed 
	 * @param mContext current context
	 * @param db by current database to upgrade to mVersion
	 * @param oldVersion tha version of old database
	 * @param newVersion tha version of new database
	 * @throws Exception 
	 */
	public static void upgradeDatabase(Context mContext, SQLiteDatabase db, int oldVersion, int newVersion) throws Exception {
		// Equal versions also return here, so patches run only on a strict increase.
		if(newVersion <= oldVersion) {
			LOG.d("upgradeDatabase(): upgrade not needed, newVersion - %d, oldVersion - %d", 
					newVersion, oldVersion);
			return;
		}
		
		LOG.d("upgradeDatabase(): from %d to %d", oldVersion, newVersion);	
		// Patches start from the version kept in preferences, not from the oldVersion argument.
		int currentVersion = getCurrentDatabaseVersion(mContext);

		DBIncrementalUpdateHelper.applyNewPatches(mContext, db, currentVersion, newVersion);
	}
	
	/**
	 * Return true if database exist
	 * @return true if any database for this app exists
	 * @param context by current context 
	 */
	@SuppressLint("NewApi")
	public static boolean isDatabaseExists(Context context) {
		String[] databases;
		
		databases = context.databaseList();
		
		boolean isExists;
		if(databases != null) {
			isExists = databases.length > 0;
		} else {
			isExists = false;
		}
		
		LOG.d("isDatabaseExists(): " + isExists);
		
		return isExists;
	}
	
	/**
	 * return true if target database exist
	 * 
	 * @param context
	 *            target context
	 * @param dbName
	 * @return true if target databases exist, fale if not exist
	 */
	public static boolean isDatabaseExists(Context context, String dbName) {
		boolean isExist = false;
		Set<String> databases = new HashSet<String>();

		Collections.addAll(databases, context.databaseList());
		// A file with the prefix and suffix still counts as existing even if its name differs. The
		// caller then takes the replace path, which carries user data over from that file.
		if (!databases.contains(dbName)) {
			// searching for old database that use short name as 'id'
			// in this case we will need to remove old Database and restore user
			// data

			for (String db : databases) {
				// TODO: should do it better!
				if (db.startsWith(JMSQLiteOpenHelper.JM_DB_PREFIX)
						&& db.endsWith(JMSQLiteOpenHelper.JM_DB_SUFIX)) {
					isExist = true;
					break;
				}
			}
		} else {
			isExist = true;
		}
		
		LOG.d("isDatabaseExists(): " + isExist);

		return isExist;

	}
	
	/**
     * Creates database by combining the database chunks from the helper's asset directory, then saves its version
     * @param helper - helper providing database name, paths and assets version
     * @throws Exception
     */
    public static void createDatabase(Context context, final JMSQLiteOpenHelper helper) throws Exception {
    	LOG.d("createDatabase(): %s, vestion: %d", helper.getmDBName(), helper.getmAssetsDBVersion());
    	
    	//remove old databases from this app
    	removeOldDatabases(context);
    	
        //By calling this method an empty database will be created into the default system path
        //of your application so we are going to be able to overwrite that database with 
        //our database.
    	
    	AssetManager assetManager = context.getAssets();
    	
    	String[] chunks = assetManager.list(helper.getDBAssetDirectoryPath());
    	List<String> chunksList = new ArrayList<String>();
    	Collections.addAll(chunksList, chunks);
    	// Chunks are concatenated in string order, so "db.10" sorts before "db.2".
    	Collections.sort(chunksList);
    	
    	// Closed at once so no open connection holds the file while it is overwritten.
    	helper.getReadableDatabase().close();
            
        // Truncates whatever file the helper just created or left at this path.
        OutputStream os = new FileOutputStream(helper.getDBDirectoryPath() + "/" + helper.getmDBName());
        BufferedOutputStream bos = new BufferedOutputStream(os, IOHelper.BUFFER_SIZE);
        
        try {     

        	//combine all dbChunks into one 
        	for(String chunk : chunksList) {
        		writeChunk(bos, assetManager, helper.getDBAssetDirectoryPath() + "/" + chunk);
        	}
        	bos.flush();
        	
        	// The version is saved only after every chunk was written. If any chunk fails, the
        	// stored version is left unchanged.
        	saveCurrentDatabaseVersion(context, helper.getmAssetsDBVersion());
        } finally {
        	IOHelper.closeQuaitly(os, bos);
        }
    }

	public static boolean isNeedToReplaceDatabase(Context context, int assetsDbVersion) throws IOException {
		int currentDbVersion = getCurrentDatabaseVersion(context);

		boolean returnValue;
		
		// A strict comparison. With nothing stored the current version is 100, so assets at
		// version 100 never trigger a replace, but 101 does.
		if(assetsDbVersion > currentDbVersion){
			//copy the database from assets
			returnValue = true;
			
		} else {
			returnValue = false;
		}
		
		LOG.d("isNeedToReplaceDatabase(): " + returnValue);
		
		return returnValue;
	}
    
    /**
     * The steps must run in this order. createDatabase deletes the old file, so user data has to
     * be read from it first and written back afterwards.
     */
    public static void replaceDatabase(Context context, JMSQLiteOpenHelper jmHelper) throws Exception {
    	LOG.d("replaceDatabase()");
    
    	//a.	save user data
        DBUserDataHelper.saveUserData(context, jmHelper.getmDBName());
        
        //b.	recreate the database from assets            
        createDatabase(context, jmHelper);
        
        //c.	insert user data from a )
        DBUserDataHelper.restoreUserData(jmHelper);
    }
    
    
    public static void saveCurrentDatabaseVersion(Context context, int databaseVersion) {
    	LOG.d("saveCurrentDatabaseVersion(): " + databaseVersion);
    
    	SharedPreferences preferences = context.getSharedPreferences(DBManager.DB_PREFS_NAME, Context.MODE_PRIVATE);
	    // commit() writes synchronously; its boolean result is not checked.
	    preferences.edit().putInt(DBManager.DB_VERSION_KEY, databaseVersion).commit();
    }
    
    public static int getCurrentDatabaseVersion(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences(DBManager.DB_PREFS_NAME, Context.MODE_PRIVATE);
    	int currentVersion = preferences.getInt(DBManager.DB_VERSION_KEY, DEFAULT_DATABASE_VERSION);
	
	    LOG.d("getCurrentDatabaseVersion(): " + currentVersion);
    	return currentVersion;
    }
    
    /**
	 * Method called in case database creation error
	 * 
	 * @param context
	 */
	public static void onFailManageDatabase(Context context) {
		// Clears all prefixed databases and resets the version, so the next run sees no database
		// and copies from assets again.
		LOG.e("onFailManageDatabase()");

		// remove all old database for this app
		removeOldDatabases(context);

		// set default version for db
		DBManager.saveCurrentDatabaseVersion(context, DEFAULT_DATABASE_VERSION);
	}
    
    @SuppressLint("NewApi")
	private static void removeOldDatabases(Context context) {
    	String[] databases = context.databaseList();
    	
    	LOG.d("removeOldDatabases() files to delete: " + Arrays.toString(databases));
    	
    	if(databases != null) {
    		for(String db : databases) {
    			// Only the prefix is checked here, unlike the existence checks, which also require
    			// the suffix.
    			if(db.startsWith(JMSQLiteOpenHelper.JM_DB_PREFIX)) {
    				boolean success = context.deleteDatabase(db);
    				LOG.d("removeOldDatabases(): delete old database: %s, success: %b", db, success);
    			}
    		}
    	}
    }
    
	
    private static void writeChunk(BufferedOutputStream os, AssetManager assetManager,
			String chunkPath) throws IOException {
    	LOG.d("writeChunk()" + chunkPath);
    	
		InputStream is = null;
		
		try {
			is = assetManager.open(chunkPath);
	        // Appends to the shared output stream; only the asset input is closed here.
	        IOHelper.copyData(is, os);
		} finally {
			IOHelper.closeQuaitly(is);
		}
	}
}

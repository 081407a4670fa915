package com.eh.android.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.eh.android.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Copies rows of the mUser table out of an existing database into a static map. After the database
 * is recreated from assets, it inserts them back. The map is keyed by table name and holds the
 * rows between saveUserData and restoreUserData.
 */
public class DBUserDataHelper {
	private static final Logger LOG = Logger.getLogger(DBUserDataHelper.class);
	
	//table with user data
	private static final String M_USER_TABLE = "mUser";
	
	//user data storage
	private static final Map<String, List<ContentValues>> userData = new HashMap<String, List<ContentValues>>();
	
	
	/**
	 * Save user data in different tables
	 * (current releases support only saving data in mUser table
	 * @param context by current mContext
	 */
	public static void saveUserData(Context context, String newDbName) {
	    // Returns null when neither the new name nor any prefixed, suffixed file exists. In that
	    // case nothing is saved.
	    SQLiteDatabase oldDb = openOldDatabase(context, newDbName);
	   
	    LOG.d("saveUserData()");
	    
	    if(oldDb == null) {
	    	LOG.d("saveUserData(): there is no datasource to restore user data");
	    	return;
	    }
	    
		 try {
			 saveUserTable(context, oldDb);
		 } finally {
			 if(oldDb != null)
				 oldDb.close();
		 }
	}

	
	
	/**
	 * Restore user data into mUser table
	 * (current release support only mUser table)
	 * @param jmsqLiteOpenHelper to access DB
	 */
	public static void restoreUserData(final JMSQLiteOpenHelper jmsqLiteOpenHelper) {
		LOG.d("restoreUserData()");
		
		SQLiteDatabase db = jmsqLiteOpenHelper.getWritableDatabase();
		
		//store all values in one transaction, do not forget to finish transaction 
		try {
			
			// All inserts for all tables commit together or not at all.
			db.beginTransaction();
			
			for(String table : userData.keySet()){
				List<ContentValues> value = userData.get(table);
				
				LOG.d("restoreUserData() restore data in table: %s, insert %d rows", table, value.size());
				
				for(ContentValues cv : value){
					// Rows whose key already exists in the freshly copied database are skipped, so
					// the shipped row is kept.
					db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				}
				
				LOG.d("restoreUserData() restore data in table: %s, done", table);
			}
			
			// If any insert throws before this line, endTransaction rolls every insert back.
			db.setTransactionSuccessful();
			
		} finally {
			//store all values in one transaction, do not forget to finish transaction 
			if(db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	
	private static void saveUserTable(Context context, SQLiteDatabase db) {
		LOG.d("saveUserTable()");
		
		List<ContentValues> values = new ArrayList<ContentValues>();
		
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery("SELECT * FROM " + M_USER_TABLE, null);

			while(cursor.moveToNext()){
				ContentValues cv = new ContentValues(cursor.getColumnNames().length);

				for(String column : cursor.getColumnNames()){
					// Every column is read as a string and stored that way in ContentValues.
					cv.put(column, cursor.getString(cursor.getColumnIndex(column)));
				}

				values.add(cv);
			}

			// The map entry is replaced only after all rows were read. A failure mid-read keeps
			// whatever the map held before.
			userData.put(M_USER_TABLE, values);
		} catch (Exception e){
			LOG.e(e, "saveUserTable() fail to save data in mUser table");
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}
	
	private static SQLiteDatabase openOldDatabase(Context context, String newDbName) {
		SQLiteDatabase database = null;
		
		Set<String> databases = new HashSet<String>();
    	Collections.addAll(databases, context.databaseList());
    	
    	if(!databases.contains(newDbName)) {
    		//searching for old database that use short name as 'id'
    		//in this case we will need to remove old Database and restore user data
    		String oldDbName = null;
    		
    		// If several files match, the one picked depends on HashSet iteration order.
    		for(String db : databases) {
    			//TODO: should do it better!
    			if(db.startsWith(JMSQLiteOpenHelper.JM_DB_PREFIX) && db.endsWith(JMSQLiteOpenHelper.JM_DB_SUFIX)) {
    				oldDbName = db;
    				break;
    			}
    		}
    		
    		//open old database
    		if(!TextUtils.isEmpty(oldDbName)) {
    			database = context.openOrCreateDatabase(oldDbName, Context.MODE_PRIVATE, null);
    		}
    		
    	} else { 
    		database = context.openOrCreateDatabase(newDbName, Context.MODE_PRIVATE, null);
    	}
    	
    	return database;
	}
}

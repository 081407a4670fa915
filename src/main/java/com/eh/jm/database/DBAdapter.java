/*
 * Holds one process-wide database adapter whose database name, schema and asset versions, package
 * name and asset path all come from the application's properties. Callers get it through
 * getDBAdapter, which builds and opens it on first use. closeDBAdapter closes it and clears the
 * field, so the next getDBAdapter call builds and opens a new one.
 */
package com.eh.jm.database;

import android.content.Context;
import android.database.SQLException;

import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.jm.app.JMApplication;
import com.eh.shared.appmanager.properties.AppProperties;

public class DBAdapter extends BaseDBAdapter {
	
	private static final String DBFileNameFormat = "%s.%s";
	private static DBAdapter _dbAdapter = null;
	
	private DBAdapter(Context activityContext) {
		JMApplication mgr = 
				(JMApplication) activityContext.getApplicationContext();
		AppProperties props = mgr.getAppProperties();
		
		String dbName = getDatabaseName(
				props.getEnvProperty("database.database_name_prefix"),
				props.getEnvProperty("database.database_name_suffix"));
		this.setDBName(dbName);
		// Dots are removed before parsing, so a version such as "2.1.0" becomes 210. Any other
		// non-digit text throws NumberFormatException.
		this.setDBVersion(Integer.valueOf(
				props.getProperty("database.version")
					.replace(".", "")));
		this.setAssetsDBVersion(Integer.valueOf(
				props.getProperty("database.assets.version")
					.replace(".", "")));
		this.setDBPackageName(mgr.getPackageName());
		this.setChunkDBFilenamePrefix(dbName);
		this.setDBAssetPath(props.getProperty("database.assets_path"));
		this.setContext(activityContext);
	}
	
	private String getDatabaseName(
			String namePrefix, String nameSuffix) {
		
		return String.format(DBFileNameFormat, namePrefix, nameSuffix);
	}

	public synchronized static DBAdapter getDBAdapter(
			Context applicationContext) throws SQLException {
		
		if (_dbAdapter == null) {
			// The adapter is opened only when it is created, so later callers share the instance
			// that is already open.
			_dbAdapter = new DBAdapter(applicationContext);
			_dbAdapter.open();
		}
		return _dbAdapter;
	}

	public synchronized static void closeDBAdapter() {
		
		if (_dbAdapter != null) {
			_dbAdapter.close();
		}
		_dbAdapter = null;
		
	}
}

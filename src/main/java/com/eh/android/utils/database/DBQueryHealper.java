package com.eh.android.utils.database;

import android.database.Cursor;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class for building SQL queries
 * This class makes following:
 *        - cut invalid characters from string values
 *        - format query strings with values 
 *        - provide methods for querying simple values form DB (string, number, boolean) 
 */

public class DBQueryHealper {

	/**
	 * Return string by set correct 'UPDATE' statement for column with boolean value
	 * @param column by colmn that should be updated
	 * @param value by boolean value
	 * @param nullCheckNeeded not used
	 * @return String to use inside 'set ' block of 'UPDATE' statment 
	 */
	public static String getSqlSetColumnStatmentBoolean(String column, boolean value, boolean nullCheckNeeded) {
		
		// Booleans are written as 1 or 0, matching getBooleanValue, which reads only 1 as true.
		validateColumnName(column);
    	
    	int intValue = value ? 1 : 0;
    	
    	return String.format("%s = %s", column, intValue);
    }
	
	/**
	 * Return string by set correct 'UPDATE' statement for column with integer value
	 * @param column by column that should be updated
	 * @param value by integer value
	 * @param nullCheckNeeded not used
	 * @return String to use inside 'set ' block of 'UPDATE' statment 
	 */
	public static String getSqlSetColumnStatmentNumber(String column, int value, boolean nullCheckNeeded){
		validateColumnName(column);
		
		// Numbers are inserted without quotes.
		return String.format("%s = %s", column, value);
	}
	
	/**
	 * Set String column in 'UPDATE' query to the given value (quotes are escaped)
	 * @param column by column that should be updated
	 * @param value by String to set
	 * @return String to use inside 'set ' block of 'UPDATE' statement 
	 */
	public static String getSqlSetColumnStatmentString(String column, String value){
		validateColumnName(column);
		
		// Quotes are doubled and the value trimmed. A null value comes out as the text 'null', not
		// SQL NULL; use getSqlSetColumnStatmentNull for that.
		return String.format("%s = '%s'", column, cleanStringValue(value));
	}
	
		
	/**
	 * Return statement setting column to NULL
	 * @param column by column that should be updated
	 * @return String to use inside 'set ' block of 'UPDATE' statement
	 */
	public static String getSqlSetColumnStatmentNull(String column){
		validateColumnName(column);
		
		return column + " = NULL ";
	}
	
	/**
	 * By String for using inside SQL statement, trim it and escape single quotes
	 * @param value by String to check
	 * @return String by clear String value
	 */
	public static String cleanStringValue(String value) {
		 // Trimming also strips surrounding spaces from the stored value, e.g. " it's " becomes
		 // "it''s". A null input is returned as null.
		 return value != null ? value.trim().replace("'", "''") : value;  
	}
	
	/**
	 * By string and check if it valid column/statement name
	 * @param columnName by string to check
	 * @throws new IllegalArgumentException if value is invalid
	 */
	private static void validateColumnName(String columnName){
		// Whitespace-only names are rejected as well as null and empty ones.
		if(columnName == null || TextUtils.isEmpty(columnName.trim())){
			throw new IllegalArgumentException("Column name cannot be null or empty");
		}
	}
	
	/*
	 *  Convenient methods for getting values from DB
	 */
	
	/**
	 * Get integer value from DB by specified parameters, return defaultValue if column does not exist
	 * @param cursor
	 * @param columnName
	 * @param defaultValue
	 * @return
	 */
	public static int getIntValue(Cursor cursor, String columnName, int defaultValue) {
		int value = defaultValue;
		
		// getColumnIndex returns -1 for a missing column, which is the only case that yields
		// defaultValue.
		int columnIdx = cursor.getColumnIndex(columnName);
		if(columnIdx > -1) {
			value = cursor.getInt(columnIdx);
		}
		
		return value;
	}
	
	/**
	 * Convenient method that provides type-safe getString
	 * (escaping is not performed, should be performed before invoking insert/update statement)
	 * 
	 * @param cursor
	 * @param columnName
	 * @param value
	 * @return given value if column does not exist, value of string otherwise
	 */
	public static String getStringValue(Cursor cursor, String columnName, String value) {
		// The value parameter doubles as the default and is returned unchanged when the column is
		// missing.
		int columnIdx = cursor.getColumnIndex(columnName);
		if(columnIdx > -1) {
			value = cursor.getString(columnIdx);
		}
		 
		return value;
	}
	

	/**
	 * Convenient method that provides save way to get long values
	 */
	public static long getLongValue(Cursor cursor, String column, long defaultValue) {
		
		int columnIdx = cursor.getColumnIndex(column);
		long resultValue = defaultValue;
		
		if(columnIdx > -1) {
			resultValue = cursor.getLong(columnIdx);
		}
		
		return resultValue;
	}
	
	/**
	 * Convenient method that provides save way to get float values
	 */
	public static float getFloatValue(Cursor cursor, String column, float defaultValue) {
		
		int coulumnIdx = cursor.getColumnIndex(column);
		float value = defaultValue;
		
		if(coulumnIdx > -1) {
			value = cursor.getFloat(coulumnIdx);
		}
		
		return value;
	}
	
	/**
	 * Convenient method that provides save way to get Date values
	 */
	@SuppressWarnings("deprecation")
	public static Date getDateValue(Cursor cursor, String column, SimpleDateFormat format, Date defaultDate) {
		
		int coulumnIdx = cursor.getColumnIndex(column);
		
		if(coulumnIdx > -1) {
			// Any exception from reading or parsing, including a null column value, falls back to
			// defaultDate.
			try {
				String value = cursor.getString(coulumnIdx);
				defaultDate = format.parse(value);
			} catch (Exception e) {
				//doing nothing, everything is fine, will use default date
			}
			
		}
		
		return defaultDate;
	}
	
	public static boolean getBooleanValue(Cursor cursor, String column, boolean defaultValue) {
		int intDefaultValue = defaultValue ? 1: 0;
		int intResult = getIntValue(cursor, column, intDefaultValue);
		
		// Only exactly 1 is true; 2 or -1 read as false.
		return intResult == 1;
	}
}

/*
 * Holds one weight entry as the sync JSON carries it: dates as strings, plus a unit and a numeric
 * value.
 */
package com.eh.shared.appmanager.user.sync.settings;

import com.google.gson.annotations.SerializedName;

public class WeightHistory
{
	@SerializedName("DateCreated")
	public String dateCreated;
	
	@SerializedName("DateModified")
	public String dateModified;
	
	@SerializedName("Unit")
	public String unit;
	
	@SerializedName("Value")
	public double value;
	
}

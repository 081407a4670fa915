/*
 * Request body for the user settings sync call; SyncUserSettingsServiceTask fills Token and
 * TokenValidationKey before posting, and the caller supplies the rest.
 */
package com.eh.shared.appmanager.user.sync.settings;

import com.google.gson.annotations.SerializedName;

public class SyncUserSettingsRequest {
	
	/**
	 * Overwritten by the task with a freshly fetched token, so any value set by the caller is
	 * replaced.
	 */
	@SerializedName("Token")
	public String securityToken;
	@SerializedName("TokenValidationKey")
	public String tokenValidationKey;
	@SerializedName("UserID")
	public int userID;
	@SerializedName("LastSyncDate")
	public String lastSyncDate;
	@SerializedName("ProductID")
	public int productId;
	@SerializedName("UserSettings")
	public UserSettings userSettings;

}

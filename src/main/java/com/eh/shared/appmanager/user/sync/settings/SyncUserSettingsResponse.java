/*
 * Response to the settings sync call. It adds UserSettings to the base response, whose
 * responseStatus and message the task checks.
 */
package com.eh.shared.appmanager.user.sync.settings;

import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.google.gson.annotations.SerializedName;

public class SyncUserSettingsResponse extends BaseServiceResponse {

    @SerializedName("UserSettings")
    public UserSettings userSettings;


}

/*
 * Request body posted to the journal sync service, serialized by Gson under the @SerializedName
 * keys. SyncJournalServiceTask fills journals, customFoods and both token fields itself. It also
 * widens the start and end dates so they cover every journal sent.
 */
package com.eh.shared.appmanager.user.sync.journal;

import com.eh.shared.appmanager.user.sync.journal.dto.CustomFood;
import com.eh.shared.appmanager.user.sync.journal.dto.Journal;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncJournalRequest {
    @SerializedName("ProductID")
    public int productID;
    @SerializedName("UserID")
    public int userId;
    @SerializedName("Token")
    public String token;
    @SerializedName("TokenValidationKey")
    public String tokenValidationKey;
    @SerializedName("ApplicationName")
    public String applicationName;
    @SerializedName("ApplicationSource")
    public String applicationSource;
    @SerializedName("Journals")
    public List<Journal> journals;
    @SerializedName("CustomFoods")
    public List<CustomFood> customFoods;

    /**
     * JSON date string that JSONUtil parses; doInBackground may move it earlier.
     */
    @SerializedName("StartJournalEntryDate")
    public String startJournalEntryDate;

    @SerializedName("LastCustomFoodSyncDate")
    public String lastCustomFoodSyncDate;

    /**
     * May be moved later to the newest journal date sent.
     */
    @SerializedName("EndJournalEntryDate")
    public String endJournalEntryDate;

}

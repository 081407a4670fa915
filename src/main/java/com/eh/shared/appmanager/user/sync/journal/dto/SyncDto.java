/*
 * Carries a full journal sync payload for Gson: token pair, application and product identity, user
 * id, the journal date range, last custom food sync date, and lists of journals, custom foods and
 * exercises.
 */
package com.eh.shared.appmanager.user.sync.journal.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncDto {
    @SerializedName("Token")
    public String token;

    @SerializedName("TokenValidationKey")
    public String tokenValidationKey;

    @SerializedName("ApplicationName")
    public String applicationName;

    @SerializedName("ProductID")
    public int productID;

    /**
     * The date fields are plain Strings, so Gson does no date parsing; their format comes from
     * whatever the JSON holds.
     */
    @SerializedName("StartJournalEntryDate")
    public String startJournalEntryDate;

    @SerializedName("EndJournalEntryDate")
    public String endJournalEntryDate;

    @SerializedName("LastCustomFoodSyncDate")
    public String lastCustomFoodSyncDate;

    @SerializedName("UserID")
    public int userId;

    @SerializedName("ApplicationSource")
    public String applicationSource;

    @SerializedName("Journals")
    public List<Journal> journals;

    @SerializedName("CustomFoods")
    public List<CustomFood> customFoods;

    @SerializedName("Exercises")
    public List<Exercises> exercises;
}

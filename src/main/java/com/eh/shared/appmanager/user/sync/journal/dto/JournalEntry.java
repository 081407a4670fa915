/*
 * Holds one food journal line for Gson: paired entry, food history and meal type ids under
 * separate keys, serving and calories, action type, transaction id and content type.
 */
package com.eh.shared.appmanager.user.sync.journal.dto;

import com.google.gson.annotations.SerializedName;

public class JournalEntry {

    @SerializedName("mFoodJournalEntryID")
    public int mFoodJournalEntryID;

    @SerializedName("FoodJournalEntryID")
    public int sFoodJournalEntryID;

    @SerializedName("mFoodHistoryID")
    public int mFoodHistoryID;

    @SerializedName("FoodHistoryID")
    public int sFoodHistoryID;

    /**
     * "mMealTypeID" and "MealTypeID" are separate keys; Gson fills each field from its own key
     * only.
     */
    @SerializedName("mMealTypeID")
    public int mMealTypeID;

    @SerializedName("MealTypeID")
    public int mealTypeID;

    @SerializedName("ServingUnit")
    public String servingUnit;

    @SerializedName("ServingSize")
    public float servingSize;

    @SerializedName("Calories")
    public float calories;

    @SerializedName("ActionType")
    public int actionType;

    @SerializedName("TransactionID")
    public int transactionID;

    @SerializedName("mContentType")
    public int mContentType;
}

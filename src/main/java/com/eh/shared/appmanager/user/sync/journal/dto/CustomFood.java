/*
 * Holds one custom food record exchanged during journal sync, with Gson mapping each JSON key
 * named in @SerializedName onto a public field: identifiers, serving data, nutrient amounts as
 * floats, and flags.
 */
package com.eh.shared.appmanager.user.sync.journal.dto;

import com.google.gson.annotations.SerializedName;

public class CustomFood {
    @SerializedName("mContentType")
    public int mContentType;

    /**
     * "mFoodHistoryID" and "FoodHistoryID" are two distinct JSON keys kept in separate fields;
     * Gson fills each field only from its own key and never copies one into the other.
     */
    @SerializedName("mFoodHistoryID")
    public int mFoodHistoryID;

    @SerializedName("FoodHistoryID")
    public int sFoodHistoryID;

    @SerializedName("FoodName")
    public String foodName;

    @SerializedName("ServingUnit")
    public String servingUnit;

    @SerializedName("ServingSize")
    public float servingSize;

    @SerializedName("Calories")
    public float calories;

    @SerializedName("Cholesterol")
    public float cholesterol;

    @SerializedName("SaturatedFat")
    public float saturatedFat;

    @SerializedName("Sodium")
    public float sodium;

    @SerializedName("Fiber")
    public float fiber;

    @SerializedName("Sugar")
    public float sugar;

    @SerializedName("Protein")
    public float protein;

    @SerializedName("Carbohydrate")
    public float carbohydrate;

    @SerializedName("TotalFat")
    public float totalFat;

    @SerializedName("IsUserFood")
    public boolean isUserFood;

    /**
     * IsStore and IsRestaurant are ints while IsUserFood and IsGeneric are booleans, so under
     * Gson's default adapters the first two keys must carry JSON numbers and the last two true or
     * false.
     */
    @SerializedName("IsStore")
    public int isStore;

    @SerializedName("IsRestaurant")
    public int isRestaurant;

    @SerializedName("IsGeneric")
    public boolean isGeneric;

    @SerializedName("ActionType")
    public int actionType;

    @SerializedName("IsActive")
    public boolean isActive;

    @SerializedName("IsMostRecent")
    public boolean isMostRecent;

    @SerializedName("Source")
    public String source;
}

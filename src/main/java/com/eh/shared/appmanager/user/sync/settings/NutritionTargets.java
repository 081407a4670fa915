/*
 * Holds one nutrition target as Gson maps it: its name, numeric id and target value as a double.
 */
package com.eh.shared.appmanager.user.sync.settings;

import com.google.gson.annotations.SerializedName;

public class NutritionTargets {
    @SerializedName("NutritionName")
    public String nutritionName;

    @SerializedName("NutritionId")
    public int nutritionId;

    @SerializedName("Value")
    public double value;
}

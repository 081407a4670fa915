/*
 * Describes one exercise as Gson maps it from JSON: ids, name and description, a METS value, media
 * path, intensity and URL-friendly names, plus favorite and display flags.
 */
package com.eh.shared.appmanager.user.sync.journal.dto;

import com.google.gson.annotations.SerializedName;

public class Exercises {

    @SerializedName("ExerciseID")
    public int sExerciseID;

    @SerializedName("ExerciseCategoryID")
    public int exerciseCategoryID;

    @SerializedName("ExerciseName")
    public String exerciseName;

    @SerializedName("ExerciseDescription")
    public String exerciseDescription;

    /**
     * The JSON key is "METS" in capitals and is held as a float. Intensity, by contrast, arrives
     * as a String.
     */
    @SerializedName("METS")
    public float mets;

    @SerializedName("IsActive")
    public boolean isActive;

    @SerializedName("MediaPath")
    public String mediaPath;

    @SerializedName("ExerciseIntensity")
    public String exerciseIntensity;

    @SerializedName("URLFriendlyName")
    public String urlFriendlyName;

    @SerializedName("CategoryURLFriendlyName")
    public String categoryURLFriendlyName;

    @SerializedName("IsFavorite")
    public boolean isFavorite;

    @SerializedName("CategoryName")
    public String categoryName;

    /**
     * Gson leaves a missing JSON key at the Java default, so an absent Display reads as false.
     */
    @SerializedName("Display")
    public boolean display;
}

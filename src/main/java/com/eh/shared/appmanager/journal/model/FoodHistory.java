/*
 * A mutable food record that moves between components as a Parcelable, with a copy constructor, a
 * Parcel constructor paired with writeToParcel, and an accessor pair per field. The Parcel
 * constructor and writeToParcel must walk the fields in the same order, with the five booleans
 * packed as one array in the middle. Android rebuilds instances from a parcel through CREATOR.
 * toString gives a short debug summary of ids, name, serving and calories.
 */
package com.eh.shared.appmanager.journal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A food or recipe that can be logged in the journal (a row of mFoodHistory): its serving and
 * nutrition per serving, where it came from and its sync state.
 */
public class FoodHistory implements Parcelable {

    /**
     * Two separate integer ids, both carried through copies and parcels and shown as
     * mFoodId/sFoodId by toString.
     */
    private int mFoodId;
    private int sFoodId;
    private String foodName;
    private float servingSize;
    private String servingUnit;
    private float calories;
    private float totalFat;
    private float saturatedFat;
    private float cholesterol;
    private float sodium;
    private float carbs;
    private float protein;
    private float sugar;
    private float fiber;
    /**
     * These five flags travel together as one boolean array in the parcel.
     */
    private boolean active;
    private boolean userFood;
    private boolean generic;
    private boolean restaurant;
    private boolean store;
    private int mSyncStatusId;
    private String source;
    private int mContentType;

    /**
     * All fields start at Java defaults: 0, false, and null for the strings.
     */
    public FoodHistory() {
    }

    /** Copies the given food; a null one gives an empty food. */
    public FoodHistory(FoodHistory other) {
        // A null source leaves the new object in the same state as the no-argument constructor
        // instead of throwing.
        if (other == null) {
            return;
        }
        mFoodId = other.mFoodId;
        sFoodId = other.sFoodId;
        // Strings are shared references, since a String cannot change. All other fields are
        // primitives, so a later setter on either object does not affect the other.
        foodName = other.foodName;
        servingSize = other.servingSize;
        servingUnit = other.servingUnit;
        calories = other.calories;
        totalFat = other.totalFat;
        saturatedFat = other.saturatedFat;
        cholesterol = other.cholesterol;
        sodium = other.sodium;
        carbs = other.carbs;
        protein = other.protein;
        sugar = other.sugar;
        fiber = other.fiber;
        active = other.active;
        userFood = other.userFood;
        generic = other.generic;
        restaurant = other.restaurant;
        store = other.store;
        mSyncStatusId = other.mSyncStatusId;
        source = other.source;
        mContentType = other.mContentType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other shifts every later read and corrupts the
     * object.
     */
    protected FoodHistory(Parcel in) {
        mFoodId = in.readInt();
        sFoodId = in.readInt();
        foodName = in.readString();
        servingSize = in.readFloat();
        servingUnit = in.readString();
        calories = in.readFloat();
        totalFat = in.readFloat();
        saturatedFat = in.readFloat();
        cholesterol = in.readFloat();
        sodium = in.readFloat();
        carbs = in.readFloat();
        protein = in.readFloat();
        sugar = in.readFloat();
        fiber = in.readFloat();
        // The array must have length 5 to match the five-element array that is written;
        // readBooleanArray throws when the parcel holds a different length.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        // The index order active, userFood, generic, restaurant, store mirrors the array built in
        // writeToParcel.
        active = flags[0];
        userFood = flags[1];
        generic = flags[2];
        restaurant = flags[3];
        store = flags[4];
        mSyncStatusId = in.readInt();
        source = in.readString();
        mContentType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFoodId);
        dest.writeInt(sFoodId);
        dest.writeString(foodName);
        dest.writeFloat(servingSize);
        dest.writeString(servingUnit);
        dest.writeFloat(calories);
        dest.writeFloat(totalFat);
        dest.writeFloat(saturatedFat);
        dest.writeFloat(cholesterol);
        dest.writeFloat(sodium);
        dest.writeFloat(carbs);
        dest.writeFloat(protein);
        dest.writeFloat(sugar);
        dest.writeFloat(fiber);
        // Packs the five flags as one length-prefixed array; the reader expects this exact order
        // and length.
        dest.writeBooleanArray(new boolean[] { active, userFood, generic, restaurant, store });
        dest.writeInt(mSyncStatusId);
        dest.writeString(source);
        dest.writeInt(mContentType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android requires this static CREATOR for a Parcelable; it rebuilds the object through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<FoodHistory> CREATOR = new Parcelable.Creator<FoodHistory>() {
        @Override
        public FoodHistory createFromParcel(Parcel in) {
            return new FoodHistory(in);
        }

        @Override
        public FoodHistory[] newArray(int size) {
            return new FoodHistory[size];
        }
    };

    public int getMFoodId() { return mFoodId; }
    public void setMFoodId(int mFoodId) { this.mFoodId = mFoodId; }
    public int getSFoodId() { return sFoodId; }
    public void setSFoodId(int sFoodId) { this.sFoodId = sFoodId; }
    /**
     * getName/setName and getFoodName/setFoodName are two accessor pairs over the same foodName
     * field.
     */
    public String getName() { return foodName; }
    public void setName(String name) { this.foodName = name; }
    public String getFoodName() { return foodName; }
    public void setFoodName(String foodName) { this.foodName = foodName; }
    public float getServingSize() { return servingSize; }
    public void setServingSize(float servingSize) { this.servingSize = servingSize; }
    public String getServingUnit() { return servingUnit; }
    public void setServingUnit(String servingUnit) { this.servingUnit = servingUnit; }
    public float getCalories() { return calories; }
    public void setCalories(float calories) { this.calories = calories; }
    public float getTotalFat() { return totalFat; }
    public void setTotalFat(float totalFat) { this.totalFat = totalFat; }
    public float getSaturatedFat() { return saturatedFat; }
    public void setSaturatedFat(float saturatedFat) { this.saturatedFat = saturatedFat; }
    public float getCholesterol() { return cholesterol; }
    public void setCholesterol(float cholesterol) { this.cholesterol = cholesterol; }
    public float getSodium() { return sodium; }
    public void setSodium(float sodium) { this.sodium = sodium; }
    public float getCarbs() { return carbs; }
    public void setCarbs(float carbs) { this.carbs = carbs; }
    public float getProtein() { return protein; }
    public void setProtein(float protein) { this.protein = protein; }
    public float getSugar() { return sugar; }
    public void setSugar(float sugar) { this.sugar = sugar; }
    public float getFiber() { return fiber; }
    public void setFiber(float fiber) { this.fiber = fiber; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isUserFood() { return userFood; }
    public void setUserFood(boolean userFood) { this.userFood = userFood; }
    public boolean isGeneric() { return generic; }
    public void setGeneric(boolean generic) { this.generic = generic; }
    public boolean isRestaurant() { return restaurant; }
    public void setRestaurant(boolean restaurant) { this.restaurant = restaurant; }
    public boolean isStore() { return store; }
    public void setStore(boolean store) { this.store = store; }
    public int getmSyncStatusId() { return mSyncStatusId; }
    public void setmSyncStatusId(int mSyncStatusId) { this.mSyncStatusId = mSyncStatusId; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public int getMContentType() { return mContentType; }
    public void setMContentType(int mContentType) { this.mContentType = mContentType; }

    @Override
    public String toString() {
        // Ids 12/0, name Apple, serving 1.0 cup and 95.0 calories give FoodHistory[12/0 Apple, 1.0
        // cup, 95.0 cal]. Floats print in Java's default format and null strings print as null.
        return "FoodHistory[" + mFoodId + "/" + sFoodId + " " + foodName + ", " + servingSize + " "
                + servingUnit + ", " + calories + " cal]";
    }
}

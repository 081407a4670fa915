/*
 * Holds one meal-plan slot for a user: the date, meal type, food-history and user ids, a free
 * flag, and optionally the linked recipe and meal type objects. It is a Parcelable so it can be
 * passed between Android components. writeToParcel and the private Parcel constructor must read
 * and write the fields in exactly the same order. The nested recipe and meal type go through their
 * own CREATORs.
 */
package com.eh.shared.appmanager.mealplanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.eh.shared.appmanager.recipes.model.SimpleRecipe;

import java.util.Calendar;

public class MealPlanEntry implements Parcelable {
	private int	mealPlanId;
    /**
     * Starts as the current moment so that the Parcel constructor has a Calendar to call
     * setTimeInMillis on.
     */
    private Calendar entryDate = Calendar.getInstance();
	private int	sFoodHistoryId;
	private int mealTypeId;
	private int mContentType;
	private int sUserId;
	private boolean isFree;
	
	private SimpleRecipe recipe;
	private MealPlanMealType mealType;
	
	public MealPlanEntry() {
	}
	
	public int getsFoodHistoryId() {
		return sFoodHistoryId;
	}

	public void setsFoodHistoryId(int sFoodHistoryId) {
		this.sFoodHistoryId = sFoodHistoryId;
	}

	public int getMealTypeId() {
		return mealTypeId;
	}

	public void setMealTypeId(int mealTypeId) {
		this.mealTypeId = mealTypeId;
	}

	public int getMealPlanId() {
		return mealPlanId;
	}
	public void setMealPlanId(int mealPlanId) {
		this.mealPlanId = mealPlanId;
	}

	public SimpleRecipe getSimpleRecipe() {
		return recipe;
	}

	public void setSimpleRecipe(SimpleRecipe recipe) {
		this.recipe = recipe;
	}

	public MealPlanMealType getMealType() {
		return mealType;
	}

	public void setMealType(MealPlanMealType mealType) {
		this.mealType = mealType;
	}

	public int getmContentType() {
		return mContentType;
	}

	public void setmContentType(int mContentType) {
		this.mContentType = mContentType;
	}

	public int getsUserId() {
		return sUserId;
	}

	public void setsUserId(int sUserId) {
		this.sUserId = sUserId;
	}

	public Calendar getEntryDate() {
		return entryDate;
	}

	/**
	 * writeToParcel calls getTimeInMillis on this value, so it needs a non-null Calendar by the
	 * time the entry is parcelled.
	 */
	public void setEntryDate(Calendar entryDate) {
		this.entryDate = entryDate;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	/**
	 * Required for Parcelable implementation
	 */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
	 * Implementation of Parcelable interface
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mealPlanId);
        // Only the instant is sent. The restored entry gets it in a fresh Calendar.getInstance(),
        // so the time zone comes from the receiving side, not the sender.
        dest.writeLong(entryDate.getTimeInMillis());
        dest.writeInt(sFoodHistoryId);
        dest.writeInt(mealTypeId);
        dest.writeInt(mContentType);
        dest.writeInt(sUserId);
        // Parcel has no plain boolean writer here, so the flag is stored as 1 or 0. The
        // constructor treats only 1 as true.
        dest.writeInt(isFree ? 1 : 0);
        // The nested objects are written last. Each uses its own writeToParcel and must be read
        // back with a class loader that can find its class.
        dest.writeParcelable(recipe, 0);
        dest.writeParcelable(mealType, 0);
    }
	
	/**
	 * Implementation of Parcelable interface for Object re-creation from Parcel
	 */
	public static final Parcelable.Creator<MealPlanEntry> CREATOR = new Parcelable.Creator<MealPlanEntry>() {
        public MealPlanEntry createFromParcel(final Parcel in) {
            return new MealPlanEntry(in);
        }

        public MealPlanEntry[] newArray(final int size) {
            return new MealPlanEntry[size];
        }
    };

    /**
	 * Restores the entry from a Parcel, in the order written by writeToParcel
	 */
    private MealPlanEntry(final Parcel in) {
    	mealPlanId = in.readInt();
    	// This reuses the Calendar created by the field initializer, so that initializer must
    	// stay.
    	entryDate.setTimeInMillis(in.readLong());
    	sFoodHistoryId = in.readInt();
    	mealTypeId = in.readInt();
    	mContentType = in.readInt();
    	sUserId = in.readInt();
    	isFree = in.readInt() == 1;
    	// The recipe and meal type are read in the same order as writeToParcel wrote them.
    	// Swapping them would misread the stream.
    	recipe = in.readParcelable(SimpleRecipe.class.getClassLoader());
    	mealType = in.readParcelable(MealPlanMealType.class.getClassLoader());
    }
}

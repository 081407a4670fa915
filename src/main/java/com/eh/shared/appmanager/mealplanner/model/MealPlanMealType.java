package com.eh.shared.appmanager.mealplanner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable meal type. It is also written nested inside a MealPlanEntry parcel.
 */
public class MealPlanMealType implements Parcelable {
	private int mMealTypeId;
	
	// Id of the meal type
	private int sMealTypeId;
	
	// Type of the meal
	private String mealType;
	
	// sort order of the meal type
	private int sortOrder;
	
	public MealPlanMealType() {
	}
	
	public int getmMealTypeId() {
		return mMealTypeId;
	}

	public void setmMealTypeId(int mMealTypeId) {
		this.mMealTypeId = mMealTypeId;
	}

	public int getsMealTypeId() {
		return sMealTypeId;
	}

	public void setsMealTypeId(int sMealTypeId) {
		this.sMealTypeId = sMealTypeId;
	}

	public String getMealType() {
		return mealType;
	}

	public void setMealType(String mealType) {
		this.mealType = mealType;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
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
        dest.writeInt(mMealTypeId);
		dest.writeInt(sMealTypeId);
		// A null mealType is allowed here, and readString returns it as null.
		dest.writeString(mealType);
		dest.writeInt(sortOrder);
    }
	
	/**
	 * Implementation of Parcelable interface for Object re-creation from Parcel
	 */
	public static final Parcelable.Creator<MealPlanMealType> CREATOR = new Parcelable.Creator<MealPlanMealType>() {
        public MealPlanMealType createFromParcel(final Parcel in) {
            return new MealPlanMealType(in);
        }

        public MealPlanMealType[] newArray(final int size) {
            return new MealPlanMealType[size];
        }
    };

    /**
	 * Restores the meal type from a Parcel, in the order written by writeToParcel
	 */
    private MealPlanMealType(final Parcel in) {
        // Must mirror writeToParcel exactly (int, int, String, int). A mismatch corrupts every
        // field after it.
        mMealTypeId = in.readInt();
        sMealTypeId = in.readInt();
        mealType = in.readString();
        sortOrder = in.readInt();
    }
}

/*
 * Holds one meal category: two integer ids, a display name, a sort position, a creation date and
 * an integer default flag. It can be copied or passed between Android components as a Parcel. The
 * copy constructor gives the copy its own Date, so changing one object's date in place does not
 * change the other's. writeToParcel and the private Parcel constructor handle the six fields in
 * one fixed order, and CREATOR relies on that order to rebuild instances.
 */
package com.eh.shared.appmanager.journal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MealType implements Parcelable,Cloneable {

	private Date dateCreated;
	private int mMealTypeId;
	private String mealType;
	private int sMealTypeId;
	private int sortOrder;
	private int isDefault;
	
	
	public MealType(){}
	
	/**
	 * The source must have a non-null dateCreated, because its time is read to build a separate
	 * Date for the copy.
	 */
	public MealType(MealType object){
		this.mMealTypeId = object.mMealTypeId;
		this.sMealTypeId = object.sMealTypeId;
		this.mealType = object.mealType;
		this.sortOrder = object.sortOrder;
		this.dateCreated = new Date(object.dateCreated.getTime());
		this.isDefault = object.isDefault;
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
	
	public Date getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
	
	
	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	
	
	/**
	 * Reads the fields in the order writeToParcel writes them: id, id, name, sort order, date,
	 * flag. Reordering only one side would put values into the wrong fields.
	 */
	private MealType(Parcel in) {
		this.mMealTypeId = in.readInt();
		this.sMealTypeId = in.readInt();
		this.mealType = in.readString();
		this.sortOrder = in.readInt();
		this.dateCreated = (Date) in.readSerializable();
		this.isDefault = in.readInt();
	}

	public static final Parcelable.Creator<MealType> CREATOR = new Parcelable.Creator<MealType>() {

		public MealType createFromParcel(Parcel in) {
			return new MealType(in);
		}

		public MealType[] newArray(int size) {
			return new MealType[size];
		}
	};
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mMealTypeId);
		dest.writeInt(this.sMealTypeId);
		dest.writeString(this.mealType);
		dest.writeInt(this.sortOrder);
		dest.writeSerializable(this.dateCreated);
		dest.writeInt(this.isDefault);
	}

	
	
	
}

/*
 * Food journal entry: the food eaten as a FoodHistory, calories, servings, creation date, meal
 * type, an active flag, and sync and content-type values, tied to a journal by mJournalId. Journal
 * deep-copies its food list through the copy constructor. writeToParcel sets the field order,
 * which the private Parcel constructor mirrors. FoodHistory and MealType travel as nested
 * Parcelables and the date as a Serializable.
 */
package com.eh.shared.appmanager.journal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Represents all the information about what was eaten.
 *
 */
public class JournalEntry implements Parcelable, Cloneable
{
    private int mJournalEntryId;
    private int sJournalEntryId;
    private FoodHistory foodHistory;
    private int mJournalId;
    private float calories;
    private float servings;
    private Date dateCreated;
    private boolean isActive;
    private MealType mealType;
    private int mSyncStatusId;
    private int mContentType;

    public JournalEntry()
    {
    }

    public JournalEntry(JournalEntry entry)
    {
        // entry and its dateCreated must be non-null. foodHistory and mealType are rebuilt through
        // FoodHistory's and MealType's copy constructors, so the copy holds its own instances of
        // them.
        mJournalEntryId = entry.mJournalEntryId;
        sJournalEntryId = entry.sJournalEntryId;
        foodHistory = new FoodHistory(entry.foodHistory);
        mJournalId = entry.mJournalId;
        calories = entry.calories;
        servings = entry.servings;
        dateCreated = new Date(entry.dateCreated.getTime());
        isActive = entry.isActive;
        mealType = new MealType(entry.mealType);
        mSyncStatusId = entry.mSyncStatusId;
        mContentType = entry.mContentType;
    }

	public int getmJournalEntryId() 
	{
		return mJournalEntryId;
	}

	public void setmJournalEntryId(int mJournalEntryId) 
	{
		this.mJournalEntryId = mJournalEntryId;
	}

	public int getsJournalEntryId() 
	{
		return sJournalEntryId;
	}

	public void setsJournalEntryId(int sJournalEntryId) 
	{
		this.sJournalEntryId = sJournalEntryId;
	}

	public FoodHistory getmFoodHistory()
	{
		return foodHistory;
	}

	public void setmFoodHistory(FoodHistory foodHistory)
	{
		this.foodHistory = foodHistory;
	}

	public int getmJournalId() 
	{
		return mJournalId;
	}

	public void setmJournalId(int mJournalId) 
	{
		this.mJournalId = mJournalId;
	}

	public float getCalories() 
	{
		return calories;
	}

	public void setCalories(float calories) 
	{
		this.calories = calories;
	}

	public float getServings() 
	{
		return servings;
	}

	public void setServings(float servings) 
	{
		this.servings = servings;
	}

	public Date getDateCreated() 
	{
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) 
	{
		// Keeps the caller's Date reference, so changing that Date afterwards changes this entry.
		this.dateCreated = dateCreated;
	}

	public boolean isActive() 
	{
		return isActive;
	}

	public void setActive(boolean isActive) 
	{
		this.isActive = isActive;
	}

	public MealType getmMealType()
	{
		return mealType;
	}

	public void setmMealType(MealType mealType)
	{
		this.mealType = mealType;
	}

	public int getmSyncStatusId() 
	{
		return mSyncStatusId;
	}

	public void setmSyncStatusId(int mSyncStatusId) 
	{
		this.mSyncStatusId = mSyncStatusId;
	}

	public int getmContentType() 
	{
		return mContentType;
	}

	public void setmContentType(int mContentType) 
	{
		this.mContentType = mContentType;
	}

	//------------------ PARCELABLE -------------------------------------
	
	private JournalEntry(Parcel in)
	{
		// Reads must follow writeToParcel's order exactly, including the nested FoodHistory
		// between the two ids and mJournalId. Any mismatch misaligns every later field.
		mJournalEntryId 	= in.readInt();
		sJournalEntryId 	= in.readInt();
		// Uses FoodHistory's class loader to find the nested type's CREATOR from the class name
		// that writeParcelable stored.
		foodHistory 		= in.readParcelable(FoodHistory.class.getClassLoader());
		mJournalId 			= in.readInt();
		calories 			= in.readFloat();
		servings 			= in.readFloat();
		dateCreated			= (Date) in.readSerializable();
		// 1 restores true; any other stored int gives false.
		isActive 			= in.readInt() == 1 ? true : false;
		mealType 			= in.readParcelable(MealType.class.getClassLoader());
		mSyncStatusId 		= in.readInt();
		mContentType 		= in.readInt();
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int attributes) 
	{
		out.writeInt(mJournalEntryId);
		out.writeInt(sJournalEntryId);
		// Written with flags 0. A null foodHistory is recorded as null and reads back as null.
		out.writeParcelable(foodHistory, 0);
		out.writeInt(mJournalId);
		out.writeFloat(calories);
		out.writeFloat(servings);
		// The date is written in serialized form, and a null dateCreated comes back as null.
		out.writeSerializable(dateCreated);
		out.writeInt(isActive ? 1 : 0);
		out.writeParcelable(mealType, 0);
		out.writeInt(mSyncStatusId);
		out.writeInt(mContentType);
	}
	
	/**
	 * Journal hands this creator to readTypedList when rebuilding its food entries.
	 */
	public static final Parcelable.Creator<JournalEntry> CREATOR = new Parcelable.Creator<JournalEntry>() 
	{
		
		@Override
		public JournalEntry[] newArray(int size) 
		{
			return new JournalEntry[size];
		}
		
		@Override
		public JournalEntry createFromParcel(Parcel source) 
		{
			return new JournalEntry(source);
		}
	};	
}

/*
 * One day's journal for a user: identifiers, the journal date, a sync status, and two lists of
 * exercise entries and food entries. Both the no-arg and Parcel constructors create empty lists
 * first. Parceling writes the scalars, then the date as a Serializable, then each list with
 * writeTypedList. Reading fills the pre-created lists through each entry type's CREATOR. Hashing
 * and equality come only from the journal date's millisecond value.
 */
package com.eh.shared.appmanager.journal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Encapsulates all workdata for a single day.
 */
public class Journal implements Parcelable
{
    private int mJournalId;
    private int sJournalId;
    private int mUserId;
    private Date journalDate;
    private int mSyncStatusId;

    private List<ExerciseJournalEntry> exerciseEntries;
    private List<JournalEntry> foodEntries;
    
    public Journal()
    {
        exerciseEntries = new ArrayList<ExerciseJournalEntry>();
        foodEntries = new ArrayList<JournalEntry>();
    }

    public Journal(Journal journal)
    {
        this();

        // A null source leaves the ids at 0, the date null and both lists empty. Otherwise the
        // source's journalDate must be non-null, and each entry is duplicated through its own copy
        // constructor, so the two journals share no entry objects.
        if (journal != null)
        {
            mJournalId = journal.mJournalId;
            sJournalId = journal.sJournalId;
            mUserId = journal.mUserId;
            journalDate = new Date(journal.journalDate.getTime());
            mSyncStatusId = journal.mSyncStatusId;

            for (ExerciseJournalEntry exerciseJournalEntry : journal.exerciseEntries)
            {
                exerciseEntries.add(new ExerciseJournalEntry(exerciseJournalEntry));
            }
            
            for (JournalEntry journalEntry : journal.foodEntries)
            {
                foodEntries.add(new JournalEntry(journalEntry));
            }
        }
    }

	public int getmJournalId() 
	{
		return mJournalId;
	}

	public void setmJournalId(int mJournalId) 
	{
		this.mJournalId = mJournalId;
	}

	public int getsJournalId() 
	{
		return sJournalId;
	}

	public void setsJournalId(int sJournalId) 
	{
		this.sJournalId = sJournalId;
	}

	public int getmUserId() 
	{
		return mUserId;
	}

	public void setmUserId(int mUserId) 
	{
		this.mUserId = mUserId;
	}

	public Date getJournalDate() 
	{
		return journalDate;
	}

	public void setJournalDate(Date journalDate) 
	{
		this.journalDate = journalDate;
	}

	public int getmSyncStatusId() 
	{
		return mSyncStatusId;
	}

	public void setmSyncStatusId(int mSyncStatusId) 
	{
		this.mSyncStatusId = mSyncStatusId;
	}

	public List<ExerciseJournalEntry> getExerciseEntries() 
	{
		return exerciseEntries;
	}

	public void setExerciseEntries(List<ExerciseJournalEntry> exerciseEntries) 
	{
		// Stores the caller's list itself, not a copy, so later changes to that list show up in
		// this journal.
		this.exerciseEntries = exerciseEntries;
	}

	public List<JournalEntry> getFoodEntries() 
	{
		return foodEntries;
	}

	public void setFoodEntries(List<JournalEntry> foodEntries) 
	{
		this.foodEntries = foodEntries;
	}
	
	//------------ PARCELABLE -----------------------
	
	private Journal(Parcel in)
	{
		this(); // for the lists to initialize
		
		mJournalId 		= in.readInt();
		sJournalId 		= in.readInt();
		mUserId 		= in.readInt();
		// The date is carried as a Serializable, so a null date written out reads back as null.
		journalDate 	= (Date) in.readSerializable();
		mSyncStatusId 	= in.readInt();
		
		// readTypedList fills the list it is given, so the lists must exist before these reads.
		// Exercise entries come before food entries, matching writeToParcel.
		in.readTypedList(exerciseEntries, ExerciseJournalEntry.CREATOR);
		in.readTypedList(foodEntries, JournalEntry.CREATOR);
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int attributes) 
	{
		out.writeInt(mJournalId);
		out.writeInt(sJournalId);
		out.writeInt(mUserId);
		out.writeSerializable(journalDate);
		out.writeInt(mSyncStatusId);
		
		// Writes the element count, then each entry through its own writeToParcel.
		out.writeTypedList(exerciseEntries);
		out.writeTypedList(foodEntries);
	}
	
	public static final Parcelable.Creator<Journal> CREATOR = new Parcelable.Creator<Journal>() 
	{
		
		@Override
		public Journal[] newArray(int size) 
		{
			return new Journal[size];
		}
		
		@Override
		public Journal createFromParcel(Parcel source) 
		{
			return new Journal(source);
		}
	};
	
	@Override
    public int hashCode()
	{
	    // Without a date, this falls back to identity hashing, in line with equals treating
	    // date-less journals as equal only to themselves.
	    if(journalDate == null)
	    {
	        return super.hashCode();
	    }
	    
        return journalDate.hashCode();
    }

    @Override
	public boolean equals(Object otherJournal)
	{
        if (otherJournal == null || !(otherJournal instanceof Journal))
        {
            return false;
        }
        
        Journal j = (Journal)otherJournal;
        // Without a date, only the same instance counts as equal (matches hashCode)
        if (journalDate == null || j.journalDate == null)
        {
            return this == j;
        }
	    // Only the milliseconds are compared. Two journals with different users or entries are
	    // still equal when both dates are, for example, 1,000 ms.
	    return journalDate.getTime() == j.journalDate.getTime();
	}
}

/*
 * One exercise logged in a journal: which exercise, how long, the weight at the time, sync and
 * content-type values, and the nested Exercise detail. It moves between components as a Parcel.
 * writeToParcel and the protected Parcel constructor share one field order, with the Exercise
 * written as a nested Parcelable at the end. Journal copies whole lists of these through the copy
 * constructor and restores them through CREATOR.
 */
package com.eh.shared.appmanager.journal.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExerciseJournalEntry implements Parcelable, Cloneable
{
    private int mExerciseJournalEntryId;
    private int sExerciseJournalEntryId;
    private int mExerciseId;
    private int mJournalId;
    private float durationMins;
    private float currentWeightLbs;
    private int mSyncStatusId;
    private int mContentType;
    
    private Exercise exercise;

	public ExerciseJournalEntry() 
	{}

    /**
     * Both entry and entry.exercise must be non-null, because Exercise's copy constructor reads
     * the source's fields directly. The result owns its own Exercise and ExerciseCategory
     * instances.
     */
    public ExerciseJournalEntry(ExerciseJournalEntry entry)
    {
        mExerciseJournalEntryId = entry.mExerciseJournalEntryId;
        sExerciseJournalEntryId = entry.sExerciseJournalEntryId;
        mExerciseId = entry.mExerciseId;
        mJournalId = entry.mJournalId;
        durationMins = entry.durationMins;
        currentWeightLbs = entry.currentWeightLbs;
        mSyncStatusId = entry.mSyncStatusId;
        mContentType = entry.mContentType;

        exercise = new Exercise(entry.exercise);
    }

	public int getmExerciseJournalEntryId() 
	{
		return mExerciseJournalEntryId;
	}

	public void setmExerciseJournalEntryId(int mExerciseJournalEntryId) 
	{
		this.mExerciseJournalEntryId = mExerciseJournalEntryId;
	}

	public int getsExerciseJournalEntryId() 
	{
		return sExerciseJournalEntryId;
	}

	public void setsExerciseJournalEntryId(int sExerciseJournalEntryId) 
	{
		this.sExerciseJournalEntryId = sExerciseJournalEntryId;
	}

	public int getmExerciseId() 
	{
		return mExerciseId;
	}

	public void setmExerciseId(int mExerciseId) 
	{
		this.mExerciseId = mExerciseId;
	}

	public int getmJournalId() 
	{
		return mJournalId;
	}

	public void setmJournalId(int mJournalId) 
	{
		this.mJournalId = mJournalId;
	}

	public int getDurationMins() 
	{
		// Duration is stored as a float but returned truncated toward zero. For example, 12.9
		// minutes reads back here as 12, while the parcel still carries 12.9.
		return (int)durationMins;
	}

	public void setDurationMins(float durationMins) 
	{
		this.durationMins = durationMins;
	}

	public float getCurrentWeightLbs() 
	{
		return currentWeightLbs;
	}

	public void setCurrentWeightLbs(float currentWeightLbs) 
	{
		this.currentWeightLbs = currentWeightLbs;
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

	public Exercise getExercise() 
	{
		return exercise;
	}

	public void setExercise(Exercise exercise) 
	{
		this.exercise = exercise;
	}
	
	//------------ PARCELABLE -----------------------
	
	protected ExerciseJournalEntry(Parcel in) 
	{
		// Field order must match writeToParcel exactly. durationMins and currentWeightLbs are read
		// as floats, so changing either type means changing both sides together.
		mExerciseJournalEntryId = in.readInt();
		sExerciseJournalEntryId = in.readInt();
		mExerciseId				= in.readInt();
		mJournalId				= in.readInt();
		durationMins			= in.readFloat();
		currentWeightLbs		= in.readFloat();
		mSyncStatusId			= in.readInt();
		mContentType			= in.readInt();

		// The Exercise restores its own nested category in turn, so this one read brings back the
		// whole exercise-and-category tree.
		exercise 				= in.readParcelable(Exercise.class.getClassLoader());
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeInt(mExerciseJournalEntryId);
		out.writeInt(sExerciseJournalEntryId);
		out.writeInt(mExerciseId);
		out.writeInt(mJournalId);
		out.writeFloat(durationMins);
		out.writeFloat(currentWeightLbs);
		out.writeInt(mSyncStatusId);
		out.writeInt(mContentType);
		
		// Written last so that it lines up with the final readParcelable in the Parcel
		// constructor.
		out.writeParcelable(exercise, 0);
	}
	
	/**
	 * Journal passes this creator to readTypedList to rebuild its exercise list.
	 */
	public static final Parcelable.Creator<ExerciseJournalEntry> CREATOR = new Parcelable.Creator<ExerciseJournalEntry>() 
	{

		@Override
		public ExerciseJournalEntry createFromParcel(Parcel in) 
		{
			return new ExerciseJournalEntry(in);
		}

		@Override
		public ExerciseJournalEntry[] newArray(int size) 
		{
			return new ExerciseJournalEntry[size];
		}
	};
}

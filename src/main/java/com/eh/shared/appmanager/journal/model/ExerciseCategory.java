/*
 * Exercise category record holding ids, name, description and an active flag, which can be copied
 * or flattened into an Android Parcel. writeToParcel and the private Parcel constructor share one
 * field order. The copy constructor accepts a null source, which Exercise's copy constructor
 * depends on when its category is missing.
 */
package com.eh.shared.appmanager.journal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the different groups of Exercise that exist.
 */
public class ExerciseCategory implements Parcelable
{
    private int mExerciseCategoryId;
    private int sExerciseCategoryId;
    private String categoryName;
    private String description;
    private boolean isActive;

	public ExerciseCategory() 
	{
	}
	
    public ExerciseCategory(ExerciseCategory exerciseCategory)
    {
        // With a null argument nothing is copied, leaving both ids at 0, both strings null and
        // isActive false.
        if(exerciseCategory != null)
        {
            mExerciseCategoryId = exerciseCategory.mExerciseCategoryId;
            sExerciseCategoryId = exerciseCategory.sExerciseCategoryId;
            categoryName = exerciseCategory.categoryName;
            description = exerciseCategory.description;
            isActive = exerciseCategory.isActive;
        }
    }

	public int getmExerciseCategoryId() 
	{
		return mExerciseCategoryId;
	}

	public void setmExerciseCategoryId(int mExerciseCategoryId) 
	{
		this.mExerciseCategoryId = mExerciseCategoryId;
	}

	public int getsExerciseCategoryId() 
	{
		return sExerciseCategoryId;
	}

	public void setsExerciseCategoryId(int sExerciseCategoryId) 
	{
		this.sExerciseCategoryId = sExerciseCategoryId;
	}

	public String getCategoryName() 
	{
		return categoryName;
	}

	public void setCategoryName(String categoryName) 
	{
		this.categoryName = categoryName;
	}

	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}

	public boolean isActive() 
	{
		return isActive;
	}

	public void setActive(boolean isActive) 
	{
		this.isActive = isActive;
	}

	//------- PARCELABLE ---------------
	
	private ExerciseCategory(Parcel in)
	{
		// Must mirror writeToParcel's order: two ints, two strings, then the flag as an int.
		mExerciseCategoryId = in.readInt();
		sExerciseCategoryId = in.readInt();
		categoryName 		= in.readString();
		description 		= in.readString();
		// Only the value 1 restores true; 0 or any other int gives false.
		isActive 			= in.readInt() == 1 ? true : false;
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int attributes) 
	{
		out.writeInt(mExerciseCategoryId);
		out.writeInt(sExerciseCategoryId);
		out.writeString(categoryName);
		out.writeString(description);
		// The flag is stored as 1 or 0, matching the read in the Parcel constructor.
		out.writeInt(isActive ? 1 : 0);
	}
	
    /**
     * Found by reflection when Exercise calls readParcelable, to rebuild the nested category from
     * its stored class name.
     */
    public static final Parcelable.Creator<ExerciseCategory> CREATOR = new Parcelable.Creator<ExerciseCategory>() 
    {
		
		@Override
		public ExerciseCategory[] newArray(int size) 
		{
			return new ExerciseCategory[size];
		}
		
		@Override
		public ExerciseCategory createFromParcel(Parcel source) 
		{
			return new ExerciseCategory(source);
		}
	};	
}

/*
 * Exercise detail record that can be copied or passed between Android components as a Parcel.
 * Values enter through setters, the copy constructor, or the private Parcel constructor reached
 * through CREATOR. writeToParcel emits fields in a fixed order, and the Parcel constructor reads
 * them back in exactly that order. The nested ExerciseCategory is written last as its own
 * Parcelable. The copy constructor duplicates the category through ExerciseCategory's copy
 * constructor; every other field is copied by value or by String reference.
 */
package com.eh.shared.appmanager.journal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents detail data for a single exercise.
 */
public class Exercise implements Parcelable
{
    private int mExerciseId;
    private int sExerciseId;
    private int mExerciseCategoryId;
    private String exerciseName;
    private String exerciseDescription;
    private String image;
    private float mets;
    private String exerciseIntesity;
    private boolean isActive;
    private boolean display;
    private boolean isFree;
    private int fitnessLevel;
    private String notes;
    private String tips;
    private String thumbnail;
    private int mContentType;

    private ExerciseCategory exerciseCategory;

	public Exercise() 
	{
	}
	
    /**
     * The source must not be null. Each primitive and String is copied, and a separate
     * ExerciseCategory is built so that edits to the copy's category never reach the source. A
     * null category in the source becomes a default-valued category here, not null, because
     * ExerciseCategory's copy constructor copies nothing when given null.
     */
    public Exercise(Exercise exercise)
    {
        mExerciseId = exercise.mExerciseId;
        sExerciseId = exercise.sExerciseId;
        mExerciseCategoryId = exercise.mExerciseCategoryId;
        exerciseName = exercise.exerciseName;
        exerciseDescription = exercise.exerciseDescription;
        image = exercise.image;
        mets = exercise.mets;
        exerciseIntesity = exercise.exerciseIntesity;
        isActive = exercise.isActive;
        display = exercise.display;
        isFree = exercise.isFree;
        fitnessLevel = exercise.fitnessLevel;
        notes = exercise.notes;
        tips = exercise.tips;
        thumbnail = exercise.thumbnail;
        mContentType = exercise.mContentType;

        exerciseCategory = new ExerciseCategory(exercise.exerciseCategory);
    }

	public int getmExerciseId() 
	{
		return mExerciseId;
	}

	public void setmExerciseId(int mExerciseId) 
	{
		this.mExerciseId = mExerciseId;
	}

	public int getsExerciseId() 
	{
		return sExerciseId;
	}

	public void setsExerciseId(int sExerciseId) 
	{
		this.sExerciseId = sExerciseId;
	}

	public int getmExerciseCategoryId() 
	{
		return mExerciseCategoryId;
	}

	public void setmExerciseCategoryId(int mExerciseCategoryId) 
	{
		this.mExerciseCategoryId = mExerciseCategoryId;
	}

	public String getExerciseName() 
	{
		return exerciseName;
	}

	public void setExerciseName(String exerciseName) 
	{
		this.exerciseName = exerciseName;
	}

	public String getExerciseDescription() 
	{
		return exerciseDescription;
	}

	public void setExerciseDescription(String exerciseDescription) 
	{
		this.exerciseDescription = exerciseDescription;
	}

	public String getImage() 
	{
		return image;
	}

	public void setImage(String image) 
	{
		this.image = image;
	}

	public float getMets() 
	{
		return mets;
	}

	public void setMets(float mets) 
	{
		this.mets = mets;
	}

	public String getExerciseIntesity() 
	{
		return exerciseIntesity;
	}

	public void setExerciseIntesity(String exerciseIntesity) 
	{
		this.exerciseIntesity = exerciseIntesity;
	}

	public boolean isActive() 
	{
		return isActive;
	}

	public void setActive(boolean isActive) 
	{
		this.isActive = isActive;
	}

	public boolean isDisplay() 
	{
		return display;
	}

	public void setDisplay(boolean isDisplay) 
	{
		this.display = isDisplay;
	}

	public boolean isFree() 
	{
		return isFree;
	}

	public void setFree(boolean isFree) 
	{
		this.isFree = isFree;
	}

	public int getFitnessLevel() 
	{
		return fitnessLevel;
	}

	public void setFitnessLevel(int fitnessLevel) 
	{
		this.fitnessLevel = fitnessLevel;
	}

	public String getNotes() 
	{
		return notes;
	}

	public void setNotes(String notes) 
	{
		this.notes = notes;
	}

	public String getTips() 
	{
		return tips;
	}

	public void setTips(String tips) 
	{
		this.tips = tips;
	}

	public String getThumbnail() 
	{
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) 
	{
		this.thumbnail = thumbnail;
	}

	public int getmContentType() 
	{
		return mContentType;
	}

	public void setmContentType(int mContentType) 
	{
		this.mContentType = mContentType;
	}

	public ExerciseCategory getExerciseCategory() 
	{
		return exerciseCategory;
	}

	public void setExerciseCategory(ExerciseCategory exerciseCategory) 
	{
		this.exerciseCategory = exerciseCategory;
	}

	//------- PARCELABLE ---------------
	
	private Exercise(Parcel in)
	{
		
		// Reads fields in the exact order writeToParcel writes them. Adding, removing or
		// reordering a field on only one side shifts every later read onto the wrong bytes.
		mExerciseId 		= in.readInt();
		sExerciseId 		= in.readInt();
		mExerciseCategoryId = in.readInt();
		
		exerciseName 		= in.readString();
		exerciseDescription = in.readString();
		image 				= in.readString();
		
		mets 				= in.readFloat();
		
		exerciseIntesity 	= in.readString();
		
		// Booleans travel as ints: 1 reads as true, and any other value, including 0, reads as
		// false.
		isActive 			= in.readInt() == 1 ? true : false;
		display 			= in.readInt() == 1 ? true : false;
		isFree 				= in.readInt() == 1 ? true : false;
		
		fitnessLevel 		= in.readInt();
		
		notes 				= in.readString();
		tips 				= in.readString();
		thumbnail 			= in.readString();
		
		mContentType 		= in.readInt();
		
		// Restores the category through ExerciseCategory.CREATOR, found from the class name that
		// writeParcelable stored. A category written as null comes back as null.
		exerciseCategory 	= in.readParcelable(Exercise.class.getClassLoader());
	}
	
	@Override
	public int describeContents() 
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int attributes) 
	{
		// This write order is the wire format and must stay in step with the Parcel constructor.
		out.writeInt(mExerciseId);
		out.writeInt(sExerciseId);
		out.writeInt(mExerciseCategoryId);
		
		out.writeString(exerciseName);
		out.writeString(exerciseDescription);
		out.writeString(image);
		
		out.writeFloat(mets);
		
		out.writeString(exerciseIntesity);
		
		// Each boolean is encoded as 1 or 0, to match the == 1 test on read.
		out.writeInt(isActive ? 1 : 0);
		out.writeInt(display ? 1 : 0);
		out.writeInt(isFree ? 1 : 0);
		
		out.writeInt(fitnessLevel);
		
		out.writeString(notes);
		out.writeString(tips);
		out.writeString(thumbnail);
		
		out.writeInt(mContentType);
		
		// Written last with flags 0. The Parcelable's class name is stored with it so that
		// readParcelable can find its CREATOR.
		out.writeParcelable(exerciseCategory, 0);
	}
	
    /**
     * Framework entry point for unparcelling. createFromParcel delegates to the private Parcel
     * constructor, and newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator<Exercise> CREATOR = new Parcelable.Creator<Exercise>() 
    {
		
		@Override
		public Exercise[] newArray(int size) 
		{
			return new Exercise[size];
		}
		
		@Override
		public Exercise createFromParcel(Parcel source) 
		{
			return new Exercise(source);
		}
	};
}

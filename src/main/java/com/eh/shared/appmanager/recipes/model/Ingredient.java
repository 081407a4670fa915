/*
 * Holds one ingredient's two integer ids, name, note, created and modified timestamps, and active
 * flag, and turns them into an Android Parcel and back. Android calls writeToParcel to flatten the
 * object, and CREATOR hands the parcel to the private constructor to rebuild it. Both sides must
 * handle the same seven values in the same order.
 */
package com.eh.shared.appmanager.recipes.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class Ingredient implements Parcelable{

	private int mIngredientId;
	private int sIngredientId;
	private String ingredientName;
	private String ingredientNote;
	/**
	 * Both Calendars start at the current time. The Parcel constructor needs this because it calls
	 * setTimeInMillis on them and never creates new ones.
	 */
	private Calendar dateCreated = Calendar.getInstance();
	private Calendar dateModified = Calendar.getInstance();
	private boolean isActive;
	
	
	public Ingredient(){
		
	}


	public int getmIngredientId() {
		return mIngredientId;
	}


	public void setmIngredientId(int mIngredientId) {
		this.mIngredientId = mIngredientId;
	}


	public int getsIngredientId() {
		return sIngredientId;
	}


	public void setsIngredientId(int sIngredientId) {
		this.sIngredientId = sIngredientId;
	}


	public String getIngredientName() {
		return ingredientName;
	}


	public void setIngredientName(String ingredientName) {
		this.ingredientName = ingredientName;
	}


	public String getIngredientNote() {
		return ingredientNote;
	}


	public void setIngredientNote(String ingredientNote) {
		this.ingredientNote = ingredientNote;
	}


	public Calendar getDateCreated() {
		return dateCreated;
	}


	public void setDateCreated(Calendar dateCreated) {
		this.dateCreated = dateCreated;
	}


	public Calendar getDateModified() {
		return dateModified;
	}


	public void setDateModified(Calendar dateModified) {
		this.dateModified = dateModified;
	}


	public boolean isActive() {
		return isActive;
	}


	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	 /**
	  * Android finds this public static field by name when it unparcels an Ingredient. newArray is
	  * only used to allocate typed arrays.
	  */
	 public static final Parcelable.Creator<Ingredient> CREATOR = new Parcelable.Creator<Ingredient>() {
	        public Ingredient createFromParcel(Parcel in) {
	            return new Ingredient(in);
	        }
	        
	        public Ingredient[] newArray(int size) {
	            return new Ingredient[size];
	        }
	    };
	
	 private Ingredient(Parcel source)
	{
		 this.mIngredientId = source.readInt();
		 this.sIngredientId = source.readInt();
		 this.ingredientName = source.readString();
		 this.ingredientNote = source.readString();
		 // Only the millisecond instant crosses the parcel. The rebuilt Calendar keeps the default
		 // time zone it got from Calendar.getInstance().
		 this.dateCreated.setTimeInMillis(source.readLong());
         this.dateModified.setTimeInMillis(source.readLong());
         // The flag travels as an int: 1 is read back as true, and any other value as false.
         this.isActive = source.readInt() == 1;
	}
	 
	   public int describeContents() {
	        // Returns 0 because no special objects, such as file descriptors, are written into the
	        // parcel.
	        return 0;
	    }
	
	/**
	 * The write order must match the Parcel constructor exactly. If a null Calendar is passed to
	 * setDateCreated or setDateModified, this method throws a NullPointerException at
	 * getTimeInMillis.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.mIngredientId);
		dest.writeInt(this.sIngredientId);
		dest.writeString(this.ingredientName);
		dest.writeString(this.ingredientNote);
		dest.writeLong(this.dateCreated.getTimeInMillis());
		dest.writeLong(this.dateModified.getTimeInMillis());
		dest.writeInt(this.isActive ? 1 : 0);
		
	}
}

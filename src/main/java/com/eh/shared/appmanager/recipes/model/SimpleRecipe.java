/*
 * A Parcelable summary of a recipe that Recipe builds on: five fields with accessors, a one-line
 * toString, and a protected Parcel constructor that subclasses call before they read their own
 * fields.
 */
package com.eh.shared.appmanager.recipes.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recipe as the lists show it: its id (the recipe's sFoodHistoryId), name, meal type text,
 * calories and whether it is free.
 */
public class SimpleRecipe implements Parcelable {
	private int recipeId;
	private String recipeName;
	private String mealtype;
	private float recipeCalories;
	private boolean isFree;

	public SimpleRecipe() {
	}

	public int getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(int recipeId) {
		this.recipeId = recipeId;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	public String getMealtype() {
		return mealtype;
	}

	public void setMealtype(String mealtype) {
		this.mealtype = mealtype;
	}

	public float getRecipeCalories() {
		return recipeCalories;
	}

	public void setRecipeCalories(float recipeCalories) {
		this.recipeCalories = recipeCalories;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	@Override
	public String toString() {
		// recipeCalories is left out of this text. For example, id 7, name Soup, mealtype Lunch
		// and not free give SimpleRecipe[id=7, name=Soup, mealtype=Lunch, free=false].
		return "SimpleRecipe[id=" + recipeId + ", name=" + recipeName + ", mealtype=" + mealtype + ", free=" + isFree + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(recipeId);
		dest.writeString(recipeName);
		dest.writeString(mealtype);
		dest.writeFloat(recipeCalories);
		// The boolean is written as an int, 1 or 0. The reader treats only 1 as true, so any other
		// value reads back as false.
		dest.writeInt(isFree ? 1 : 0);
	}

	/**
	 * Yields plain SimpleRecipe objects. A Recipe written to a parcel has to be read with
	 * Recipe.CREATOR, since its extra fields follow these.
	 */
	public static final Parcelable.Creator<SimpleRecipe> CREATOR = new Parcelable.Creator<SimpleRecipe>() {
		public SimpleRecipe createFromParcel(Parcel in) {
			return new SimpleRecipe(in);
		}

		public SimpleRecipe[] newArray(int size) {
			return new SimpleRecipe[size];
		}
	};

	/** Reads the fields in the order writeToParcel writes them. */
	protected SimpleRecipe(Parcel in) {
		recipeId = in.readInt();
		recipeName = in.readString();
		mealtype = in.readString();
		recipeCalories = in.readFloat();
		isFree = in.readInt() == 1;
	}
}

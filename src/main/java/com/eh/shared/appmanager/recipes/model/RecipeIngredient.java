/*
 * A Parcelable row that links a recipe to an ingredient, with a serving note, size, unit and sort
 * order, plus an optional nested Ingredient. writeToParcel and the private Parcel constructor must
 * use the same field order, which ends with the nested Ingredient.
 */
package com.eh.shared.appmanager.recipes.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a recipe's ingredient list: an amount and unit of an ingredient, with an optional
 * note, in the recipe's sort order.
 */
public class RecipeIngredient implements Parcelable {
	private int recipeIngredientId;
	private int recipeId;
	private int ingredientId;
	private String servingNote;
	private float servingSize;
	private String unit;
	private int sortOrder;
	/**
	 * May be null; writeParcelable and readParcelable carry a null through the parcel as null.
	 */
	private Ingredient ingredient;

	public RecipeIngredient() {
	}

	public int getRecipeIngredientId() {
		return recipeIngredientId;
	}

	public void setRecipeIngredientId(int recipeIngredientId) {
		this.recipeIngredientId = recipeIngredientId;
	}

	/**
	 * recipeId, ingredientId and sortOrder have setters but no getters here; they are still
	 * carried through parcels.
	 */
	public void setRecipeId(int recipeId) {
		this.recipeId = recipeId;
	}

	public void setIngredientId(int ingredientId) {
		this.ingredientId = ingredientId;
	}

	public String getServingNote() {
		return servingNote;
	}

	public void setServingNote(String servingNote) {
		this.servingNote = servingNote;
	}

	public float getServingSize() {
		return servingSize;
	}

	public void setServingSize(float servingSize) {
		this.servingSize = servingSize;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public Ingredient getIngredient() {
		return ingredient;
	}

	public void setIngredient(Ingredient ingredient) {
		this.ingredient = ingredient;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(recipeIngredientId);
		dest.writeInt(recipeId);
		dest.writeInt(ingredientId);
		dest.writeString(servingNote);
		dest.writeFloat(servingSize);
		dest.writeString(unit);
		dest.writeInt(sortOrder);
		// Written last, with the same flags, so the nested Ingredient is stored in its own
		// Parcelable form.
		dest.writeParcelable(ingredient, flags);
	}

	public static final Parcelable.Creator<RecipeIngredient> CREATOR = new Parcelable.Creator<RecipeIngredient>() {
		public RecipeIngredient createFromParcel(Parcel in) {
			return new RecipeIngredient(in);
		}

		public RecipeIngredient[] newArray(int size) {
			return new RecipeIngredient[size];
		}
	};

	private RecipeIngredient(Parcel in) {
		recipeIngredientId = in.readInt();
		recipeId = in.readInt();
		ingredientId = in.readInt();
		servingNote = in.readString();
		servingSize = in.readFloat();
		unit = in.readString();
		sortOrder = in.readInt();
		// The Ingredient class loader lets the parcel find the nested type's CREATOR; reading it
		// last matches the write.
		ingredient = in.readParcelable(Ingredient.class.getClassLoader());
	}
}

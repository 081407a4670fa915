/*
 * Extends SimpleRecipe with a nested RecipeFoodHistory and an ingredient list. writeToParcel lets
 * SimpleRecipe write its fields first, then appends the food history and the typed list, and the
 * private Parcel constructor reads them back in that order.
 */
package com.eh.shared.appmanager.recipes.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A recipe with its full details: the recipe's food history row (nutrition, directions, times)
 * and its ingredients in order.
 */
public class Recipe extends SimpleRecipe {
	private RecipeFoodHistory recipeFoodHistory;
	/**
	 * Final and created empty, so getRecipeIngredients never returns null; the list itself is
	 * returned, so callers can change it.
	 */
	private final List<RecipeIngredient> recipeIngredients = new ArrayList<RecipeIngredient>();

	public Recipe() {
	}

	public RecipeFoodHistory getRecipeFoodHistory() {
		return recipeFoodHistory;
	}

	public void setRecipeFoodHistory(RecipeFoodHistory recipeFoodHistory) {
		this.recipeFoodHistory = recipeFoodHistory;
	}

	public List<RecipeIngredient> getRecipeIngredients() {
		return recipeIngredients;
	}

	public void addRecipeIngredients(List<RecipeIngredient> ingredients) {
		// A null list is ignored; otherwise the entries are appended after any already present, so
		// repeated calls accumulate.
		if (ingredients != null) {
			recipeIngredients.addAll(ingredients);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(recipeFoodHistory, flags);
		dest.writeTypedList(recipeIngredients);
	}

	public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
		public Recipe createFromParcel(Parcel in) {
			return new Recipe(in);
		}

		public Recipe[] newArray(int size) {
			return new Recipe[size];
		}
	};

	private Recipe(Parcel in) {
		super(in);
		recipeFoodHistory = in.readParcelable(RecipeFoodHistory.class.getClassLoader());
		in.readTypedList(recipeIngredients, RecipeIngredient.CREATOR);
	}
}

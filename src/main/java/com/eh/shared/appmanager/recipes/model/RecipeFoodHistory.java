/*
 * Extends the journal FoodHistory with recipe text, four float timings and servings, a free flag,
 * and twelve category strings, and adds them to its Parcel form. writeToParcel first lets the
 * parent write its values and then appends nineteen of its own. The Parcel constructor reads the
 * same nineteen back in the same order, after super(in) has taken the parent's share.
 */
package com.eh.shared.appmanager.recipes.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.eh.shared.appmanager.journal.model.FoodHistory;

public class RecipeFoodHistory extends FoodHistory {

	/**
	 * Leaves every recipe field at its Java default: null strings, 0.0f floats and false.
	 */
	public RecipeFoodHistory() {
		super();
	}

	private String recipeInstructions;
	private String recipeContentNotes;
	/**
	 * The three times are stored exactly as they are set. Nothing here derives timeTotal from
	 * timeCook and timePrep, so a caller has to keep them consistent.
	 */
	private float timeCook;
	private float timePrep;
	private float timeTotal;
	private float numberOfServings;
	private boolean isFree;
	private String mealType;
	private String allergens;
	private String condition;
	private String courseDish;
	private String cuisine;
	private String mealOther;
	private String occasion;
	private String prepMethod;
	private String season;
	private String skillLevel;
	private String specialDiet;
	private String mealPlan;
	public String getRecipeInstructions() {
		return recipeInstructions;
	}
	public void setRecipeInstructions(String recipeInstructions) {
		this.recipeInstructions = recipeInstructions;
	}
	public String getRecipeContentNotes() {
		return recipeContentNotes;
	}
	public void setRecipeContentNotes(String recipeContentNotes) {
		this.recipeContentNotes = recipeContentNotes;
	}
	public float getTimeCook() {
		return timeCook;
	}
	public void setTimeCook(float timeCook) {
		this.timeCook = timeCook;
	}
	public float getTimePrep() {
		return timePrep;
	}
	public void setTimePrep(float timePrep) {
		this.timePrep = timePrep;
	}
	public float getTimeTotal() {
		return timeTotal;
	}
	public void setTimeTotal(float timeTotal) {
		this.timeTotal = timeTotal;
	}
	public float getNumberOfServings() {
		return numberOfServings;
	}
	public void setNumberOfServings(float numberOfServings) {
		this.numberOfServings = numberOfServings;
	}
	public boolean isFree() {
		return isFree;
	}
	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}
	public String getMealType() {
		return mealType;
	}
	public void setMealType(String mealType) {
		this.mealType = mealType;
	}
	public String getAllergens() {
		return allergens;
	}
	public void setAllergens(String allergens) {
		this.allergens = allergens;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getCourseDish() {
		return courseDish;
	}
	public void setCourseDish(String courseDish) {
		this.courseDish = courseDish;
	}
	public String getCuisine() {
		return cuisine;
	}
	public void setCuisine(String cuisine) {
		this.cuisine = cuisine;
	}
	public String getMealOther() {
		return mealOther;
	}
	public void setMealOther(String mealOther) {
		this.mealOther = mealOther;
	}
	public String getOccasion() {
		return occasion;
	}
	public void setOccasion(String occasion) {
		this.occasion = occasion;
	}
	public String getPrepMethod() {
		return prepMethod;
	}
	public void setPrepMethod(String prepMethod) {
		this.prepMethod = prepMethod;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	public String getSkillLevel() {
		return skillLevel;
	}
	public void setSkillLevel(String skillLevel) {
		this.skillLevel = skillLevel;
	}
	public String getSpecialDiet() {
		return specialDiet;
	}
	public void setSpecialDiet(String specialDiet) {
		this.specialDiet = specialDiet;
	}
	public String getMealPlan() {
		return mealPlan;
	}
	public void setMealPlan(String mealPlan) {
		this.mealPlan = mealPlan;
	}
	
	/**
	 * Declaring CREATOR here means that unparcelling a RecipeFoodHistory builds this class and
	 * reads the subclass fields, rather than stopping at what FoodHistory would restore.
	 */
	public static final Parcelable.Creator<RecipeFoodHistory> CREATOR = new Parcelable.Creator<RecipeFoodHistory>() {
        public RecipeFoodHistory createFromParcel(Parcel in) {
            return new RecipeFoodHistory(in);
        }

        public RecipeFoodHistory[] newArray(int size) {
            return new RecipeFoodHistory[size];
        }
    };

    /**
     * Protected so that further subclasses can chain their own parcel reads after this one.
     */
    protected RecipeFoodHistory(Parcel in) {
    	
    	// Must come first, both because Java requires it and because the parent's values sit at
    	// the front of the parcel. Reading the subclass fields earlier would shift every value.
    	super(in);

        this.recipeInstructions = in.readString();
        this.recipeContentNotes = in.readString();
        this.timeCook = in.readFloat();
        this.timePrep = in.readFloat();
        this.timeTotal = in.readFloat();
        this.numberOfServings = in.readFloat();
        // isFree is decoded from the int written as 1 or 0. For example, 1 gives true and 0 gives
        // false.
        this.isFree = in.readInt() == 1;
        this.mealType = in.readString();
        this.allergens = in.readString();
        this.condition = in.readString();
        this.courseDish = in.readString();
        this.cuisine = in.readString();
        this.mealOther = in.readString();
        this.occasion = in.readString();
        this.prepMethod = in.readString();
        this.season = in.readString();
        this.skillLevel = in.readString();
        this.specialDiet = in.readString();
        this.mealPlan = in.readString();
       
        
    }


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Writing the parent's values first mirrors super(in) in the constructor. Any field added
		// here needs a matching read at the same position there.
		super.writeToParcel(dest, flags);
		
		dest.writeString(this.recipeInstructions);
		dest.writeString(this.recipeContentNotes);
		dest.writeFloat(this.timeCook);
		dest.writeFloat(this.timePrep);
		dest.writeFloat(this.timeTotal);
		dest.writeFloat(this.numberOfServings);
		// Parcel stores this boolean as an int, 1 for true and 0 for false. The constructor
		// compares it with 1.
		dest.writeInt(this.isFree ? 1 : 0);
        
        dest.writeString(mealType);
        dest.writeString(allergens);
        dest.writeString(condition);
        dest.writeString(courseDish);
        dest.writeString(cuisine);
        dest.writeString(mealOther);
        dest.writeString(occasion);
        dest.writeString(prepMethod);
        dest.writeString(season);
        dest.writeString(skillLevel);
        dest.writeString(specialDiet);
        dest.writeString(mealPlan);
		
		
	}
	
}

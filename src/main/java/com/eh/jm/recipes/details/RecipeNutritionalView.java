/*
 * Renders a recipe's nutrition panel: nine nutrient rows, each comparing the food's amount with
 * the current user's daily target, plus a text line formatted with the user's calorie target.
 * Every constructor runs init, which inflates the layout into this view and looks up the rows and
 * unit labels once. displayInfo can then be called any number of times to refresh them.
 */
package com.eh.jm.recipes.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.journal.JournalNutritionalViewItem;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.user.UserManager;

public class RecipeNutritionalView extends LinearLayout {
	/**
	 * One row per nutrient, each found by id in init and updated only by displayInfo.
	 */
	private JournalNutritionalViewItem caloriesView;
	private JournalNutritionalViewItem totalFatView;
	private JournalNutritionalViewItem satFatView;
	private JournalNutritionalViewItem cholView;
	private JournalNutritionalViewItem sodiumView;
	private JournalNutritionalViewItem totalCarbsView;
	private JournalNutritionalViewItem fiberView;
	private JournalNutritionalViewItem sugarView;
	private JournalNutritionalViewItem proteinView;

	private TextView nutritionalViewDesc;

	/**
	 * Unit labels read once in init from string resources and reused by every displayInfo call.
	 */
	private String unitGram;
	
	private String unitMilligram;

	public RecipeNutritionalView(Context context) {
		super(context);

		init();
	}

	public RecipeNutritionalView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public RecipeNutritionalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}
	
	/**
	 * Initialize sub-views.<br>
	 * Called only once at constructor. Do NOT call this directly.
	 */
	private void init() {
		// Passing this as the root attaches the inflated layout as children of this LinearLayout,
		// which the findViewById calls below rely on. The layout must contain every id looked up
		// here.
		View.inflate(getContext(), R.layout.recipes_nutritional_info_view, this);

		unitGram = getContext().getString(R.string.journal_nutrition_unit_g);
		unitMilligram = getContext().getString(R.string.journal_nutrition_unit_mg);
		
		caloriesView = (JournalNutritionalViewItem) findViewById(R.id.nutritional_view_item_calories);
		totalFatView = (JournalNutritionalViewItem) findViewById(R.id.nutritional_view_item_total_fat);
		satFatView = (JournalNutritionalViewItem) findViewById(R.id.nutritional_view_item_sat_fat);
		cholView = (JournalNutritionalViewItem) findViewById(R.id.nutritional_view_item_chol);
		sodiumView = (JournalNutritionalViewItem) findViewById(R.id.nutritional_view_item_sodium);
		totalCarbsView = (JournalNutritionalViewItem) findViewById(R.id.nutritional_view_item_total_carbs);
		fiberView = (JournalNutritionalViewItem) findViewById(R.id.nutritional_view_item_fiber);
		sugarView = (JournalNutritionalViewItem) findViewById(R.id.nutritional_view_item_sugar);
		proteinView = (JournalNutritionalViewItem) findViewById(R.id.nutritional_view_item_protein);

		nutritionalViewDesc = (TextView) findViewById(R.id.nutritional_view_desc);
	}
	
	/**
	 * Set and display new values to the nutritional info view.<br>
	 * You may call this method as many times as you want with new food to update UI.
	 * 
	 * @param food food instance
	 */
    public void displayInfo(FoodHistory food){
		String title = getResources().getString(R.string.journal_nutrition_calories);
    	// Calories get an empty unit string. The other rows use grams, except cholesterol and
    	// sodium, which use milligrams. Each row reads its target from UserManager.getUser(), so a
    	// user must be loaded and food must not be null before this method is called.
    	caloriesView.displayNutritionInfo(title, "", food.getCalories(), UserManager.getUser().calorieTarget);
    	
		title = getResources().getString(R.string.journal_nutrition_total_fat);
    	totalFatView.displayNutritionInfo(title, unitGram, food.getTotalFat(), UserManager.getUser().fatTarget);

		title = getResources().getString(R.string.journal_nutrition_sat_fat);
    	satFatView.displayNutritionInfo(title, unitGram, food.getSaturatedFat(), UserManager.getUser().saturatedFatTarget);

		title = getResources().getString(R.string.journal_nutrition_chol);
    	cholView.displayNutritionInfo(title, unitMilligram, food.getCholesterol(), UserManager.getUser().cholesterolTarget);

		title = getResources().getString(R.string.journal_nutrition_sodium);
    	sodiumView.displayNutritionInfo(title, unitMilligram, food.getSodium(), UserManager.getUser().sodiumTarget);

		title = getResources().getString(R.string.journal_nutrition_total_carbs);
    	totalCarbsView.displayNutritionInfo(title, unitGram, food.getCarbs(), UserManager.getUser().carbohydrateTarget);

		title = getResources().getString(R.string.journal_nutrition_fiber);
    	fiberView.displayNutritionInfo(title, unitGram, food.getFiber(), UserManager.getUser().fiberTarget);

		title = getResources().getString(R.string.journal_nutrition_sugar);
    	sugarView.displayNutritionInfo(title, unitGram, food.getSugar(), UserManager.getUser().sugarTarget);
    	
		title = getResources().getString(R.string.journal_nutrition_protein);
    	proteinView.displayNutritionInfo(title, unitGram, food.getProtein(), UserManager.getUser().proteinTarget);
    	
		// The same calorie target as the first row, used as the format argument of the description
		// string.
		int caloriesTarget = UserManager.getUser().calorieTarget;
		nutritionalViewDesc.setText(getResources().getString(R.string.recipes_nutritional_view_daily_value_desc, caloriesTarget));
	}
}

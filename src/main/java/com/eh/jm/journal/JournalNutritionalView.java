/*
 * Totals nine nutrients across a day's food entries and shows each against the user's matching
 * target in its own item view. displayInfo resets the totals, adds each entry scaled by its
 * servings, then pushes all nine sums to the item views in one pass.
 */
package com.eh.jm.journal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.user.UserManager;

import java.util.List;

public class JournalNutritionalView extends LinearLayout {
    private JournalNutritionalViewItem caloriesView;
    private JournalNutritionalViewItem totalFatView;
    private JournalNutritionalViewItem satFatView;
    private JournalNutritionalViewItem cholView;
    private JournalNutritionalViewItem sodiumView;
    private JournalNutritionalViewItem totalCarbsView;
    private JournalNutritionalViewItem fiberView;
    private JournalNutritionalViewItem sugarView;
    private JournalNutritionalViewItem proteinView;

    /**
     * These are running totals; displayInfo resets them to zero at its start, so repeated calls
     * don't pile up.
     */
    private float calories;
    private float totalFat;
    private float saturatedFat;
    private float cholesterol;
    private float sodium;
    private float totalCarbs;
    private float fiber;
    private float sugar;
    private float protein;

    /**
     * Unit labels are read once in init from string resources.
     */
    private String unitGram;
    private String unitMilligram;

    public JournalNutritionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JournalNutritionalView(Context context) {
        super(context);
        init();
    }

    public JournalNutritionalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The layout is inflated into this view itself, so the item ids below are found among its new
     * children.
     */
    private void init() {
        View.inflate(getContext(), R.layout.journal_nutritional_info_view, this);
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
    }

    public void displayInfo(List<JournalEntry> journalEntries) {
        calories = 0;
        totalFat = 0;
        saturatedFat = 0;
        cholesterol = 0;
        sodium = 0;
        totalCarbs = 0;
        fiber = 0;
        sugar = 0;
        protein = 0;
        // An empty list leaves every total at zero, and the items still show the targets.
        for (JournalEntry journalEntry : journalEntries) {
            calculateNutritionalValues(journalEntry);
        }
        updateNutritionalValues();
    }

    private void calculateNutritionalValues(JournalEntry journalEntry) {
        FoodHistory food = journalEntry.getmFoodHistory();
        // Entries without a food history add nothing.
        if (food != null) {
            // Each stored value is scaled by servings divided by serving size: 2 servings of a
            // food with serving size 1 and 150 calories adds 300.
            float nutrinionFactor = journalEntry.getServings() / food.getServingSize();
            calories += food.getCalories() * nutrinionFactor;
            totalFat += food.getTotalFat() * nutrinionFactor;
            saturatedFat += food.getSaturatedFat() * nutrinionFactor;
            cholesterol += food.getCholesterol() * nutrinionFactor;
            sodium += food.getSodium() * nutrinionFactor;
            totalCarbs += food.getCarbs() * nutrinionFactor;
            fiber += food.getFiber() * nutrinionFactor;
            sugar += food.getSugar() * nutrinionFactor;
            protein += food.getProtein() * nutrinionFactor;
        }
    }

    private void updateNutritionalValues() {
        String title = getResources().getString(R.string.journal_nutrition_calories);
        // Calories get an empty unit. Fat, saturated fat, carbs, fiber, sugar and protein use
        // grams, and cholesterol and sodium use milligrams, each paired with its matching target
        // from the current user.
        caloriesView.displayNutritionInfo(title, "", calories, UserManager.getUser().calorieTarget);
        title = getResources().getString(R.string.journal_nutrition_total_fat);
        totalFatView.displayNutritionInfo(title, unitGram, totalFat, UserManager.getUser().fatTarget);
        title = getResources().getString(R.string.journal_nutrition_sat_fat);
        satFatView.displayNutritionInfo(title, unitGram, saturatedFat, UserManager.getUser().saturatedFatTarget);
        title = getResources().getString(R.string.journal_nutrition_chol);
        cholView.displayNutritionInfo(title, unitMilligram, cholesterol, UserManager.getUser().cholesterolTarget);
        title = getResources().getString(R.string.journal_nutrition_sodium);
        sodiumView.displayNutritionInfo(title, unitMilligram, sodium, UserManager.getUser().sodiumTarget);
        title = getResources().getString(R.string.journal_nutrition_total_carbs);
        totalCarbsView.displayNutritionInfo(title, unitGram, totalCarbs, UserManager.getUser().carbohydrateTarget);
        title = getResources().getString(R.string.journal_nutrition_fiber);
        fiberView.displayNutritionInfo(title, unitGram, fiber, UserManager.getUser().fiberTarget);
        title = getResources().getString(R.string.journal_nutrition_sugar);
        sugarView.displayNutritionInfo(title, unitGram, sugar, UserManager.getUser().sugarTarget);
        title = getResources().getString(R.string.journal_nutrition_protein);
        proteinView.displayNutritionInfo(title, unitGram, protein, UserManager.getUser().proteinTarget);
    }
}

/*
 * Subscriber row adapter: an entry with sFoodHistoryId 0 shows as an eating-out or leftovers
 * placeholder with no calories and cannot be tapped, and any other entry shows its recipe name and
 * rounded calories.
 */
package com.eh.jm.mealplan;

import android.content.Context;
import android.view.View;

import com.eh.jm.R;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntry;

public class MealPlanListFullAdapter extends MealPlanBaseListAdapter {
    public MealPlanListFullAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItemView(MealPlanBaseListAdapter.ItemHolder holder, MealPlanEntry entry) {
        // Visibility is set in both branches because recycled rows may come from the other case.
        if (entry.getsFoodHistoryId() == 0) {
            holder.itemName.setText(R.string.meal_plan_item_eating_out_eating_leftovers);
            holder.itemCalories.setVisibility(View.GONE);
            holder.caloriesLabel.setVisibility(View.GONE);
        } else {
            holder.itemName.setText(entry.getSimpleRecipe().getRecipeName());
            // Rounds the float calories to the nearest whole number, so 245.5 becomes 246.
            int calories = Math.round(entry.getSimpleRecipe().getRecipeCalories());
            holder.itemCalories.setText(Integer.toString(calories));
            holder.itemCalories.setVisibility(View.VISIBLE);
            holder.caloriesLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        boolean result = false;

        boolean isEnabled = super.isEnabled(position);

        // Titles stay disabled; an entry is enabled only when its sFoodHistoryId is not 0.
        if (isEnabled) {
            MealPlanEntry entry = getItem(position);
            result = entry.getsFoodHistoryId() != 0;
        }

        return result;
    }
}

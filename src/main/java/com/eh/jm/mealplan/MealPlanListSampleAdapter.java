/*
 * Row adapter for non-subscribers: each entry shows its recipe name and rounded calories, a left
 * icon looked up by a name built from its sFoodHistoryId, and a right icon showing whether the
 * entry is free or locked.
 */
package com.eh.jm.mealplan;

import android.content.Context;

import com.eh.jm.R;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntry;

public class MealPlanListSampleAdapter extends MealPlanBaseListAdapter {
    private static final String MEAL_PLAN_ENTRY_ICON_NAME_PATTERN = "sample_meal_plan_%d";

    public MealPlanListSampleAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItemView(MealPlanBaseListAdapter.ItemHolder holder, MealPlanEntry entry) {
        holder.itemName.setText(entry.getSimpleRecipe().getRecipeName());
        int calories = Math.round(entry.getSimpleRecipe().getRecipeCalories());
        holder.itemCalories.setText(Integer.toString(calories));

        // An id of 3 looks up the drawable named "sample_meal_plan_3"; getIdentifier returns 0
        // when no such drawable exists, and 0 draws no icon.
        final int leftIconResId = getLeftIcon(entry.getsFoodHistoryId());
        final int rightIconResId = getRightIcon(entry.isFree());

        // Padding is set to 0 on every bind so the left icon sits flush however the row was laid
        // out before.
        holder.itemName.setPadding(0, 0, 0, 0);
        holder.itemName.setCompoundDrawablesWithIntrinsicBounds(leftIconResId, 0, 0, 0);
        holder.caloriesLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIconResId, 0);
    }

    private int getLeftIcon(int sFoodHistoryId) {
        String iconName = String.format(MEAL_PLAN_ENTRY_ICON_NAME_PATTERN, sFoodHistoryId);
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    private int getRightIcon(boolean free) {
        // Free entries get an arrow and others a lock, which matches the rule in
        // MealPlanDayListFragment for opening details versus the upsell.
        return free ? R.drawable.ic_arrow_right : R.drawable.lock;
    }
}

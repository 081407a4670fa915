/*
 * Flattens one day's meal plan into a single list that mixes String section titles with
 * MealPlanEntry rows, adding a title whenever the meal type changes. Each position is one of two
 * view types, found by an instanceof check. Title rows are plain text views and are disabled.
 * Entry rows keep an ItemHolder in their tag, and subclasses fill it through bindItemView.
 */
package com.eh.jm.mealplan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.mealplanner.model.MealPlan;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class MealPlanBaseListAdapter extends BaseAdapter {
    private static final int  VIEW_TYPE_TITLE = 0;
    private static final int  VIEW_TYPE_ITEM  = 1;
    private static final int  VIEW_TYPE_COUNT = 2;

    private LayoutInflater inflater;
    /**
     * Holds only String titles and MealPlanEntry rows, in display order.
     */
    private List<Object>   items = new ArrayList<Object>();

    protected Context context;
    
    public MealPlanBaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A title is added only when the meal type differs from the previous entry. Types Breakfast,
     * Breakfast, Lunch give [Breakfast, e1, e2, Lunch, e3], while Breakfast, Lunch, Breakfast give
     * three titles, so entries should arrive grouped by type.
     */
    public void setMealPlanForDay(MealPlan mealPlan) {
        items.clear();

        String lastTitle = null;
        for (MealPlanEntry entry : mealPlan.getMealPlan()) {
	    String currentTitle = entry.getMealType().getMealType();
            if (!TextUtils.equals(lastTitle, currentTitle)) {
                items.add(currentTitle);
            }
            lastTitle = currentTitle;
            items.add(entry);
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        return !isTitle(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        return item instanceof MealPlanEntry ? VIEW_TYPE_ITEM : VIEW_TYPE_TITLE;
    }

    /**
     * Casts without checking, so a title position throws ClassCastException; the callers here
     * check isTitle first.
     */
    @Override
    public MealPlanEntry getItem(int position) {
        return (MealPlanEntry) items.get(position);
    }

    private String getTitle(int position) {
        return (String) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Titles use their position as id and entries use their meal plan id.
        return isTitle(position) ? position : getItem(position).getMealPlanId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isTitle(position) ? getTitleView(position, convertView, parent)
                : getItemView(position, convertView, parent);
    }

    private View getTitleView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as a TextView because the list only passes back views of the
        // same view type.
        TextView view = (TextView) (convertView != null ? convertView : newTitleView());

        String title = getTitle(position);
        view.setText(title);

        return view;
    }

    private View newTitleView() {
        return inflater.inflate(R.layout.meal_plan_list_title, null);
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (convertView == null) {
            view = newItemView(inflater);
        } else {
            view = convertView;
        }

        // The tag is always set in newItemView, so any item view made here carries a holder.
        ItemHolder holder = (ItemHolder) view.getTag();
        MealPlanEntry entry = getItem(position);
        bindItemView(holder, entry);

        return view;
    }

    protected abstract void bindItemView(ItemHolder holder, MealPlanEntry entry);

    private View newItemView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.meal_plan_list_item, null);
        view.setTag(new ItemHolder(view));
        return view;
    }

    private boolean isTitle(int position) {
        return getItemViewType(position) == VIEW_TYPE_TITLE;
    }

    /**
     * Caches the row's three text views so rebinding skips findViewById; its fields are
     * package-private and read by the subclasses in this package.
     */
    public static class ItemHolder {
        TextView itemName;
        TextView itemCalories;
        TextView caloriesLabel;

        public ItemHolder(View view) {
            itemName = (TextView) view.findViewById(R.id.meal_plan_entry_name);
            itemCalories = (TextView) view.findViewById(R.id.meal_plan_entry_calories);
            caloriesLabel = (TextView) view.findViewById(R.id.meal_plan_entry_calories_label);
        }
    }
}

/*
 * List adapter that shows each food entry as a row with its name, rounded calories and a recipe
 * icon for one content type. setFoods and clearDisplayedFood replace the backing list and tell the
 * list view to redraw. Rows are reused through a Holder stored in each view's tag, so views are
 * looked up only when a row is first inflated.
 */
package com.eh.jm.journal.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.FoodHistory;

import java.util.ArrayList;
import java.util.List;

public class FoodAdapter extends BaseAdapter {
    
    /**
     * The adapter owns this list and copies into it, so later changes to a caller's list are not
     * shown.
     */
    private final List<FoodHistory> foods = new ArrayList<FoodHistory>();
    
    private LayoutInflater inflater;
    
    public FoodAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Replaces all rows with the given entries; the argument must not be null because it is passed
     * to addAll.
     */
    public void setFoods(List<FoodHistory> foods) {
        this.foods.clear();
        this.foods.addAll(foods);
        notifyDataSetChanged();
    }
    
    public void clearDisplayedFood() {
        foods.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public FoodHistory getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the food id as the row id, so list selection and clicks report that id.
        return foods.get(position).getMFoodId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has a Holder in its tag; only new views pay for the findViewById
        // lookups.
        View view = convertView == null ? createView() : convertView;
        
        Holder holder = (Holder) view.getTag();
        FoodHistory food = getItem(position);
        holder.foodName.setText(food.getName());
        // Calories are rounded to a whole number for display, for example 152.5 shows as "153".
        holder.foodCalories.setText(Integer.toString(Math.round(food.getCalories())));
        // Content type 1 gets the small recipe drawable on the right; any other type clears it so
        // a reused row does not keep the icon.
        if (food.getMContentType() == 1) {
            holder.foodName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.food_recipe_icon_small, 0);
        } else {
            holder.foodName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        
        return view;
    }

    private View createView() {
        View view = inflater.inflate(R.layout.journal_add_food_food_list_item, null);
        view.setTag(new Holder(view));
        return view;
    }
    
    private static class Holder {
        TextView foodName;
        TextView foodCalories;
        
        public Holder(View view) {
            foodName = (TextView) view.findViewById(R.id.food_name);
            foodCalories = (TextView) view.findViewById(R.id.food_calories);
        }
    }
}

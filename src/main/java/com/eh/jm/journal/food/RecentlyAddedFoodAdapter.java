/*
 * Turns a list of recently added foods into list rows, each showing the food's name and rounded
 * calories, with a header above the first food of every day-and-meal group. setFoods copies the
 * list and precomputes per-group data in titlesInfo, keyed by day label plus meal type. getView
 * then reuses or inflates a row, and bindTitle consults that map to decide whether the row shows
 * its header and what total to print. titlesInfo and foods must change together, which setFoods
 * and clearDisplayedFood both do before notifying the list.
 */
package com.eh.jm.journal.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.RecentlyAddedFood;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for present recently added food entires by {@link android.widget.ListView} in {@link RecentlyAddedFoodFragment}.
 * Provide displaying user recently added food. There is a two type of views present in the list:
 * <ul>
 *  <li>title - present food date added and food meal type and calories of collected user food.</li>
 *  <li>content - present food name and calories, if food is recipe then present recipe icon near name.</li>
 * </ul>
 *
 */
public class RecentlyAddedFoodAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setFoods copies the caller's entries in, so later changes to the
     * caller's list do not reach the rows.
     */
    private final List<RecentlyAddedFood> foods = new ArrayList<RecentlyAddedFood>();
    /**
     * Maps a group key to the group's first food (list order) and its summed calories; rebuilt on
     * every setFoods.
     */
    private final Map<String, TitleInfo> titlesInfo = new HashMap<String, TitleInfo>();
    private OnUserSelectFoodListener listener;

    /**
     * @param context current activity for correct displaying of content.
     * @param foodListener of user food selecting action
     */
    public RecentlyAddedFoodAdapter(Context context, OnUserSelectFoodListener foodListener) {
        inflater = LayoutInflater.from(context);
        this.listener = foodListener;
    }

    /**
     * Setter for actual foods collection. After setting call notifyDataSetChanged() for adapter
     * @param foods actual recently added
     */
    public void setFoods(List<RecentlyAddedFood> foods) {
        // Clearing first matters because calculateTitlesInfo adds to any existing totals; a stale
        // entry would carry old calories into the new sum.
        titlesInfo.clear();
        this.foods.clear();
        this.foods.addAll(foods);
        calculateTitlesInfo();
        notifyDataSetChanged();
    }

    /**
     * Clear saved collection of food and notify adapter to refresh.
     */
    public void clearDisplayedFood() {
        titlesInfo.clear();
        foods.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public RecentlyAddedFood getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the food's own id, so the list's item-click id argument identifies the
        // food.
        return foods.get(position).getMFoodId();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its Holder as a tag, so only a new row needs inflating;
        // both binds then overwrite every field set for an earlier position.
        if(convertView == null) {
            convertView = newView();
        }
        Holder holder = (Holder)convertView.getTag();
        RecentlyAddedFood food = getItem(position);
        bindTitle(holder, food);
        bindContent(holder, food);
        return convertView;
    }


    private void bindTitle(Holder holder, RecentlyAddedFood food) {
        String key = getKeyFromFood(food);
        if(titlesInfo.containsKey(key)) {
            // Only the group's first food shows the header; any later item that compares equal to
            // it would show one too.
            if (titlesInfo.get(key).food.equals(food)) {
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
        } else {
            holder.title.setVisibility(View.GONE);
        }
        if(holder.title.getVisibility() == View.VISIBLE) {
            holder.dateAdded.setText(DateUtil.getTodayYesterdayOrDate(food.getJournalDate()));
            // Safe to look up here: the header is visible only when the key exists.
            float totalMealCalories = titlesInfo.get(key).mealCalories;
            // Example: a group whose entries have 250.6 and 100.2 calories, with meal type Lunch,
            // prints "Lunch: 351".
            holder.foodMealTypeAndCalories.setText(String.format("%s: %d", food.getMealType(), Math.round(totalMealCalories)));
            // Keeps the group's TitleInfo on the header view itself.
            holder.title.setTag(titlesInfo.get(key));
        }
    }

    private void bindContent(Holder holder, RecentlyAddedFood food) {
        holder.foodName.setText(food.getName());
        holder.foodCalories.setText(Integer.toString(Math.round(food.getJournalEntryCalories())));
        // content type 1 is a recipe
        if(food.getMContentType() == 1) {
            holder.foodName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.food_recipe_icon_small, 0);
        } else {
            holder.foodName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private View newView() {
        // Rows are built from this layout; the Holder is attached as a tag so getView can skip the
        // view lookups on reuse.
        View convertView = inflater.inflate(R.layout.journal_add_food_rec_added_food_list_item, null);
        Holder holder = new Holder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    private void calculateTitlesInfo() {
        for(RecentlyAddedFood food : foods) {
            String foodKey = getKeyFromFood(food);
            if(!titlesInfo.containsKey(foodKey)) {
                // Starts at zero so the first food is added by the line below like every other.
                // Example: Breakfast entries of 120 then 80 give one entry whose food is the 120
                // one and mealCalories 200.
                titlesInfo.put(foodKey, new TitleInfo(food, 0));
            }
            TitleInfo title = titlesInfo.get(foodKey);
            title.mealCalories += food.getJournalEntryCalories();
        }
    }

    private List<RecentlyAddedFood> getTitleRelatedFood(TitleInfo titleInfo) {
        List<RecentlyAddedFood> selectedFood = new ArrayList<RecentlyAddedFood>();
        // A null title yields an empty list.
        if(titleInfo != null) {
            Calendar date = titleInfo.food.getJournalDate();
            int mealTypeId = titleInfo.food.getMealTypeId();
            for(RecentlyAddedFood food : foods) {
                // Entries dated after the title's food are skipped; the first one dated earlier
                // ends the loop, so this relies on foods being ordered newest first. Groups here
                // match on meal type id, not the meal type text used by the key.
                if(!food.getJournalDate().after(date)) {
                    if(DateUtil.isSameDay(food.getJournalDate(), date)
                            && food.getMealTypeId() == mealTypeId) {
                        selectedFood.add(food);
                    }
                    if(food.getJournalDate().before(date)) {
                        break;
                    }
                }
            }
        }
        return selectedFood;
    }

    private static String getKeyFromFood(RecentlyAddedFood food) {
        // Foods whose dates give the same DateUtil label and share a meal type fall into one
        // group.
        return DateUtil.getTodayYesterdayOrDate(food.getJournalDate())
                + " " + food.getMealType();
    }

    private static class Holder {
        View title;
        TextView dateAdded;
        TextView foodMealTypeAndCalories;
        TextView foodName;
        TextView foodCalories;

        public Holder(View view) {
            title = view.findViewById(R.id.title);
            // Android marks a view clickable even when the listener is null, so the header takes
            // taps without any action.
            title.setOnClickListener(null);
            dateAdded = (TextView) view.findViewById(R.id.date_added_tv);
            foodMealTypeAndCalories = (TextView) view.findViewById(R.id.food_meal_type);
            foodName = (TextView) view.findViewById(R.id.food_name);
            foodCalories = (TextView) view.findViewById(R.id.food_calories);
        }
    }

    /**
     * mealCalories is mutable because calculateTitlesInfo accumulates into it in place.
     */
    private static class TitleInfo {
        RecentlyAddedFood food;
        float mealCalories;

        public TitleInfo(RecentlyAddedFood food, float mealCalories) {
            this.food = food;
            this.mealCalories = mealCalories;
        }
    }
}

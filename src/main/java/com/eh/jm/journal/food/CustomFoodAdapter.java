/*
 * Backs a list of CustomFood rows, each drawn as a JournalEntryItemWithDelete with the food name
 * and rounded calories. A tap on a row passes its FoodHistory to the host JournalAddFoodActivity,
 * a long press hides the delete control on every other row, and a tap on a row's delete control
 * reports its CustomFood to OnUserDeleteCustomFoodListener. Listeners are set once per created
 * view and read their data from view tags that getView refreshes, so they stay correct when views
 * are recycled. Every created row view is kept in itemViews so delete controls can be hidden
 * across all of them.
 */
package com.eh.jm.journal.food;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eh.jm.journal.JournalEntryItemWithDelete;
import com.eh.shared.appmanager.journal.model.CustomFood;
import com.eh.shared.appmanager.journal.model.FoodHistory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the list with custom foods
 */
public class CustomFoodAdapter extends BaseAdapter {

    /** Listens for user delete action */
    public interface OnUserDeleteCustomFoodListener {

        /**
         * This method is called whenever user makes decision to delete custom food
         * @param customFood - custom food past the callback
         */
        void onUserDeleteCustomFood(CustomFood customFood);
    }

    private Context context;
    /**
     * Adapter-owned list; setFoods copies the caller's elements in, so later changes to the
     * caller's list don't alter what is shown.
     */
    private final List<CustomFood> foods = new ArrayList<CustomFood>();
    /**
     * Gains one entry per view built by createView and is never pruned; recycled views are the
     * same objects, so the set holds no duplicates.
     */
    private final Set<JournalEntryItemWithDelete> itemViews = new HashSet<JournalEntryItemWithDelete>();

    private OnUserDeleteCustomFoodListener listener;

    public CustomFoodAdapter(Context context, OnUserDeleteCustomFoodListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFoods(List<CustomFood> foods) {
        this.foods.clear();
        // A null argument makes addAll throw NullPointerException after the list has already been
        // cleared.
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
    public CustomFood getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the custom food ids, not positions.
        return foods.get(position).getmCustomFoodId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = createView();
        } else {
            view = convertView;
        }

        JournalEntryItemWithDelete itemView = (JournalEntryItemWithDelete) view;
        CustomFood customFood = getItem(position);
        // Calories are rounded to the nearest whole number, so 99.5 shows as 100.
        itemView.updateView(customFood.getFoodHistory().getName(),
                Math.round(customFood.getFoodHistory().getCalories()));

        // The tag is used to handle list item click
        itemView.setTag(customFood.getFoodHistory());
        // The delete control carries the whole CustomFood, so its handler can report it without
        // knowing the position.
        itemView.deleteView.setTag(customFood);

        // Every rebind hides the delete control on all rows, so scrolling closes any that were
        // open.
        hideAllDeleteButtons(null);
        return view;
    }

    private View createView() {
        JournalEntryItemWithDelete view = new JournalEntryItemWithDelete(context);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the single tap handler does not also
                // fire.
                hideAllDeleteButtons((JournalEntryItemWithDelete) v);
                return true;
            }
        });

        // Handles single tap
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodHistory food = (FoodHistory) v.getTag();
                // Taps do nothing unless the adapter's context is a JournalAddFoodActivity.
                if (context instanceof JournalAddFoodActivity) {
                    JournalAddFoodActivity activity = (JournalAddFoodActivity) context;
                    activity.onUserSelectFood(food);
                }
            }
        });

        view.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomFood customFood = (CustomFood) v.getTag();
                if (listener != null) {
                    listener.onUserDeleteCustomFood(customFood);
                }
            }
        });

        itemViews.add(view);
        return view;
    }

    private void hideAllDeleteButtons(JournalEntryItemWithDelete exceptView) {
        for (JournalEntryItemWithDelete view : itemViews) {
            // Compared by identity; passing null hides the delete control on every row.
            if (view != exceptView) {
                view.hideDeleteView(true);
            }
        }
    }
}

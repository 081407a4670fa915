/*
 * Groups a flat list of recipes into sections keyed by meal type and presents them to a list view
 * as title rows, each followed by its recipe rows. setRecipes rebuilds the LinkedHashMap of
 * sections, and every position-based method walks that map in insertion order to turn a list
 * position into a section title or a recipe. For two sections holding 2 and 3 recipes, positions 0
 * and 3 are titles, 1–2 and 4–6 are recipes, and getCount is 7. getView picks the row layout from
 * getItemViewType and adds a lock icon to paid recipes for users without a subscription.
 */
package com.eh.jm.recipes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.recipes.RecipesDBRepository;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecipesSearchResultsAdapter extends RecipeListAdapter {
    private static final int VIEW_TYPE_TITLE    = 0;
    private static final int VIEW_TYPE_ITEM     = VIEW_TYPE_TITLE + 1;


    /**
     * Maps a section title to its recipes; insertion order follows RecipesDBRepository.MEAL_TYPES,
     * which fixes the order of sections on screen.
     */
    private final Map<String, List<SimpleRecipe>> items = new LinkedHashMap<String, List<SimpleRecipe>>();

    public RecipesSearchResultsAdapter(final Context context) {
        super(context);
    }


    @Override
    public void setRecipes(final List<SimpleRecipe> items) {
        this.items.clear();

        // A null list leaves no sections, so getCount becomes 0.
        if (items == null) {
            notifyDataSetChanged();
            return;
        }

        // prepare null lists
        for (final String title : RecipesDBRepository.MEAL_TYPES) {
            // Creating every section first makes the map's order follow MEAL_TYPES, whatever order
            // the meal types appear in among the results.
            this.items.put(title, new ArrayList<SimpleRecipe>());
        }

        // load items
        for (final SimpleRecipe recipe : items) {
            for (final String title : RecipesDBRepository.MEAL_TYPES) {
                // Matching is a case-insensitive substring test, so a recipe whose meal type
                // mentions several meal types is added to each of those sections.
                if (recipe.getMealtype().toLowerCase().contains(title.toLowerCase())) {
                    this.items.get(title).add(recipe);
                }
            }
        }

        // remove empty elements
        final Iterator<Map.Entry<String, List<SimpleRecipe>>> iter = this.items.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry<String, List<SimpleRecipe>> entry = iter.next();
            if (entry.getValue().size() == 0) {
                iter.remove();
            }
        }

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // One row per section title plus one per recipe.
        int count = items.size();
        for (final List<SimpleRecipe> recipes : items.values()) {
            count += recipes.size();
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle title rows and recipe rows separately, so the bind
        // methods can cast convertView to TextView.
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // index steps through the title positions: 0, then each earlier title plus its section
        // size plus one. With sections of 2 and 3, titles sit at 0 and 3, and every other position
        // is a recipe row.
        int index = 0;
        for (final List<SimpleRecipe> l : items.values()) {
            if (index == position) {
                return VIEW_TYPE_TITLE;
            }
            index += l.size() + 1;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Section titles hold no recipe, so only recipe rows can be tapped.
        return getItemViewType(position) == VIEW_TYPE_ITEM;
    }

    @Override
    public SimpleRecipe getItem(final int position) {
        // index is the position of the current section's first recipe, and position minus index is
        // the offset inside that section. For position 5 with sections of 2 and 3: 5-1=4 is past
        // the first section, index becomes 1+2+1=4, and 5-4=1 returns the second recipe of the
        // second section.
        int index = 1;
        for (final List<SimpleRecipe> recipes : items.values()) {
            if (position - index < recipes.size()) {
                return recipes.get(position - index);
            }
            index += recipes.size() + 1;
        }
        return null;
    }

    private String getTitle(final int position) {
        // Same walk as getItemViewType, but it returns the section key whose title sits at the
        // position.
        int index = 0;
        for (final String type : items.keySet()) {
            if (index == position) {
                return type;
            }
            final List<SimpleRecipe> recipes = items.get(type);
            index += recipes.size() + 1;
        }
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // Recipe rows use their recipe id and title rows use their position, so getItem is only
        // called for recipe rows.
        return getItemViewType(position) == VIEW_TYPE_ITEM ? getItem(position).getRecipeId() : position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return getItemViewType(position) == VIEW_TYPE_TITLE ? bindTitleView(position, convertView, parent) : bindItemView(position, convertView, parent);
    }


    private View bindTitleView(final int position, final View convertView, final ViewGroup parent) {
        final TextView v;
        if (convertView == null) {
            v = newTitleView();
        } else {
            v = (TextView) convertView;
        }

        final String title = getTitle(position);
        v.setText(title);

        return v;
    }

    private View bindItemView(final int position, final View convertView, final ViewGroup parent) {
        final TextView v;
        if (convertView == null) {
            v = newItemView();
        } else {
            v = (TextView) convertView;
        }

        final SimpleRecipe item = getItem(position);
        v.setText(item.getRecipeName());
        // The drawable is set or cleared in both branches because a recycled row may still carry
        // the lock from another recipe.
        if (!UserManager.isSubscribed() && !item.isFree()) {
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
        } else {
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return v;
    }

    private TextView newTitleView() {
        return (TextView) inflater.inflate(R.layout.recipes_list_title, null);
    }

}

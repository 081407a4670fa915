/*
 * List adapter that shows one text row per recipe name, with a lock icon at the row's end when the
 * user is not subscribed and the recipe is not free. setRecipes replaces the whole list and
 * refreshes the view, and subclasses can supply a different row view through newItemView.
 */
package com.eh.jm.recipes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;
import com.eh.shared.appmanager.user.UserManager;

import java.util.List;

public class RecipeListAdapter extends BaseAdapter {
    private List<SimpleRecipe> recipes;

    protected LayoutInflater inflater;

    public RecipeListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setRecipes(List<SimpleRecipe> recipes) {
        this.recipes = recipes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before recipes load.
        return recipes == null ? 0 : recipes.size();
    }

    @Override
    public SimpleRecipe getItem(int position) {
        return recipes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are recipe ids, not positions.
        return getItem(position).getRecipeId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView == null) {
            view = newItemView();
        } else {
            view = (TextView) convertView;
        }

        SimpleRecipe recipe = getItem(position);
        view.setText(recipe.getRecipeName());
        // A drawable is set in both branches because a recycled row may still carry the lock from
        // an earlier recipe.
        if (UserManager.isSubscribed() || recipe.isFree()) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
        }

        return view;
    }

    protected TextView newItemView() {
        return (TextView) inflater.inflate(R.layout.recipes_list_item, null);
    }
}

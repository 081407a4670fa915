/*
 * List of popular recipes that relies on the base fragment for loading and click handling. Each
 * click also sends an analytics event labelled Popular with the first meal type of the clicked
 * recipe.
 */
package com.eh.jm.recipes;

import android.view.View;
import android.widget.AdapterView;

import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.recipes.RecipesFacade;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

import java.util.List;

public class RecipesPopularFragment extends RecipesBaseListFragment {
    private static final String TAG = RecipesPopularFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    @Override
    protected List<SimpleRecipe> loadRecipes(final RecipesFacade recipesFacade) {
        List<SimpleRecipe> recipes = recipesFacade.getPopularRecipes();
        LOG.d("loadRecipes(): recipes loaded - " + recipes.size());

        return recipes;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The base handler opens the recipe or starts the upsell first. The event is then tracked
        // for locked recipes too, with the subscription state as its last argument.
        super.onItemClick(parent, view, position, id);

        // flurry
        FlurryHelper.RecipesEventTracker.trackRecipesEvent(
                "Popular",
                getFlurryMealTime(adapter.getItem(position).getMealtype()),
                UserManager.isSubscribed());
    }
}

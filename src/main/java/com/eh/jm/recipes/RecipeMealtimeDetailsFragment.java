/*
 * Recipe list for one mealtime. getInstance stores the mealtime string in the fragment arguments,
 * onCreate reads it back, and the base class's background load passes it to the facade query. Item
 * clicks keep the base behaviour and also send an analytics event with the mealtime. On detach,
 * the host tab activity is asked to update its mealtime tab indicator.
 */
package com.eh.jm.recipes;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.eh.shared.appmanager.recipes.RecipesFacade;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

import java.util.List;

public class RecipeMealtimeDetailsFragment extends RecipesBaseListFragment {
    private static final String MEALTIME_KEY = "MEALTIME_KEY";

    private String mealtime;

    public static RecipeMealtimeDetailsFragment getInstance(String mealtime) {
        RecipeMealtimeDetailsFragment fragment = new RecipeMealtimeDetailsFragment();
        Bundle args = new Bundle(1);
        args.putString(MEALTIME_KEY, mealtime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed in onCreate, before onViewCreated starts the load that reads
        // mealtime.
        parseArgs(getArguments());
    }

    @Override
    protected List<SimpleRecipe> loadRecipes(RecipesFacade recipesFacade) {
        return recipesFacade.getRecipesForMealtime(mealtime);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // flurry
        FlurryHelper.RecipesEventTracker.trackRecipesEvent("Meal Time", mealtime, UserManager.isSubscribed());
    }

    @Override
    public void onDetach() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RecipesTabActivity) {
            ((RecipesTabActivity) activity).updateMealtymeTabIndicator();
        }

        super.onDetach();
    }

    private void parseArgs(Bundle args) {
        if (args != null) {
            // Without arguments, mealtime stays null and is passed to the facade as is.
            mealtime = args.getString(MEALTIME_KEY);
        }
    }
}

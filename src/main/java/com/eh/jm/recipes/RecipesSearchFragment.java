/*
 * Runs a recipe search for a term and shows the hits in the list managed by
 * RecipesBaseListFragment, keeping at most one follow-up query pending while a load is in
 * progress. The term arrives through getInstance's arguments, is read in onCreate, and is later
 * replaced by updateSearchQuery as the user types. executeStarted and executeFinished bracket each
 * load, toggling isSearchActive and the progress bar in the host RecipesTabBaseActivity, while
 * loadRecipes(RecipesFacade) passes the current term to the facade. A term that changes mid-load
 * sets isNeedToRequery, so executeFinished starts one more load with the latest term instead of
 * finishing.
 */
package com.eh.jm.recipes;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.shared.appmanager.recipes.RecipesFacade;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

import java.util.List;

public class RecipesSearchFragment extends RecipesBaseListFragment {
    public final static String      TAG                 = RecipesSearchFragment.class.getSimpleName();
    private final static Logger     LOG                 = Logger.getLogger(TAG);

    /**
     * Argument key prefixed with the class name so it cannot clash with other keys in the bundle.
     */
    private static final String     TERM_KEY            = TAG.concat(".TERM_KEY");

    private String                  term;
    /**
     * True from executeStarted until executeFinished; decides whether updateSearchQuery may start
     * a load now or must defer it.
     */
    private boolean                 isSearchActive;
    /**
     * Set when the term changes during a load; executeFinished consumes it and starts exactly one
     * more load, so several keystrokes during one load collapse into a single requery.
     */
    private boolean                 isNeedToRequery;

    /**
     * Stores the query in the arguments bundle rather than a field so it survives the fragment
     * being recreated; onCreate reads it back via parseArgs.
     */
    public static RecipesSearchFragment getInstance(final String query) {
        final RecipesSearchFragment fragment = new RecipesSearchFragment();

        final Bundle args = new Bundle(1);
        args.putString(TERM_KEY, query);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArgs(getArguments());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.recipes_search_fragment, container, false);

        return v;
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        super.onItemClick(parent, view, position, id);

        // flurry tracking
        final String type = "Search";
        final String time = getFlurryMealTime(adapter.getItem(position).getMealtype());
        FlurryHelper.RecipesEventTracker.trackRecipesEvent(type, time, UserManager.isSubscribed());
    }

    public void updateSearchQuery(final String term) {
        LOG.d("updateSearchQuery(): new term - " + term);

        this.term = term;

        // While a load runs only the flag changes, and the term stored above is what the deferred
        // load will use. An empty term cancels any pending requery, and executeFinished then
        // clears the list.
        if (isSearchActive) {
            if (TextUtils.isEmpty(term)) {
                isNeedToRequery = false; // make false - to avoid saved query search
            } else {
                isNeedToRequery = true;
            }
        } else {
            // With no load running, an empty term clears the results, shows the empty view and
            // calls popFragment; a non-empty term starts a load right away.
            if (TextUtils.isEmpty(term)) {
                adapter.setRecipes(null);
                emptyView.setVisibility(View.VISIBLE);
                // POP slave fragment
                popFragment();
            } else {
                loadRecipes();
            }
        }
    }


    @Override
    protected RecipeListAdapter createAdapter() {
        return new RecipesSearchResultsAdapter(getActivity());
    }

    @Override
    protected void executeStarted() {
        isSearchActive = true;

        // Show progress in search view
        final FragmentActivity activity = getActivity();
        if (activity instanceof RecipesTabBaseActivity) {
            final RecipesTabBaseActivity recipesActivity = (RecipesTabBaseActivity) activity;
            recipesActivity.showProgressInSearchView();
        }
    }

    @Override
    protected List<SimpleRecipe> loadRecipes(final RecipesFacade recipesFacade) {
        return recipesFacade.searchForRecipes(term);
    }

    @Override
    protected void executeFinished() {
        isSearchActive = false;

        // A term emptied during the load makes the results just loaded stale, so they are
        // discarded and no requery runs.
        if (TextUtils.isEmpty(term)) {
            isNeedToRequery = false; // make false - to avoid saved query search
            adapter.setRecipes(null);
        }

        // While the next load is chained, the empty view and progress bar are left as they are;
        // they are only updated once no requery is pending.
        if (isNeedToRequery) {
            isNeedToRequery = false;
            loadRecipes();
        } else {
            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            // hide progress in search view
            final FragmentActivity activity = getActivity();
            if (activity instanceof RecipesTabBaseActivity) {
                final RecipesTabBaseActivity recipesActivity = (RecipesTabBaseActivity) activity;
                recipesActivity.hideProgressInSearchView();
            }
        }
    }


    /**
     * Null arguments leave term null, and that null is what loadRecipes passes to
     * searchForRecipes.
     */
    private void parseArgs(final Bundle args) {
        if (args != null) {
            this.term = args.getString(TERM_KEY);
        }
    }
}

/*
 * Shared recipe list screen. Subclasses supply the query through loadRecipes(RecipesFacade) and
 * may supply their own adapter, while the base inflates the layout, wires click handling and runs
 * the query on a background database task each time the view is created. The empty view serves as
 * the loading indicator only when the list has no rows yet. Clicks on recipes the user may open go
 * to the host activity as OnUserSelectRecipeListener, and locked recipes start the subscription
 * upsell.
 */
package com.eh.jm.recipes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.jm.R;
import com.eh.jm.base.JMFragment;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.recipes.RecipesFacade;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;
import com.eh.shared.appmanager.user.UserManager;

import java.util.List;

/**
 * Base Fragment containing recipe list and displays loading indicator while database is accessed.
 */
public abstract class RecipesBaseListFragment extends JMFragment implements AdapterView.OnItemClickListener {
    protected ListView list;
    protected View emptyView;
    protected RecipeListAdapter adapter;

    /**
     * Created on the first load's background thread and reused for later loads in this fragment
     * instance.
     */
    private RecipesFacade recipesFacade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.recipes_base_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);

        loadRecipes();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A recipe is open when the user is subscribed or the recipe is free, the same test
        // RecipeListAdapter uses to hide the lock icon.
        SimpleRecipe recipe = adapter.getItem(position);

        if (UserManager.isSubscribed() || recipe.isFree()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof OnUserSelectRecipeListener) {
                OnUserSelectRecipeListener listener = (OnUserSelectRecipeListener) activity;
                listener.onUserSelectRecipe(recipe);
            }
        } else {
            UpsellActivity.startWithSubscriptionUpsell(getActivity(), LocationFrom.MPLAN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are redrawn on resume so lock icons reflect the current subscription state, which
        // may have changed while another screen was shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initUI(View view) {
        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnItemClickListener(this);

        emptyView = view.findViewById(android.R.id.empty);

        adapter = createAdapter();
        // createAdapter returns null by default, which selects the plain RecipeListAdapter.
        if (adapter == null) {
            adapter = new RecipeListAdapter(getActivity());
        }

        list.setAdapter(adapter);
    }

    protected void loadRecipes() {
        // The application context is taken now, while the fragment is still attached.
        final Context applicationContext = recipesFacade == null ? getActivity().getApplicationContext() : null;
        new DatabaseAsyncTask<Void, Void, List<SimpleRecipe>>() {
            @Override
            protected void onPreExecute() {
                executeStarted();
            }

            @Override
            protected List<SimpleRecipe> doInBackground(Void... params) {
                // The facade is created lazily and reused for later loads. It uses the context
                // taken when the load started.
                if (recipesFacade == null) {
                    recipesFacade = new RecipesFacade(DBAdapter.getDBAdapter(applicationContext));
                }

                return loadRecipes(recipesFacade);
            }

            @Override
            protected void onPostExecute(List<SimpleRecipe> result) {
                // A null result reaches setRecipes and shows an empty list, since the adapter
                // counts a null list as zero rows.
                adapter.setRecipes(result);

                executeFinished();
            };
        }.executeTask();
    }

    protected void executeStarted() {
        // The indicator is shown only when no rows exist yet, so a reload over existing rows
        // leaves it hidden.
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void executeFinished() {
        emptyView.setVisibility(View.GONE);
    }

    protected abstract List<SimpleRecipe> loadRecipes(final RecipesFacade recipesFacade);

    protected RecipeListAdapter createAdapter() {
        return null;
    }

    /**
     * Returns the first pipe-separated part of the meal type for analytics, so "Lunch|Dinner"
     * gives "Lunch". Null or empty input gives "Breakfast". A string of separators only, such as
     * "|", splits to no parts because trailing empty strings are dropped, and also gives
     * "Breakfast".
     */
    protected static String getFlurryMealTime(String mealtype) {
        String mealTime;
        if (TextUtils.isEmpty(mealtype)) {
            mealTime = "Breakfast";
        } else {
            String[] mealtypes = mealtype.split("\\|");
            if (mealtypes.length == 0) {
                mealTime = "Breakfast";
            } else {
                mealTime = mealtypes[0];
            }
        }
        return mealTime;
    }

}

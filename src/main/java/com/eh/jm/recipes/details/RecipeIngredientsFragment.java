/*
 * Lists a recipe's ingredients on the ingredients page of the details pager. initUI attaches an
 * empty list adapter. updateUI, which the base fragment calls right after initUI, fills that
 * adapter from the recipe read out of the fragment arguments.
 */
package com.eh.jm.recipes.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.shared.appmanager.recipes.model.Recipe;

public class RecipeIngredientsFragment extends RecipeDetailsBaseFragment {
	public static final String TAG = RecipeIngredientsFragment.class.getSimpleName();
	private static final Logger LOG = Logger.getLogger(TAG);
	
	private ListView list;
	/**
	 * Kept so that updateUI can hand the ingredients to the same adapter that initUI attached to
	 * the list.
	 */
	private RecipeIngredientsListAdapter adapter;
	
	public static RecipeIngredientsFragment getInstance(Recipe recipe) {
		RecipeIngredientsFragment fragment = new RecipeIngredientsFragment();
		
		fragment.setArguments(getArguments(recipe));
		
		return fragment;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.d("onCreateView()");
		
		return inflater.inflate(R.layout.recipe_ingredients_fragment, container, false);
	}

	/* (non-Javadoc)
	 * @see com.eh.jm.recipes.details.RecipeDetailsBaseFragment#initUI(android.view.View)
	 */
	@Override
	protected void initUI(View rootView) {
		LOG.d("initUI()");

		list = (ListView) rootView.findViewById(R.id.recipe_ingredients_list);
		list.setAdapter(adapter = new RecipeIngredientsListAdapter(getActivity()));
	}

	/* (non-Javadoc)
	 * @see com.eh.jm.recipes.details.RecipeDetailsBaseFragment#updateUI()
	 */
	@Override
	protected void updateUI() {
		LOG.d("updateUI(): recipe - " + recipe);
		
		// Replaces the adapter's rows with the recipe's ingredients. The adapter copies them into
		// its own list and tells the list view to redraw.
		adapter.setIngredientls(recipe.getRecipeIngredients());
	}

}

/*
 * Shows a recipe's preparation directions as styled text on the directions page of the details
 * pager. The base fragment reads the recipe from the arguments set by getInstance in onCreate.
 * Once the view exists, it calls initUI and then updateUI, in that order.
 */
package com.eh.jm.recipes.details;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.shared.appmanager.recipes.model.Recipe;

public class RecipeDirectionsFragment extends RecipeDetailsBaseFragment {
	public static final String TAG = RecipeDirectionsFragment.class.getSimpleName();
	private static final Logger LOG = Logger.getLogger(TAG);
	
	private TextView prepDirections;
	
	public static RecipeDirectionsFragment getInstance(Recipe recipe) {
		RecipeDirectionsFragment fragment = new RecipeDirectionsFragment();
		
		// The recipe travels in the arguments bundle, so it comes back with the fragment when the
		// fragment is recreated.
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
		
		return inflater.inflate(R.layout.recipe_directions_fragment, container, false);
	}

	/* (non-Javadoc)
	 * @see com.eh.jm.recipes.details.RecipeDetailsBaseFragment#initUI(android.view.View)
	 */
	@Override
	protected void initUI(View rootView) {
		LOG.d("initUI()");

		prepDirections = (TextView) rootView.findViewById(R.id.recipe_derections_prep);	
	}

	/* (non-Javadoc)
	 * @see com.eh.jm.recipes.details.RecipeDetailsBaseFragment#updateUI()
	 */
	@Override
	protected void updateUI() {
		LOG.d("updateUI(): recipe - " + recipe);
		
		// Runs after initUI, so prepDirections is already found. The instructions string is parsed
		// as HTML, so its tags become formatting rather than literal text.
		prepDirections.setText(Html.fromHtml(recipe.getRecipeFoodHistory().getRecipeInstructions()));
	}

}

/*
 * Shows the overview tab of a recipe's details. It inflates its layout, caches its four views in
 * initUI, and fills them in updateUI from the recipe's food history. The recipe field comes from
 * the base class, and getInstance packs that recipe into the arguments. The name is shown as
 * stored, the numbers are rounded, and the notes view disappears when the recipe has no notes.
 */
package com.eh.jm.recipes.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.shared.appmanager.recipes.model.Recipe;
import com.eh.shared.appmanager.recipes.model.RecipeFoodHistory;

/**
 * Overview page: the recipe's name, servings and times, its notes and its nutrition facts.
 */
public class RecipeOverviewFragment extends RecipeDetailsBaseFragment {
	public static final String TAG = RecipeOverviewFragment.class.getSimpleName();
	private static final Logger LOG = Logger.getLogger(TAG);

	private TextView name;
	private TextView info;
	private TextView notes;
	private RecipeNutritionalView nutritionalView;

	/**
	 * Arguments come from the base helper, so the base onCreate finds the recipe under its key.
	 */
	public static RecipeOverviewFragment getInstance(Recipe recipe) {
		RecipeOverviewFragment fragment = new RecipeOverviewFragment();
		fragment.setArguments(getArguments(recipe));
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.d("onCreateView()");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; attaching it here as well would fail.
		return inflater.inflate(R.layout.recipe_overview_fragment, container, false);
	}

	@Override
	protected void initUI(View rootView) {
		// The views are looked up once, here. updateUI writes to these fields, so it fails on null
		// if it runs before initUI.
		name = (TextView) rootView.findViewById(R.id.recipe_overview_name);
		info = (TextView) rootView.findViewById(R.id.recipe_overview_info);
		notes = (TextView) rootView.findViewById(R.id.recipe_overview_notes);
		nutritionalView = (RecipeNutritionalView) rootView.findViewById(R.id.recipe_overview_nutrition);
	}

	@Override
	protected void updateUI() {
		LOG.d("updateUI(): recipe - " + recipe);
		RecipeFoodHistory food = recipe.getRecipeFoodHistory();

		name.setText(recipe.getRecipeName());
		// Servings and the three times are rounded to whole numbers before formatting. For
		// example, 2.5 servings shows as 3 and a time of 14.4 as 14.
		info.setText(getString(R.string.recipe_overview_info_pattern, Math.round(food.getNumberOfServings()),
				Math.round(food.getTimePrep()), Math.round(food.getTimeCook()), Math.round(food.getTimeTotal())));

		String contentNotes = food.getRecipeContentNotes();
		notes.setText(contentNotes);
		// TextUtils.isEmpty treats null and "" alike, so a recipe without notes hides the view and
		// leaves no blank gap.
		notes.setVisibility(TextUtils.isEmpty(contentNotes) ? View.GONE : View.VISIBLE);

		nutritionalView.displayInfo(food);
	}
}

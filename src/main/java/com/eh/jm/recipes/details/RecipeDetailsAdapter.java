/*
 * Supplies the three pages of the recipe details pager, and each call builds a new fragment from
 * the one recipe given at construction. The pages follow the tab order in RecipeDetailsFragment,
 * whose TabId ordinals are used as the pager positions.
 */
package com.eh.jm.recipes.details;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eh.shared.appmanager.recipes.model.Recipe;

public class RecipeDetailsAdapter extends FragmentPagerAdapter {

	/**
	 * Must equal the number of cases in getItem, because the pager asks for every position below
	 * this count.
	 */
	private static final int PAGES_COUNT = 3;
	
	private Recipe recipe;
	
	public RecipeDetailsAdapter(FragmentManager fm, Recipe recipe) {
		super(fm);
		this.recipe = recipe;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		RecipeDetailsBaseFragment fragment;
		
		switch (position) {
		case 0:
			fragment = RecipeOverviewFragment.getInstance(recipe);
			break;
		case 1:
			fragment = RecipeIngredientsFragment.getInstance(recipe);
			break;
		case 2:
			fragment = RecipeDirectionsFragment.getInstance(recipe);
			break;
		default:
			// Only positions 0 to 2 are valid, matching PAGES_COUNT.
			throw new IllegalArgumentException("Invalid position - " + position);
		}
		
		return fragment;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return PAGES_COUNT;
	}

}

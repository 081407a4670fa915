package com.eh.jm.recipes.details;

import android.os.Bundle;
import android.view.View;

import com.eh.jm.base.JMFragment;
import com.eh.shared.appmanager.recipes.model.Recipe;

/**
 * Base class for the recipe pages. It reads the recipe from the arguments in onCreate, then builds
 * and fills the views once the view exists.
 */
public abstract class RecipeDetailsBaseFragment extends JMFragment {
	
	private static final String RECIPE_KEY = "RECIPE_KEY";
	
	protected Recipe recipe;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read before any view callback, so recipe is set by the time updateUI runs.
		// With no arguments, recipe stays null.
		parseArgs(getArguments());
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initUI(view);
		// initUI has to run first, because updateUI implementations use the views it looks up.
		updateUI();
	}

	/**
	 * Use this method to initialize any UI View
	 * @param rootView fragment root view
	 */
	protected abstract void initUI(View rootView);
	
	/**
	 * Use this method to update UI views with the content
	 */
	protected abstract void updateUI();

	/* (non-Javadoc)
	 * @see com.eh.jm.base.JMFragment#getRetainState()
	 */
	@Override
	protected boolean getRetainState() {
		return false;
	}
	
	/**
	 * Use this method when you need to update fragment arguments <br/>
	 * usually with creating new fragment instance 
	 * @param recipe recipe
	 * @return fragment arguments
	 */
	protected static Bundle getArguments(Recipe recipe) {
		// Page factories must build their arguments here so parseArgs finds the recipe under the
		// same key.
		Bundle args = new Bundle(1);
		args.putParcelable(RECIPE_KEY, recipe);
		
		return args;
	}

	/**
	 * Parse arguments
	 * @param args fragment arguments
	 */
	private void parseArgs(Bundle args) {
		if (args != null) {
			recipe = args.getParcelable(RECIPE_KEY);
		}
	}
	
}

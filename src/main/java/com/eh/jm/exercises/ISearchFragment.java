/*
 * Declares the search hooks a fragment gives its host: building the search menu, listeners for
 * query text and editor actions, and handling a search request.
 */
package com.eh.jm.exercises;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

public interface ISearchFragment {
	void onCreateSearchOptionsMenu(Menu menu, MenuInflater inflater);
	SearchView.OnQueryTextListener getSearchTextChangedListener();
	/**
	 * The menu item, input method manager and edit text are passed in so the listener can act on
	 * the search field when an editor action fires.
	 */
	TextView.OnEditorActionListener getOnSearchEditorActionListener(MenuItem searchItem, InputMethodManager imm, EditText searchET);
	boolean onSearchRequested();
}

package com.eh.jm.exercises;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.eh.jm.R;
import com.eh.jm.base.JMListFragment;

/**
 * Adds a collapsible SearchView action item with the fixed id SEARCH_MENU_ITEM_ID. isSearchActive
 * follows whether that item is expanded.
 */
public abstract class BaseSearchListFragment extends JMListFragment 
		implements ISearchFragment, MenuItem.OnActionExpandListener {
	
	public static final String TAG = BaseSearchListFragment.class.getName();
	
	private Menu mMenu;
	private MenuItem mMenuItem;
	public static final int SEARCH_MENU_ITEM_ID = 1;
	private SearchView mSearchText;
	private boolean isSearchActive = false;
	
	public Menu getMenu() { return mMenu; }
	public MenuItem getSearchMenuItem() { return mMenuItem; }
	
	public BaseSearchListFragment() {
		super();
	}
	
	public void clearSearchField() {
		if (this.mSearchText != null) {
			this.mSearchText.setQuery("", false);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mSearchText is null until the menu has been created, and clearSearchField allows for
		// that.
		clearSearchField();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Destroy any existing items added to the menu //
		menu.removeItem(SEARCH_MENU_ITEM_ID);
		
		// Add the search text box into the ActionBar //
		mMenu = menu;
		// Calling this method again, for example from onCreateSearchOptionsMenu, leaves only one
		// search item because the old id is removed first.
		mMenuItem = menu.add(
				Menu.NONE, // No group //
				SEARCH_MENU_ITEM_ID, // ID for menu item //
				Menu.NONE, // No specific ordering //
				"Search"); // The default title //
		
		mMenuItem.setIcon(R.drawable.ic_action_search);
		
		// COLLAPSE_ACTION_VIEW makes the item expand into the SearchView and fire the expand and
		// collapse callbacks below.
		mMenuItem.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		mMenuItem.setOnActionExpandListener(this);
		
		// Configure the search view for accepting search queries. 
		// The action bar's themed context holds the attributes the search view's layout reads.
		mSearchText = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
		mSearchText.setQueryHint(getString(R.string.menu_search_hint));
		mSearchText.setIconifiedByDefault(true);
		mSearchText.setOnQueryTextListener(getSearchTextChangedListener());
		
		mMenuItem.setActionView(mSearchText);
	}
	
	@Override
	public boolean onSearchRequested() {
		boolean ret = true;
		
		// Returns false until onCreateOptionsMenu has run, because the menu and the SearchView are
		// created there.
		if (getMenu() != null && mSearchText != null) {
			getMenu().performIdentifierAction(SEARCH_MENU_ITEM_ID, 0);
			mSearchText.requestFocus();
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	@Override
	public void onCreateSearchOptionsMenu(Menu menu, MenuInflater inflater) {
		onCreateOptionsMenu(menu, inflater);
	}
	
	public void setIsSearchActive(boolean isActive) {
		this.isSearchActive = isActive;
	}
	
	public boolean getIsSearchActive() {
		return isSearchActive;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		setIsSearchActive(true);
		return true;
	}
	
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		clearSearchField();
		setIsSearchActive(false); // ensures we aren't in "Search mode"
		return true;
	}
	
}

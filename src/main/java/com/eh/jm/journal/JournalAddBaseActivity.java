/*
 * Base screen for adding journal entries. It sets up the action bar with an up button and a title
 * supplied by the subclass, and hosts a collapsible search view in the options menu. Typed or
 * submitted query text is stored in searchQuery and handed to the subclass through
 * initSearchFragment, and collapsing the search clears the query and pops the fragment back stack.
 * The query is kept in the saved-state bundle, and restoring a non-empty query rebuilds the menu
 * so the search view reopens with that text. Callers can show or hide a progress bar placed in the
 * search plate, but only while the search item is expanded.
 */
package com.eh.jm.journal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;

public abstract class JournalAddBaseActivity extends JMActivity {

	public final static int ADD_ENTRY_REQUEST_CODE = 65280; 		// aRGB #00FF00
	
	private static final String 	TAG 		= JournalAddBaseActivity.class.getSimpleName();
	private static final Logger 	LOG 		= Logger.getLogger(TAG);	
	
	/**
	 * Keys are prefixed with the class's simple name, e.g.
	 * "JournalAddBaseActivity.ADD_FOOD_JOURNAL_KEY", so they do not clash with other extras in a
	 * bundle.
	 */
	public static final String 	ADD_FOOD_JOURNAL_KEY 			= TAG.concat(".ADD_FOOD_JOURNAL_KEY");
	public static final String	ADD_FOOD_MEAL_TYPE_KEY 			= TAG.concat(".ADD_FOOD_MEAL_TYPE_KEY");
	public static final String	SEARCH_QUERY_KEY				= TAG.concat(".SEQRCH_QUERY_KEY");
	
	/**
	 * Assigned in onCreateOptionsMenu and null until the menu is first built, which is why the
	 * search helpers check it before use.
	 */
	protected MenuItem										searchMenuItem;
	/**
	 * Last text typed or submitted, or null after the search collapses; it is saved and restored
	 * so the search can reopen after recreation.
	 */
	protected String 										searchQuery;

	/**
	 * Created anew each time the menu is built, and only touched while searchMenuItem is expanded.
	 */
	private ProgressBar										searchViewProgressBar;
	
	/* **************************
	 * 	Activity life cycle
	 * **************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.d("onCreate()");
		initActionBar();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores null when no search is active, and restoring null leaves the menu collapsed.
		outState.putString(SEARCH_QUERY_KEY, searchQuery);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore runs after onCreate, so the menu may already exist without a query; rebuilding
		// it lets onCreateOptionsMenu see the restored text.
		searchQuery = savedInstanceState.getString(SEARCH_QUERY_KEY);
		if (!TextUtils.isEmpty(searchQuery)) {
			invalidateOptionsMenu(); //to expand search view
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		LOG.d("onCreateOptionsMenu(): inflate menu");
        getSupportMenuInflater().inflate(R.menu.journal_add_base_menu, menu);  
        
        searchMenuItem = menu.findItem(R.id.jorunal_search_menu_item);
        // ALWAYS keeps the search icon in the action bar, and COLLAPSE_ACTION_VIEW lets the search
        // view fold back into that icon, which fires the collapse callback below.
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Clearing the query stops a later save and restore from reopening the search; the
				// back-stack pop that follows removes the most recent fragment transaction when
				// search closes.
				searchQuery = null;
				
				//hack
				getSupportFragmentManager().popBackStack();
				
				return true;
			}
		});
        
        SearchView searchView = createSearchView();
        searchMenuItem.setActionView(searchView);
        
        if (!TextUtils.isEmpty(searchQuery)) {
        	// Expanding first makes the action view visible; setQuery with submit set to true then
        	// fires onQueryTextSubmit, which stores the text and calls initSearchFragment with it.
        	searchMenuItem.expandActionView();
        	searchView.setQuery(searchQuery, true);
        }
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			LOG.d("onOptionsItemSelected(): home btn clicked");
			// Up/home closes this screen, and every item, handled or not, still goes on to the
			// superclass.
			finish();
			break;
		case R.id.jorunal_search_menu_item:
			LOG.d("onOptionsItemSelected(): search btn clicked");
			break;
		default:
			break;
		}
        return super.onOptionsItemSelected(item);
    }
	
	/* **************************
	 * 		Search View
	 * **************************/
	public void showProgressInSearchView() {
		LOG.d("showProgressInSearchView()");
		setVisibilityToProgressInSearchView(View.VISIBLE);
	}
	
	public void hideProgressInSearchView() {
		LOG.d("hideProgressInSearchView()");
		setVisibilityToProgressInSearchView(View.GONE);
	}
	
	protected void hideSearchView() {
		LOG.d("hideSearchView(): hide!");

		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		} else {
			LOG.d("hideSearchView(): already hided!");
		}
	}
	
	private void setVisibilityToProgressInSearchView(int visibility) {
		// The progress bar lives inside the expanded search view, so a call made while collapsed
		// or before the menu exists only logs a warning.
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchViewProgressBar.setVisibility(visibility);
		} else {
			LOG.w("setVisibilityToProgressInSearchView(): searchView is NULL or collapsed - " + searchMenuItem);
		}
	}
	
	/* **************************
	 * 		Methods		
	 * **************************/
	private void initActionBar() {
		LOG.d("initActionBar()");

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		// A transparent color resource is used as the icon, so the icon area shows nothing beside
		// the up arrow and title.
		actionBar.setIcon(R.color.transparent);	
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getActivityTitle());
	}
	
	private SearchView createSearchView() {
		// progress bar
		searchViewProgressBar = new ProgressBar(this);
		// The bar is a centered square of this pixel size and starts hidden.
		int size = getResources().getDimensionPixelSize(R.dimen.journal_search_view_progress_size);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER;
		searchViewProgressBar.setVisibility(View.GONE);
		searchViewProgressBar.setLayoutParams(params);

		//search view
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		// The search view is built from the action bar's themed context so it takes the bar's
		// styling.
		searchView.setQueryHint(getString(R.string.menu_search_hint));
		searchView.setIconifiedByDefault(true);
		
		LinearLayout progressBarContainer = 
				(LinearLayout) searchView.findViewById(R.id.abs__search_plate);
		if (progressBarContainer != null) {
			// Index 1 places the bar right after the first child of the ActionBarSherlock search
			// plate; if the plate is not found the bar is never attached, and showing it has no
			// visible effect.
			progressBarContainer.addView(searchViewProgressBar, 1);
		} else {
			LOG.e("Fail to add progress bar to search view, check abs__search_plate layout");
		}
		
		/*
		 * The progress bar stays hidden in the search plate;
		 * its visibility is controlled from outside
		 */
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submit and every text change both feed initSearchFragment, including an empty
				// string when the field is cleared.
				searchQuery = query;
				initSearchFragment(searchQuery);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				searchQuery = newText;
				initSearchFragment(searchQuery);
				return true;
			}
		});
		
		return searchView;
	}
	
	/* **************************
	 * 				Abstract method
	 * **************************/
	
	protected abstract String 	getActivityTitle();
	/**
	 * Called with the current query on each text change and each submit.
	 */
	protected abstract void 	initSearchFragment(String searchText);
}

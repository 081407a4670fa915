/*
 * Provides the action bar shared by the recipe tab screens: list navigation with the Recipes entry
 * selected, and a collapsible search item whose SearchView holds an inline progress bar. Every
 * text change or submit in the SearchView is stored in searchQuery and passed to the subclass
 * through initSearchFragment. searchQuery is saved with the instance state and written back into
 * the SearchView when the item expands, and collapsing the item clears it and pops the fragment
 * back stack. showProgressInSearchView and hideProgressInSearchView let a running search toggle
 * the progress bar while the search item is expanded.
 */
package com.eh.jm.recipes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.SherlockActionBarHelper;

public abstract class RecipesTabBaseActivity extends JMActivity {
    private final static String TAG                     = RecipesTabBaseActivity.class.getSimpleName();
    private final static Logger LOG                     = Logger.getLogger(TAG);

    public static final String  SEARCH_QUERY_KEY        = TAG.concat(".SEQRCH_QUERY_KEY");

    /**
     * Null until onCreateOptionsMenu runs; the search and progress methods check for that.
     */
    protected MenuItem          searchMenuItem;

    private ProgressBar         searchViewProgressBar;

    /**
     * Latest text in the search field; null after the search item collapses.
     */
    protected String            searchQuery;


    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_QUERY_KEY, searchQuery);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only a non-empty saved query requests a menu rebuild; the expand listener then puts the
        // query back into the SearchView.
        searchQuery = savedInstanceState.getString(SEARCH_QUERY_KEY);
        if (!TextUtils.isEmpty(searchQuery)) {
            invalidateOptionsMenu();
        }
    }


    @Override
    public void onResume() {
        getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(RecipesTabBaseActivity.this), RecipesTabBaseActivity.this);
        // getMenuIndex gives -1 when there is no "Recipes" entry, and in that case the navigation
        // selection is left as it is.
        final int index = SherlockActionBarHelper.getMenuIndex(this, "Recipes");
        if (index != -1) {
            getSupportActionBar().setSelectedNavigationItem(index);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
        LOG.d("onCreateOptionsMenu(): inflate menu");
        
        getSupportMenuInflater().inflate(R.menu.recipes_main_menu, menu);

        searchMenuItem = menu.findItem(R.id.recipes_search_menu_item);
        // COLLAPSE_ACTION_VIEW lets the item expand into the SearchView and collapse back to an
        // icon, which fires the expand listener below.
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                final View view = searchMenuItem.getActionView();
                if (view instanceof SearchView) {
                    if (!TextUtils.isEmpty(searchQuery)) {
                        final SearchView sv = (SearchView) view;
                        // Passing false fills the field without submitting the query.
                        sv.setQuery(searchQuery, false);
                    }
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                // Clearing the query first makes a later expand start empty; popBackStack then
                // removes the most recent back stack entry.
                searchQuery = null;
                getSupportFragmentManager().popBackStack();
                return true;
            }
        });

        final SearchView sv = createSearchView();
        searchMenuItem.setActionView(sv);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            LOG.d("onOptionsItemSelected(): home btn clicked");
            // Home closes the activity; both cases still fall through to super.
            finish();
            break;

        case R.id.recipes_search_menu_item:
            LOG.d("onOptionsItemSelected(): search btn clicked");
            break;
        }

        return super.onOptionsItemSelected(item);
    }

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
            LOG.d("hideSearchView(): already hidden!");
        }
    }

    private void setVisibilityToProgressInSearchView(final int visibility) {
        // The progress bar sits inside the expanded SearchView, so it is only touched while the
        // menu exists and the action view is expanded.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchViewProgressBar.setVisibility(visibility);
        } else {
            LOG.w("setVisibilityToProgressInSearchView(): searchView is NULL or collapsed - " + searchMenuItem);
        }
    }


    /**
     * Called on every text change and submit, including with an empty string when the field is
     * cleared.
     */
    protected abstract void initSearchFragment(String term);


    private SearchView createSearchView() {
        searchViewProgressBar = new ProgressBar(RecipesTabBaseActivity.this);
        // The progress bar is square, sized from a dimension resource and centred in the search
        // plate.
        final int size = getResources().getDimensionPixelSize(R.dimen.journal_search_view_progress_size);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;

        searchViewProgressBar.setVisibility(View.GONE);
        searchViewProgressBar.setLayoutParams(params);

        final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.menu_search_hint));
        searchView.setIconifiedByDefault(true);

        // The bar goes in at index 1 of the library's search plate layout; if that view id is not
        // found, the SearchView works without a progress bar.
        final LinearLayout progressBarContainer = (LinearLayout) searchView.findViewById(R.id.abs__search_plate);
        if (progressBarContainer != null) {
            progressBarContainer.addView(searchViewProgressBar, 1);
        } else {
            LOG.e("Fail to add progress bar to search view, check abs__search_plate layout");
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submit and change both update searchQuery and run the same search, so results
                // follow typing without a submit.
                searchQuery = query;
                initSearchFragment(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                searchQuery = newText;
                initSearchFragment(newText);
                return true;
            }
        });

        return searchView;
    }
}

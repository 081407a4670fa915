/*
 * Hosts the recipes screen either as two tabs or, when started through startWithRecipeDetails, as
 * a single recipe's details; parseArgs reads the mode from the intent before initUI builds the
 * layout. In tab mode, RecipesTabHost reports tab changes and reselections, and both reset the
 * first tab's label, clear the fragment back stack and collapse the search view. Search text from
 * RecipesTabBaseActivity reaches initSearchFragment, which creates or updates the single search
 * fragment in the tab container, while a selected recipe opens its details in the top container.
 * The first tab's indicator text also names the mealtime currently shown.
 */
package com.eh.jm.recipes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.recipes.details.RecipeDetailsFragment;
import com.eh.shared.appmanager.recipes.model.Recipe;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;

public class RecipesTabActivity extends RecipesTabBaseActivity implements TabHost.OnTabChangeListener, OnUserSelectRecipeListener {

    private final static String TAG                 = RecipesTabActivity.class.getSimpleName();
    private final static Logger LOG                 = Logger.getLogger(TAG);

    private static final String SCREEN_MODE_KEY     = TAG.concat(".SCREEN_MODE_KEY");
    private static final String RECIPE_DETAILS_KEY  = TAG.concat(".RECIPE_DETAILS_KEY");
    private String              mealtimeTab;
    private String              popularTab;

    private RecipesTabHost      tabs;
    /**
     * Recipe read from the intent for RECIPE_DETAILS mode; null when the intent carries none.
     */
    private Recipe              recipe;

    /**
     * Stays TABS unless the intent names another mode.
     */
    private ScreenMode          screenMode          = ScreenMode.TABS;

    private static enum ScreenMode {
        TABS, RECIPE_DETAILS,
    }

    /**
     * parseArgs reads both extras back; the mode travels as the enum constant's name so
     * ScreenMode.valueOf can restore it.
     */
    public void startWithRecipeDetails(final Context context, final Recipe recipe) {
        final Intent intent = new Intent(context, RecipesTabActivity.class);
        intent.putExtra(SCREEN_MODE_KEY, ScreenMode.RECIPE_DETAILS.name());
        intent.putExtra(RECIPE_DETAILS_KEY, recipe);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initUI, which branches on the screenMode set here.
        parseArgs(getIntent());

        setContentView(R.layout.recipes_tab_activity);

        initUI();
    }


    @Override
    public void onTabChanged(final String tabId) {
        LOG.d("onTabChanged(): tabId - " + tabId);

        // Restores the default label on the first tab, which initMealtimeDetailsFragment may have
        // replaced with a mealtime name.
        updateMealtymeTabIndicator(mealtimeTab);
        clearFragmentsBackStack();
        hideSearchView();
    }


    @Override
    public void onUserSelectRecipe(final SimpleRecipe recipe) {
        LOG.d("onUserSelectRecipe(): recipe - " + recipe);

        if (recipe == null) {
            LOG.w("onUserSelectRecipe(): recipe is NULL ");
            return;
        }

        // Collapsing an expanded search also clears searchQuery and pops the back stack through
        // the collapse listener in RecipesTabBaseActivity.
        hideSearchView();

        // start recipe details at top level
        final RecipeDetailsFragment f = RecipeDetailsFragment.getInstance(recipe);
        showFragment(f, R.id.top_fargments_container);
    }

    public void initMealtimeDetailsFragment(final String mealtime) {
        LOG.d("initMealtimeDetailsFragment(): mealtime - " + mealtime);

        // The first tab shows the chosen mealtime as its label until a tab change or a reselection
        // restores the default.
        updateMealtymeTabIndicator(mealtime);

        final RecipeMealtimeDetailsFragment f = RecipeMealtimeDetailsFragment.getInstance(mealtime);
        showFragment(f, R.id.tab_fargment_container);
    }

    public void initRecipeDetailsFragment() {
        // start recipe details at top level
        final RecipeDetailsFragment f = RecipeDetailsFragment.getInstance(recipe);
        showFragment(f, R.id.top_fargments_container);
    }

    @Override
    protected void initSearchFragment(final String term) {
        LOG.d("initSearchFragment(): query - " + term);

        final FragmentManager fm = getSupportFragmentManager();

        RecipesSearchFragment searchFragment = (RecipesSearchFragment) fm.findFragmentByTag(RecipesSearchFragment.TAG);
        // With no search fragment yet, an empty term does nothing, so a fragment is only created
        // for a non-empty term. Once one exists, every term goes to updateSearchQuery, including
        // an empty one, which with no load running clears the results and calls popFragment.
        if (!TextUtils.isEmpty(term) || searchFragment != null) {
            if (searchFragment == null) {
                searchFragment = RecipesSearchFragment.getInstance(term);
                showFragment(searchFragment, R.id.tab_fargment_container);
            } else {
                searchFragment.updateSearchQuery(term);
            }
        }
    }

    private void parseArgs(final Intent intent) {
        LOG.d("parseArgs(): intent - " + intent);

        if (intent == null) {
            LOG.w("parseArgs(): intent is NULL");
            return;
        }

        // Null when the extra is absent.
        this.recipe = intent.getParcelableExtra(RECIPE_DETAILS_KEY);

        final String screenModeName = intent.getStringExtra(SCREEN_MODE_KEY);
        if (!TextUtils.isEmpty(screenModeName)) {
            LOG.d("parseArgs(): screenMode - " + screenModeName);
            // valueOf throws IllegalArgumentException for a name that is not a ScreenMode
            // constant.
            this.screenMode = ScreenMode.valueOf(screenModeName);
        } else {
            LOG.d("parseArgs(): screenMode is NULL or EMPTY - " + screenModeName);
        }
    }

    private void initUI() {
        LOG.d("initUI()");
        switch (this.screenMode) {
        case TABS:
            initTabs();
            break;
        case RECIPE_DETAILS:
            initRecipeDetailsFragment();
            break;
        default:
            LOG.e("initUI(): unhandled screenMode - " + screenMode);
            break;
        }
    }

    private void initTabs() {
        tabs = (RecipesTabHost) findViewById(android.R.id.tabhost);
        tabs.setup();

        // The localized tab titles serve both as tab tags and as indicator text, and mealtimeTab
        // is the default label for the first tab.
        mealtimeTab = getString(R.string.recipes_tab_mealtime);
        popularTab = getString(R.string.recipes_tab_popular);

        TabHost.TabSpec spec;
        spec = tabs.newTabSpec(mealtimeTab);
        spec.setContent(R.id.recipes_tab_mealtime);
        spec.setIndicator(createTabIndicator(mealtimeTab));
        tabs.addTab(spec);

        spec = tabs.newTabSpec(popularTab);
        spec.setContent(R.id.recipes_tab_popular);
        spec.setIndicator(createTabIndicator(popularTab));
        tabs.addTab(spec);

        tabs.setOnTabChangedListener(this);
        tabs.setCurrentTab(0);

        tabs.setOnTabReselectedClicListener(new RecipesTabHost.OnTabReselectedListener() {

            @Override
            public void onTabReselectedClick(final int index) {
                LOG.d("onTabReselectedClick(): clead fragments back stack");
                // Only the first tab's label changes with the mealtime, so only reselecting that
                // tab restores it.
                if (index == 0) {
                    updateMealtymeTabIndicator(mealtimeTab);
                }
                clearFragmentsBackStack();
                hideSearchView();
            }
        });
    }


    public void updateMealtymeTabIndicator() {
        updateMealtymeTabIndicator(mealtimeTab); // default
    }

    /**
     * Each step is null-checked, so a missing first tab or tabsText view leaves the label
     * unchanged.
     */
    private void updateMealtymeTabIndicator(final String indicator) {
        final TabWidget tw = tabs.getTabWidget();
        if (tw != null) {
            final View view = tw.getChildTabViewAt(0);
            if (view != null) {
                final TextView title = (TextView) view.findViewById(R.id.tabsText);
                if (title != null) {
                    title.setText(indicator);
                }
            }
        }
    }
}

package com.eh.jm.recipes.details;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.eh.android.utils.DateUtil;
import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMFragment;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.journal.food.FoodDetailsFragment;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.recipes.RecipesFacade;
import com.eh.shared.appmanager.recipes.model.Recipe;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

import java.util.List;

/**
 * Keeps a TabHost and a ViewPager in step. A tab change selects the page at the tab's ordinal, and
 * a swipe selects the tab at the page position. A passed Recipe is shown at once; a SimpleRecipe
 * has its full details loaded first.
 */
public class RecipeDetailsFragment extends JMFragment implements TabHost.OnTabChangeListener {
	private static final String TAG = RecipeDetailsFragment.class.getSimpleName();
	private static final Logger LOG = Logger.getLogger(TAG);

	/**
	 * The two keys differ, so parseArgs can tell which factory was used. The key that was not set
	 * reads back as null.
	 */
	private static final String SIMPLE_RECIPE_KEY = TAG.concat(".SIMPLE_RECIPE_KEY");
	private static final String RECIPE_KEY = TAG.concat(".RECIPE_KEY");

	private TabHost tabs;
	private ViewPager tabsPager;
	private View progress;

	private SimpleRecipe simpleRecipe;
	private Recipe recipe;
	
	private static final boolean SHOW_JOURNAL_ONLY = true;

	/**
	 * Tab tags are these names and each page index is the ordinal, so this order must match the
	 * positions in RecipeDetailsAdapter.getItem.
	 */
	private enum TabId {
		OVERVIEW, INGREDIENTS, DIRECTIONS,
	};

	public static RecipeDetailsFragment getInstance(SimpleRecipe simpeRecipe) {
		Bundle args = new Bundle(1);
		RecipeDetailsFragment fragment = new RecipeDetailsFragment();
		
		args.putParcelable(SIMPLE_RECIPE_KEY, simpeRecipe);
		fragment.setArguments(args);

		return fragment;
	}
	
	public static RecipeDetailsFragment getInstance(Recipe recipe) {
		Bundle args = new Bundle(1);
		RecipeDetailsFragment fragment = new RecipeDetailsFragment();
		
		args.putParcelable(RECIPE_KEY, recipe);
		fragment.setArguments(args);

		return fragment;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		parseArgs(getArguments());
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Drops items added by the activity or other fragments, so only this fragment's menu is
		// shown.
		menu.clear();
		
		inflater.inflate(R.menu.recipe_details_menu_journal_only, menu);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LOG.d("onOptionsItemSelected(): item - " + item.getTitle());
		
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.recipe_share:
			LOG.d("onOptionsItemSelected(): share item clicked");
			//TODO: show intent chooser
			break;
		case R.id.recipe_add_to_journal:
			addToJournal();
			break;
		case R.id.recipe_share_facebook:
			shareToFacebook();
			break;
		case R.id.recipe_share_google_pluss:
			shareToGooglePlus();
			break;
		case R.id.recipe_send_view_email:
			sendViaEmail();
			break;
		default:
			LOG.w("onOptionsItemSelected(): unhandled menu item - title=%s, id=%x", item.getTitle(), item.getItemId());
			// Unknown ids go to the superclass, which decides whether the item counts as handled.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.d("onCreateView()");

		return inflater.inflate(R.layout.recipe_details_fragment, container, false);
	}

	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// first, initialize UI View objects
		initUI(view);
		
		// Overview is already the current tab when initUI selects it, so that selection may not
		// reach onTabChanged. The first page view is tracked here instead.
		String pageValue = "Overview";

		FlurryHelper.RecipesEventTracker.trackRecipeDetailsEvent(pageValue, UserManager.isSubscribed());
		
		// if recipe is not passed as an argument, load it from database
		if (recipe == null) {
			// Shows progress until the background load sets recipe and builds the pages.
			loadRecipeData();
		} else {
			// else, all is ready -> update UI
			updateUI();
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		LOG.d("onTabSelected(): tabId - " + tabId);
		// valueOf throws IllegalArgumentException for a tag that is not a TabId name. Only the
		// tags added in initUI reach this point.
		TabId tab = TabId.valueOf(tabId);
		tabsPager.setCurrentItem(tab.ordinal());
		
		// tabId is an enum name such as "INGREDIENTS". It is matched case-insensitively, giving
		// "Ingredients".
		String details = getFlurryDetailsFromTabId(tabId);
		FlurryHelper.RecipesEventTracker.trackRecipeDetailsEvent(details, UserManager.isSubscribed());
	}
	
	/**
	 * Initialize UI views
	 * @param view root View.
	 */
	private void initUI(View view) {
		
		// loading progress
		progress = view.findViewById(R.id.progress_bar);
		
		// tabs pager, looked up first because selecting a tab below moves it
		tabsPager = (ViewPager)view.findViewById(R.id.tabs_view_pager);
		
		// initialize tabs
		tabs = (TabHost) view.findViewById(android.R.id.tabhost);
		// Required before addTab when the TabHost is looked up by id.
		tabs.setup();
		
		TabHost.TabSpec spec;
		
		// add 'Overview' tab
		spec = tabs.newTabSpec(TabId.OVERVIEW.name());
		spec.setContent(R.id.tab1);
		spec.setIndicator(createTabIndicator(getString(R.string.recipe_details_tab_overview)));
		tabs.addTab(spec);
		
		// add 'Ingredients' tab
		spec = tabs.newTabSpec(TabId.INGREDIENTS.name());
		spec.setContent(R.id.tab2);
		spec.setIndicator(createTabIndicator(getString(R.string.recipe_details_tab_ingredients)));
		tabs.addTab(spec);
		
		// add 'Directions' tab		
		spec = tabs.newTabSpec(TabId.DIRECTIONS.name());
		spec.setContent(R.id.tab3);		
		spec.setIndicator(createTabIndicator(getString(R.string.recipe_details_tab_directions)));
		tabs.addTab(spec);

		tabs.setOnTabChangedListener(this);
		tabs.setCurrentTabByTag(TabId.OVERVIEW.name());
		
		// Selecting the tab here calls onTabChanged, so swipes are tracked the same way as tab
		// taps.
		tabsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				LOG.d("onPageSelected(): position - " + position);
				tabs.setCurrentTab(position);
			}
			
			@Override
			public void onPageScrolled(int position, float posOffset, int posOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Set the tabs pager adapter for the current recipe
	 */
	private void updateUI() {
		// Child fragment manager, so the page fragments belong to this fragment. The adapter is
		// only created once recipe is known.
		tabsPager.setAdapter(new RecipeDetailsAdapter(getChildFragmentManager(), recipe));
	}

	/**
	 * Read recipe data from database
	 */
	private void loadRecipeData() {
		// doInBackground runs off the UI thread. onPreExecute and onPostExecute run on it and
		// touch the views.
		final Context appContext = getActivity().getApplicationContext();
		new DatabaseAsyncTask<Void, Void, Recipe>() {

			/* (non-Javadoc)
			 * @see com.eh.android.utils.database.DatabaseAsyncTask#onPreExecute()
			 */
			@Override
			protected void onPreExecute() {
				progress.setVisibility(View.VISIBLE);
			}
			
			/* (non-Javadoc)
			 * @see com.eh.android.utils.database.DatabaseAsyncTask#doInBackground(Params[])
			 */
			@Override
			protected Recipe doInBackground(Void... params) {
				DBAdapter adapter = DBAdapter.getDBAdapter(appContext);
				
				// make sure that user is available
				if (UserManager.user == null) {
					UserManager.initWithDatabaseAdapter(adapter);
				}
				
				RecipesFacade recipesFacade = new RecipesFacade(adapter);
				return recipesFacade.getFullRecipeDetails(simpleRecipe);
			}
			
			/* (non-Javadoc)
			 * @see com.eh.android.utils.database.DatabaseAsyncTask#onPostExecute(java.lang.Object)
			 */
			@Override
			protected void onPostExecute(Recipe result) {
				progress.setVisibility(View.GONE);
				
				// Stored so later actions, such as addToJournal, use the loaded recipe.
				RecipeDetailsFragment.this.recipe = result;
				
				updateUI();
			}
		}.executeTask();
	}

	/**
	 * Parse arguments
	 * 
	 * @param args fragment arguments
	 */
	private void parseArgs(Bundle args) {
		if (args == null) {
			LOG.w("parseArgs(): args is NULL");
		} else {
			// Only one of these keys is normally present, so the other field is left null.
			simpleRecipe = args.getParcelable(SIMPLE_RECIPE_KEY);
			recipe = args.getParcelable(RECIPE_KEY);
		}
	}

	/**
	 * Add this recipe to user's journal
	 */
	private void addToJournal() {
		LOG.d("addToJournal()");
		
		if (recipe == null) {
			LOG.w("addToJournal(): recipe is not loaded yet");
			return;
		}
		Journal journal = getTodayJournal();
		// Requires recipe to be set. Before the background load finishes it is still null.
		FoodHistory food = recipe.getRecipeFoodHistory();
		FoodDetailsFragment fragment = FoodDetailsFragment.getAddInstance(journal, null, food);
		
		JMActivity activity = (JMActivity) getActivity();
		if (activity != null) {
			activity.showFragment(fragment, R.id.top_fargments_container);
		} else {
			LOG.e("addToJournal(): getActivity() returns NULL!!!");
		}
	}

	/**
	 * Returns a journal object that relates to today
	 * 
	 * @return a journal object that relates to today
	 */
	private Journal getTodayJournal() {
		LOG.d("getTodayJournal(): start");
		JournalFacade journalFacade = new JournalFacade(DBAdapter.getDBAdapter(getActivity().getApplicationContext()));
		// Takes the first journal returned for today. An empty list makes get(0) throw
		// IndexOutOfBoundsException.
		List<Journal> journals = journalFacade.getJournalForDate(DateUtil.getToday().getTime(), false);
		LOG.d("getTodayJournal(): end");
		return journals.get(0);
	}
	
	/**
	 * Placeholder for sharing this recipe to Facebook; only logs the call.
	 */
	private void shareToFacebook() {
		LOG.d("shareToFacebook()");
		
		//TODO: implement this method
	}
	
	/**
	 * Placeholder for sharing this recipe to Google+; only logs the call.
	 */
	private void shareToGooglePlus() {
		LOG.d("shareToGooglePlus()");
		
		//TODO: implement this method
	}
	
	/**
	 * Placeholder for sending this recipe via email; only logs the call.
	 */
	private void sendViaEmail() {
		LOG.d("sendViaEmail()");
		
		//TODO: implement this method
	}

	private View createTabIndicator(String text) {
		// With a null parent, the layout_ attributes on the root of tabs_bg are not applied.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
	
	/**
	 * Map a tab ID to the page value used for Flurry tracking
	 * @param tabId - ID of the tab
	 * @return pageValue - page value matching the tab ID, "Overview" by default
	 */
	private static String getFlurryDetailsFromTabId(String tabId) {
		// Example: "DIRECTIONS" becomes "directions", which matches "Directions". An empty or
		// unknown id falls back to "Overview".
		String details = null;
		if (TextUtils.isEmpty(tabId)) {
			details = "Overview";
		} else {
			tabId = tabId.toLowerCase();
			if (TextUtils.equals(tabId, "Overview".toLowerCase())) {
				details = "Overview";
			} else if (TextUtils.equals(tabId, "Ingredients".toLowerCase())) {
				details = "Ingredients";
			} else if (TextUtils.equals(tabId, "Directions".toLowerCase())) {
				details = "Directions";
			} else {
				LOG.w("Tab ID %s does not match any of the Flurry keys, return default param %s", tabId, "Overview");
				details = "Overview";
			}
		}
		
		return details;
	}
}

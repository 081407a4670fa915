/*
 * Base for the exercise tab lists: it links the action-bar search to a database search, groups the
 * matching rows into named sections, and sends list taps either to an exercise detail screen or
 * back to the subclass. A typed or submitted non-blank query calls updateSearchResults. A blank
 * query, or one made with no attached activity, calls loadDefaultView. isDefaultView and the
 * parent's search-active flag together decide which branch pushItemAtIndex takes. Subclasses
 * supply updateExercises and loadExercisesListFragment, and may override the one-argument
 * updateSearchResults, which does nothing here.
 */
package com.eh.jm.exercises;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.iap.IapFacade;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.exercises.BaseExercise;
import com.eh.shared.appmanager.exercises.ExerciseDBRepository;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class BaseTabFragment extends BaseSearchListFragment {
	
	protected String[] listItems;
	/**
	 * Rebuilt on every search; pushItemAtIndex reads tapped items from it while search results are
	 * shown.
	 */
	protected SeparatedListAdapter separatedListAdapter;
	protected boolean isDefaultView = false;
	/**
	 * These names are both the cursor columns read from search results and the keys of each item
	 * map built by createItem.
	 */
	protected static final String EXERCISE_NAME = "ExerciseName";
	protected static final String THUMBNAIL = "Thumbnail";
	protected static final String IS_FREE = "IsFree";
	protected static final String mEXERCISE_ID = "mExerciseId";
	
	public BaseTabFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment instance is kept across configuration changes, so fields such as
		// separatedListAdapter survive a rotation.
		setRetainInstance(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public TextView.OnEditorActionListener getOnSearchEditorActionListener(
			final MenuItem menuItem,
			final InputMethodManager inputMethodManager, final EditText searchField) {
		
		TextView.OnEditorActionListener ret = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(
					TextView v, int actionId, KeyEvent event) {
				// Collapse the search edit text //
				menuItem.collapseActionView();
				
				// Hide the virtual keyboard //
				inputMethodManager.hideSoftInputFromWindow( 
						searchField.getWindowToken(), 0);
				
				// Returning false leaves the editor action unconsumed after collapsing and hiding
				// the keyboard.
				return false;
			}
		};
		
		return ret;
		
	}
	
	@Override
	public SearchView.OnQueryTextListener getSearchTextChangedListener() {
		return new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String s) {
				// The trimmed text is used only for the blank check; the untrimmed query is what
				// goes on to the search.
				String searchTerm = s.toString().trim();
				
				if (getActivity() != null 
						&& !TextUtils.isEmpty(searchTerm)) {
					
					updateSearchResults(s.toString());
				} else {
					loadDefaultView();
				}
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String s) {
				String searchTerm = s.toString().trim();
				
				if (getActivity() != null 
						&& !TextUtils.isEmpty(searchTerm)) {
					
					updateSearchResults(s.toString());
				} else {
					loadDefaultView();
				}
				return true;
			}
		};
	}
	
	public abstract void updateExercises();
	
	public void loadDefaultView() { isDefaultView = true; }
	
	public void updateSearchResults(String searchTerm) {
		
	}
	
	/**
	 * Searches for at most 500 rows, groups them by the value in column key, and installs one
	 * section per group in sorted name order. A null or empty term, or a failed query, leaves the
	 * map empty, so an adapter with no sections is still set on the list.
	 */
	protected void updateSearchResults(
			String searchTerm, String key, boolean isMuscleGroup) {
		
		isDefaultView = false;
		DBAdapter db = DBAdapter.getDBAdapter(getActivity());
		ExerciseDBRepository repos = new ExerciseDBRepository(db);
		Cursor searchResults = null;
		separatedListAdapter =
				new SeparatedListAdapter(getActivity(), R.layout.list_header);
		
		LinkedHashMap<String, List<Map<String, ?>>> sections =
				new LinkedHashMap<String, List<Map<String, ?>>>();
		
		if (searchTerm != null && !TextUtils.isEmpty(searchTerm)) {
			try {
				searchResults = 
						repos.smartSearchExercisesWithTerm(
								searchTerm, isMuscleGroup, 500);
			} catch (Exception e) {
				// The exception is logged and swallowed, so the method goes on with an empty
				// result.
				Log.e(TAG, "search failed for searchTerm: " + searchTerm, e);
			}
		}
		
		if (searchResults != null) {
			searchResults.moveToFirst();
			while (!searchResults.isAfterLast()) {
				List<Map<String, ?>> section = null;
				String sectionName =
						searchResults.getString(searchResults.getColumnIndex(key));
				
				// A name not yet in the map, or mapped to null, starts a new list; otherwise the
				// row is appended to the existing one. For example, rows keyed B, A, B give
				// section A with one item and section B with two.
				if (!sections.containsKey(sectionName) || 
						(section = sections.get(sectionName)) == null) {
					
					section = new ArrayList<Map<String, ?>>();
				}
				
				section.add(
						createItem(
								searchResults.getString(
										searchResults.getColumnIndex(mEXERCISE_ID)),
								searchResults.getString(
										searchResults.getColumnIndex(EXERCISE_NAME)), 
										searchResults.getString(
												searchResults.getColumnIndex(THUMBNAIL)),
												searchResults.getInt(
														searchResults.getColumnIndex(IS_FREE))));
				
				sections.put(sectionName, section);
				searchResults.moveToNext();
			}
			
			searchResults.close();
		}
		
		// TreeSet orders the names by natural String order, which is case-sensitive, so "Zumba"
		// comes before "abs".
		SortedSet<String> keys = new TreeSet<String>(sections.keySet());
		for (String sectioName : keys) {
			// The section name itself is the lookup key for the purchase check that marks the
			// section as free.
			boolean isFree = IapFacade.getIsIapItemPurchasedByName(
					getActivity(), sectioName);
			
			separatedListAdapter.addSection(sectioName, 
					new SectionedExerciseAdapter(
							getActivity(),
							R.layout.table_row_title_subtitle_thumbnail,
							sections.get(sectioName), isFree));
		}
		
		setListAdapter(separatedListAdapter);
		
	}
	
	public Map<String, ?> createItem(
			String mExerciseId, String title, String thumbnail, int free) {
		
		Map<String, String> item = new HashMap<String, String>();
		item.put(mEXERCISE_ID, mExerciseId);
		item.put(EXERCISE_NAME, title);
		item.put(THUMBNAIL, thumbnail);
		// The int flag is stored as its decimal string, so 1 becomes "1", because the map holds
		// only strings.
		item.put(IS_FREE, String.valueOf(free));
		return item;
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		pushItemAtIndex(position);
	}
	
	protected void pushItemAtIndex(int position) {
		// Only a tap on shown search results takes this branch; a tap on the default list, or with
		// search closed, passes the position to the subclass.
		if (!isDefaultView && getIsSearchActive()) {
			int mExerciseId = 0;
			boolean isFree = false;
			
			// Any item that is not a BaseExercise leaves the id at 0 and isFree false. A
			// non-subscriber is then sent to upsell, and a subscriber gets no navigation.
			if (separatedListAdapter.getItem(position) instanceof BaseExercise) {
				BaseExercise ex = (BaseExercise)
						separatedListAdapter.getItem(position);
				mExerciseId = ex.getId();
				isFree = ex.getIsFree();
			}
			
			if  (!UserManager.isSubscribed() && !isFree) {
				navigationController.onPushAvtivity(new UpsellActivity());
			} else {
				if (mExerciseId > 0) {
					FragmentTransaction trans = getFragmentManager().beginTransaction();
					LocationFrom from = null;
					
					// The origin location is known only when the host is
					// ExerciseTabsFragmentActivity; otherwise null is passed to the detail
					// fragment.
					if (getActivity() instanceof ExerciseTabsFragmentActivity) {
						ExerciseTabsFragmentActivity activity =
								(ExerciseTabsFragmentActivity) getActivity();
						
						from = activity.getActiveLocation();
					}
					
					ExerciseDetailFragment frag = new ExerciseDetailFragment();
					frag.setArguments(
							ExerciseDetailFragment.getArgument(mExerciseId, from));
					
					trans.replace(
							R.id.realtabcontent, 
							frag, 
							ExerciseDetailFragment.TAG);
					// Adding the transaction to the back stack lets Back return from the detail
					// fragment to the search results.
					trans.addToBackStack(null);
					trans.commit();
				}
			}
		} else {
			loadExercisesListFragment(position);
		}
	}
	
	public abstract void loadExercisesListFragment(int position);
	
}

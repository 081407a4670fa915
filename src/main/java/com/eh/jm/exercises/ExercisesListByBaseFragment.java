/*
 * Shared logic for exercise lists that are filtered by one category, where the category may be
 * locked behind a one-off purchase or a subscription. Subclasses describe the category through the
 * abstract hooks and fill exercises and mAdapter. This class then decides on each row click
 * whether to open the detail screen or the subscription upsell. It also shows, hides and fills the
 * billing banner in onStart and updateExercises. Purchase state is fetched from IapFacade on every
 * isPurchased call and subscription state from UserManager, so neither is cached here.
 * onViewCreated must bind the banner views before onStart refreshes them.
 */
package com.eh.jm.exercises;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.eh.jm.R;
import com.eh.jm.iap.IapFacade;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.exercises.BaseExercise;
import com.eh.shared.appmanager.inapppurchases.IapItemInfo;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.promotions.model.BillingType;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

import java.util.ArrayList;

/**
 * Base Fragment for exercises fragments. 
 * Responsible to show the views for upsell and upselction to Subscriptions
 * 
 *
 */
public abstract class ExercisesListByBaseFragment extends BaseSearchListFragment {

	/**
	 * Filled by subclasses and indexed directly by the clicked list position, so its order must
	 * match the adapter's rows.
	 */
	protected ArrayList<BaseExercise> exercises;
	/**
	 * Subclasses may replace this on each search; updateExercises only refreshes it when it is
	 * non-null.
	 */
	protected ExerciseSearchAdapter mAdapter;
	
	public static final String TAG = ExercisesListByBaseFragment.class
			.getName();

	protected View exercisesInAppBillingViewsContainer;
	protected View buyExercisesBtn;
	protected View buySubscriptionBtn;
	protected TextView exerciseGetAllExercisesTitleView;
	protected TextView exerciseGetAllExercisesTextView;
	protected TextView exerciseBestDealTextView;
	
	/**
	 * Called with the current text on every query change and on submit; implementations rebuild
	 * both exercises and mAdapter.
	 */
	abstract protected void updateSearchResults(String searchTerm);
	abstract protected LocationFrom getLocationFrom();
	abstract protected String getExerciseName();	
	abstract protected boolean isFreeVideos();
	/**
	 * Used as the IapFacade lookup key for the SKU to buy, for the purchased check and for the
	 * banner's count and price.
	 */
	abstract protected String getExerciseKey();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		clearSearchField();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.exercise_list, container, false);
		return view;
	}
	
	/**
	 * Binds the in-app billing views and sets their click listeners.
	 * 
	 * @see BaseSearchListFragment#onViewCreated(View, Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		//
		// Initialize view references
		//
		exercisesInAppBillingViewsContainer = view.findViewById(R.id.ExercisesInAppBillingViewsContainer);
		buyExercisesBtn = view.findViewById(R.id.BuyExercisesBtn);
		buySubscriptionBtn = view.findViewById(R.id.BuySubscriptionBtn);
		exerciseGetAllExercisesTitleView = (TextView)view.findViewById(R.id.ExerciseGetAllExercisesTitleView);
		exerciseGetAllExercisesTextView = (TextView)view.findViewById(R.id.ExerciseGetAllExercisesTextView);
		exerciseBestDealTextView = (TextView)view.findViewById(R.id.ExerciseBestDealTextView);
		
		//
		// Set Listeners
		//
		buySubscriptionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trackFlurryEventToInterstitial();
				UpsellActivity.startWithSubscriptionUpsell(getActivity(), getLocationFrom());
			}	
		});
		
		
		buyExercisesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Resolves the category's SKU and the tracking event to report on success, then
				// hands both to the host activity. The host must be an
				// ExerciseTabsFragmentActivity or the cast throws ClassCastException; the event is
				// null for locations other than FLEVEL and MUSCLE.
				String exerKey = getExerciseKey();
				IapItemInfo iapItemInfo = IapFacade.getItemInfo(getActivity(), exerKey);
				FlurryHelper.FlurryEventInfo flurryEventInfo = trackFlurryEventIAPButtonClickAndGetSuccessEvent();
				ExerciseTabsFragmentActivity exerciseTabsFragmentActivity = ((ExerciseTabsFragmentActivity) getActivity());
				exerciseTabsFragmentActivity.purchaseItem(iapItemInfo.getSku(),flurryEventInfo);
			}
		});
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// The position indexes exercises directly; a null entry only logs.
		BaseExercise ex = exercises.get(position);

		if (ex != null) {
			// A row is locked only when all three hold: the user is not subscribed, the exercise
			// is not free, and the category is not purchased. Example: an unsubscribed user taps a
			// paid exercise in an unbought category and gets the upsell; once the category is
			// bought, the same tap opens the detail screen.
			if ( !UserManager.isSubscribed() && !ex.getIsFree() && !isPurchased()) {
				
				// upsell to Subscription
				trackFlurryEventToInterstitial();
				UpsellActivity.startWithSubscriptionUpsell(getActivity(), getLocationFrom());
				
			}else{
				
				FlurryHelper.trackClickFreeUnlockedExercises(ex.getName());

				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				ExerciseDetailFragment exerciseDetailFragment = new ExerciseDetailFragment();
				// The detail screen replaces the tab content and is added to the back stack, so
				// Back returns to this list.
				exerciseDetailFragment.setArguments(ExerciseDetailFragment.getArgument(
						ex.getId(), getLocationFrom()));
				ft.replace(R.id.realtabcontent, exerciseDetailFragment,
						ExerciseDetailFragment.TAG);
				ft.addToBackStack(null);
				ft.commit();
			}

		} else {
			Log.i(TAG, "cursor is null :(");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Rebinds the banner each time the fragment starts, since subscription or purchase state
		// may have changed while it was hidden.
		updateInAppBillingRelatedViews();
	}
	
	/**
	 * updates adapter items
	 */
	public void updateExercises() {
		
		if (mAdapter != null) {
			// When the category is purchased (or free), the adapter is told to treat every row as
			// unlocked.
			mAdapter.setFree(isPurchased());
			mAdapter.notifyDataSetChanged();
		}
		updateInAppBillingRelatedViews();
	}
	
	@Override
	public SearchView.OnQueryTextListener getSearchTextChangedListener() {
		return new SearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextChange(String newText) {
				// Both change and submit rerun the search with the full text; returning false
				// leaves the SearchView's own handling in place.
				updateSearchResults(newText.toString());
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				updateSearchResults(query.toString());
				return false;
			}};
		}
	
	

	/**
	 * updates in-app billing views by hiding/showing, update text 
	 */
	private void updateInAppBillingRelatedViews(){
		
		// Subscribers see no billing views at all. Everyone else sees the monthly best-deal text,
		// plus the buy-category offer when the category is neither free nor purchased.
		boolean isSubscribed = UserManager.isSubscribed();

		if (isSubscribed) {
			
			/*
			 * User is Subscribed -> hide all IAB views
			 */
			exercisesInAppBillingViewsContainer.setVisibility(View.GONE);

		} else {
			
			/*
			 * User is NOT Subscribed
			 */
			
			// Show the container of the in app billing (IAB) views
			exercisesInAppBillingViewsContainer.setVisibility(View.VISIBLE);
	
			// Bind text on each view
			
				final String formattedPrice = PromotionCodeFacade.getActiveBillingProduct(
						getActivity(), BillingType.MONTHLY).getPrice();

				// The active monthly product's formatted price is inserted into the best-deal
				// string; this runs for every unsubscribed user, even when the category is owned.
				final String buySubscriptionText = getString(R.string.ExerciseBestDealText, formattedPrice);
				exerciseBestDealTextView.setText(buySubscriptionText);
			
			if (isFreeVideos() || isPurchased()){
				buyExercisesBtn.setVisibility(View.GONE);	
			} else {
				bindGetAllExercisesView();
			}
		}		
	}
	
	/**
	 * Free categories always count as purchased without any lookup; otherwise the answer comes
	 * from a fresh IapFacade item lookup.
	 */
	protected boolean isPurchased(){
		boolean isPurchased;
		
		if(isFreeVideos()){
			isPurchased = true;
		} else {
			String key = getExerciseKey();
			IapItemInfo iapItemInfo = IapFacade.getItemInfo(getActivity(),key);
			isPurchased = iapItemInfo.isPurchased();
		}		
		
		return isPurchased;
	}

	/**
	 * Fills the buy-category banner from the item info. The title is built from the exercise count
	 * and the category name, e.g. 40 and "Beginner"; the text is built from the item's price
	 * string.
	 */
	private void bindGetAllExercisesView(){
		
		String key = getExerciseKey();
		IapItemInfo iapItemInfo = IapFacade.getItemInfo(getActivity(), key);
		
		String exName = getExerciseName();
		int exercisesNumber = iapItemInfo.getExercisesNumber();
		String srtPrice = iapItemInfo.getPrice(); 		
		
		String title = getString(R.string.ExerciseGetAllExercisesTitle, exercisesNumber, exName);
		String text = getString(R.string.ExerciseGetAllExercisesText, srtPrice); 
		
		exerciseGetAllExercisesTitleView.setText(title);
		exerciseGetAllExercisesTextView.setText(text);	
		
	}
	

	/**
	 * Logs the buy-click event for the category's location and returns the matching success event.
	 * For any other location nothing is logged and null is returned.
	 */
	private FlurryHelper.FlurryEventInfo trackFlurryEventIAPButtonClickAndGetSuccessEvent(){		
		
		LocationFrom locationFrom = 
				getLocationFrom();
		String exerName = getExerciseName(); 
		FlurryHelper.FlurryEventInfo success = null;
		
		switch (locationFrom) {
		case FLEVEL:
			FlurryHelper.ExercisesEventTracker.trackIAPFitnessLevelClickEvent(exerName);
			success = FlurryHelper.ExercisesEventTracker
					.getIAPFitnessLevelSuccessEventInfo(exerName);
			break;
			
		case MUSCLE:
			FlurryHelper.ExercisesEventTracker.trackIAPMuscleGroupClickEvent(exerName);
			success = FlurryHelper.ExercisesEventTracker
					.getIAPMuscleGroupSuccessEventInfo(exerName);		
			break;
			
		default:
			break;
		}
		
		return success;
	}
	
	/**
	 * Free categories are never tracked here; other categories log the click under FLEVEL or
	 * MUSCLE, and any other location logs nothing.
	 */
	private void trackFlurryEventToInterstitial(){
		
		if (isFreeVideos())
			return;
		
		LocationFrom locationFrom = 					
				getLocationFrom();
		String exerciseName = getExerciseName();
		
		switch (locationFrom) {
		case FLEVEL:
			FlurryHelper.ExercisesEventTracker.trackClickFromFitnessToInterstitial(exerciseName);
			break;
			
		case MUSCLE:
			FlurryHelper.ExercisesEventTracker.trackClickFromMuscleToInterstitial(exerciseName);
			break;
		default:
			break;
		}
	}
}

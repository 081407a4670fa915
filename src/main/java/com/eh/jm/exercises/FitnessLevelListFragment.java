/*
 * Shows the list of fitness levels, read from a string-array resource, under a header that starts
 * the monthly subscription flow. The adapter is built in loadDefaultView during onCreateView and
 * dropped in onDetach. onStart refreshes the adapter and shows the header only to unsubscribed
 * users. loadExercisesListFragment opens a level's exercise list, turning the 0-based row position
 * into the 1-based level that ExercisesListByFitnessLevelFragment expects.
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

import com.eh.jm.R;
import com.eh.jm.subscription.SubscriptionSelectedListener;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.promotions.model.BillingType;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;
import com.prilaria.android.billing.BillingProduct;

/**
 * Fragment for showing a list of fitness levels.
 * 
 *
 */
public class FitnessLevelListFragment extends BaseTabFragment {
	
	public static final String TAG = FitnessLevelListFragment.class.getSimpleName();
	
	// key string used for search management
	public final static String MUSCLE_INDEX_KEY = "Level";

	private ExerciseFitnessLevelAdapter arrayAdapter;
	private View subscriptionBtn;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Retaining the instance keeps the fragment; arrayAdapter is rebuilt by loadDefaultView after a detach.
		setRetainInstance(true);
		final View v = inflater.inflate(R.layout.exercises_by_fitness_level, container, false);
		subscriptionBtn = v.findViewById(R.id.ExecrisesHeaderView);
		subscriptionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "ExerciseBestValueSubscribeButton.onClick(): launch subscribtion flow");
				FlurryHelper.ExercisesEventTracker.trackSubsFitnessLevelClickEvent();
				// The success event is prepared before the purchase so it can travel with the
				// product.
				FlurryHelper.FlurryEventInfo fEventInfo = FlurryHelper.ExercisesEventTracker.getSubsFitnessLevelSuccessEventInfo();
				BillingProduct product = PromotionCodeFacade.getActiveBillingProduct(
						getActivity(), BillingType.MONTHLY);		
				// Stores the encoded success event on the active monthly product as its developer
				// payload.
				product.setDeveloperPayload(fEventInfo.asEncodedString());
				// If the host activity is not a SubscriptionSelectedListener, the click only logs
				// and tracks.
				if (getActivity() instanceof SubscriptionSelectedListener) {
					((SubscriptionSelectedListener) getActivity()).onSubscriptionSelected(product);
				}
			}
		});
		loadDefaultView();
		return v;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		final Object tag = v.getTag();
		
		if (tag instanceof ExercisesAdapterHolder) {
			final ExercisesAdapterHolder holder = (ExercisesAdapterHolder) tag;	
			// Passes the holder's item-type ordinal in place of the row index, so the level opened
			// follows the row's type rather than where the row sits.
			super.onListItemClick(l, v, holder.fitnessLevelViewItemType.ordinal(), id);
			
		} else {
			super.onListItemClick(l, v, position, id); 
		}
	}
	
	@Override
	public void loadDefaultView() {
		super.loadDefaultView();
		// When the activity or its resources are missing, only an error is logged and the list
		// adapter is left as it was.
		if (getActivity() == null) {
			Log.e(TAG, "loadDefaultView(): getActivity() is null");
		}
		else if (getActivity().getResources() == null) {
			Log.e(TAG, "loadDefaultView(): getActivity().getResources() is null");
		}
		else {
			listItems = getActivity().getResources().getStringArray(R.array.ExerciseFitnessLevels);
			// An existing adapter is reused and is not rebuilt from the newly read array.
			if (arrayAdapter == null) {
				arrayAdapter = new ExerciseFitnessLevelAdapter(getActivity(), listItems);
			}
			setListAdapter(arrayAdapter);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The adapter holds the activity as its context, so drop it with the activity.
		arrayAdapter = null;
		setListAdapter(null);
	}
	
	@Override
	public void onStart() {
		super.onStart();	
		updateIABViews();
	}
	
	private void updateIABViews(){	
		// The adapter is null after onDetach, so the refresh is skipped then.
		if (arrayAdapter != null)
			arrayAdapter.notifyDataSetChanged();
		
		final boolean isSubscribed = UserManager.isSubscribed();

		if (isSubscribed) {
			
			/*
			 * User is Subscribed -> hide all IAB views
			 */
			subscriptionBtn.setVisibility(View.GONE);

		} else {
			subscriptionBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void updateSearchResults(String searchTerm) {
		// Delegates to the base search with the "Level" key.
		updateSearchResults(searchTerm, MUSCLE_INDEX_KEY, false);		
	}
	
	@Override
	public void loadExercisesListFragment(final int position) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ExercisesListByFitnessLevelFragment exercisesListFragment = new ExercisesListByFitnessLevelFragment();
		// Row 0 opens level 1, row 1 opens level 2, and so on.
		exercisesListFragment.setArgumentFitnessLevel(position + 1);
		ft.replace(R.id.realtabcontent, exercisesListFragment, ExercisesListByFitnessLevelFragment.TAG);	
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * updates adapter items
	 */
	@Override
	public void updateExercises() {	
		// Relies on the adapter built by loadDefaultView; after onDetach it is null.
		arrayAdapter.updateContent();
	}
}

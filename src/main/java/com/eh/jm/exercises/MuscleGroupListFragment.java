/*
 * Shows the muscle groups in a tab, with a subscribe header that is hidden for subscribers.
 * onCreateView inflates the layout, wires the header to the monthly subscription flow through the
 * host activity, and loads the list. onStart then refreshes the rows and the header. A row click
 * is passed on with the row's muscle group type ordinal, and loadExercisesListFragment turns that
 * index into an argument for the per-group exercise list it swaps in.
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
import com.eh.shared.appmanager.inapppurchases.MuscleGroupItemType;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.promotions.model.BillingType;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;
import com.prilaria.android.billing.BillingProduct;

public class MuscleGroupListFragment extends BaseTabFragment {
	public static final String TAG = MuscleGroupListFragment.class.getName();
	public static final String MUSCLE_INDEX_KEY = "Muscle";
	private ExerciseMuscleAdapter arrayAdapter;
	private View subscriptionBtn;
	private int currentPosition = -1;
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putInt( "currentPosition", currentPosition );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

	@Override
	public void onDetach() {
		super.onDetach();
		arrayAdapter = null;
		setListAdapter(null);
	}

	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );
		// arrayAdapter holds the activity, so it is dropped in onDetach and loadDefaultView
		// creates it again when it is null.
		setRetainInstance( true );
		View v = inflater.inflate( R.layout.exercises_by_muscle, container, false );

		// Kept in a field so updateIABViews can show or hide it on each start.
		subscriptionBtn = v.findViewById( R.id.ExecrisesHeaderView );
		subscriptionBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Log.d( TAG, "ExerciseBestValueSubscribeButton.onClick(): launch subscribtion flow" );
                FlurryHelper.ExercisesEventTracker.trackSubsMuscleGroupClickEvent();
                FlurryHelper.FlurryEventInfo fei = FlurryHelper.ExercisesEventTracker.getSubsMuscleGroupSuccessEventInfo();
                
                // The encoded success event info becomes the product's developer payload, so it
                // goes with the purchase; if the activity is not a SubscriptionSelectedListener,
                // the click only records the tracking event.
                BillingProduct product = PromotionCodeFacade.getActiveBillingProduct(getActivity(), BillingType.MONTHLY);
                product.setDeveloperPayload( fei.asEncodedString() );
                
        		if( getActivity() instanceof SubscriptionSelectedListener ) {
        			( (SubscriptionSelectedListener) getActivity() ).onSubscriptionSelected( product );
        		}
            }
        } );

		loadDefaultView();
		return v;
	}

	@Override
    public void onStart() {
		super.onStart();
		// Runs after onCreateView, so subscriptionBtn is already set; refreshing here picks up a
		// subscription bought while this fragment was stopped.
		updateIABViews();
    }
	
	/**
	 * Redraws any list rows, then shows the subscribe header only to users who are not subscribed.
	 */
	private void updateIABViews() {
		if( arrayAdapter != null ) { arrayAdapter.notifyDataSetChanged(); }
		if( UserManager.isSubscribed() ) {
			subscriptionBtn.setVisibility( View.GONE );
		}
		else {
			subscriptionBtn.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public void loadDefaultView() {
		super.loadDefaultView();
		
		// Reloads the muscle group names on each call; loadExercisesListFragment indexes this same
		// array by position.
		listItems = getActivity().getResources().getStringArray( R.array.ExerciseMuscleGroups );
			if( arrayAdapter == null ) {
				arrayAdapter = new ExerciseMuscleAdapter( getActivity(), listItems );
			}
			this.setListAdapter( arrayAdapter );
	}
	
	@Override
	public void updateSearchResults( String query ) {
		updateSearchResults( query, MUSCLE_INDEX_KEY, true );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
	}

	@Override
	public void onListItemClick( ListView l, View view, int position, long id ) {
		// A row tagged with an ExercisesAdapterHolder is reported by its muscle group type's
		// ordinal instead of its list position; other rows keep their position.
		Object tag = view.getTag();
		if( tag instanceof ExercisesAdapterHolder ) {
			ExercisesAdapterHolder holder = (ExercisesAdapterHolder) tag;
			super.onListItemClick( l, view, holder.muscleGroupViewType.ordinal(), id );
		}
		else {
			super.onListItemClick( l, view, position, id );
		}
	}
	
	@Override
	public void loadExercisesListFragment( int position ) {
		String fragmentData;
		// Position indexes both MuscleGroupItemType.values() and listItems, so the two must line
		// up. FREE_VIDEOS sends the enum's text instead of a name from the array, and a position
		// beyond either array throws ArrayIndexOutOfBoundsException.
		if( MuscleGroupItemType.values()[position] == MuscleGroupItemType.FREE_VIDEOS ) {
			fragmentData = MuscleGroupItemType.FREE_VIDEOS.toString();
		}
		else {
			fragmentData = listItems[position];
		}
		ExercisesListByMuscleGroupFragment frag = new ExercisesListByMuscleGroupFragment();
		frag.setArgumentMuscleGroup( fragmentData );
		
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace( R.id.realtabcontent, frag, ExercisesListByMuscleGroupFragment.TAG );
        // Because the transaction is on the back stack, Back pops the exercise list and shows this
        // muscle group list again.
        fragmentTransaction.addToBackStack( null );
        fragmentTransaction.commit();
	}

	public void updateExercises() {
		// Needs arrayAdapter, which is set only between loadDefaultView and onDetach; a call
		// outside that span throws NullPointerException.
		arrayAdapter.updateContent();
	}

}

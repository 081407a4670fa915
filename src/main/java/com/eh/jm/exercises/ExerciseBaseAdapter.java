/*
 * Base list adapter for exercise groups that lists purchased items first and locked items after
 * them, with a header title on the first row of each part. Construction reads subscription and
 * purchase state, has the subclass fill both lists, and starts a background count of free
 * exercises. When the count arrives it is stored in a static field and notifyDataSetChanged is
 * called, which refills the lists before redrawing. getView binds each row through subclass hooks,
 * and the buy button starts a purchase through the hosting ExerciseTabsFragmentActivity after an
 * analytics event is logged.
 */
package com.eh.jm.exercises;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.iap.IapFacade;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.exercises.ExerciseDBRepository;
import com.eh.shared.appmanager.inapppurchases.FitnessLevelItemType;
import com.eh.shared.appmanager.inapppurchases.MuscleGroupItemType;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ExerciseBaseAdapter extends BaseAdapter {
	
	/**
	 * fillItems fills these two lists, and their order together defines the list positions.
	 */
	protected final List<Enum<?>> lockedItems = new ArrayList<Enum<?>>();
	protected final List<Enum<?>> purchasedItems = new ArrayList<Enum<?>>();
	
	protected Context mContext = null;
	protected String[] exercisesTitles;
	private LayoutInflater mInflater;
	protected IapFacade iabFacade;
	private String titleWhatIHave;
	private String titleWhatICanGet;
	protected boolean isSubscriptionActivated;
	protected boolean isAllExercisesByMuscleGroupPurchased;
	protected boolean isAllExercisesByFitnessLevelPurchased;
	/**
	 * Static, so every adapter instance shares the count; it holds -1 until the first background
	 * count completes.
	 */
	protected static int freeVideosItemsNum = -1;
	
	public ExerciseBaseAdapter(Context context, String[] titles) {
		mContext = context;
		exercisesTitles = titles;
		
		mInflater = LayoutInflater.from(mContext);
		iabFacade = new IapFacade(mContext.getApplicationContext());
		titleWhatIHave = " ";
		titleWhatICanGet = mContext.getString(R.string.ExerciseFitnessLevelWhatICanGet);
		
		isSubscriptionActivated = UserManager.isSubscribed();
		isAllExercisesByMuscleGroupPurchased =
				IapFacade.isPurchasedAllExercisesByMuscleGroup(mContext);
		isAllExercisesByFitnessLevelPurchased =
				IapFacade.isPurchasedAllExercisesByFitnessLevel(mContext);
		
		// fillItems runs before the count is started, so the first fill sees whatever an earlier
		// count left, or -1.
		fillItems();
		loadNumberOfFreeVideos();
	}
	
	protected abstract MuscleGroupItemType getMuscleGroupItem(int position);
	protected abstract FitnessLevelItemType getFitnessLevelItem(int position);
	protected abstract void fillItems();
	
	@Override
	public void notifyDataSetChanged() {
		// The lists are refilled before notifying so the redraw uses current data; this also runs
		// after each background count.
		fillItems();
		super.notifyDataSetChanged();
	}
	
	@Override
    public int getCount() {
        return purchasedItems.size() + lockedItems.size();
    }
	
	@Override
    public Object getItem(int position) {
        // With 2 purchased and 3 locked items, position 3 returns lockedItems.get(1).
        return position < purchasedItems.size() ?
                purchasedItems.get(position) :
                lockedItems.get(position - purchasedItems.size());
    }
	
	@Override
    public long getItemId(int position) {
        return position;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? getNewView() : convertView;
        // Every view, new or recycled, carries its holder as its tag, set in getNewView.
        ExercisesAdapterHolder viewHolder = (ExercisesAdapterHolder) view.getTag();
        viewHolder.fitnessLevelViewItemType = getFitnessLevelItem(position);
        viewHolder.muscleGroupViewType = getMuscleGroupItem(position);
        bindItem(viewHolder);
        bindIapInfo(viewHolder);
        bindTitle(viewHolder, position);
        return view;
    }
	
	protected abstract void bindItem(ExercisesAdapterHolder holder);
	protected abstract void bindIapInfo(ExercisesAdapterHolder holder);
	
	public void updateContent() {
		isSubscriptionActivated = UserManager.isSubscribed();
		isAllExercisesByMuscleGroupPurchased =
				IapFacade.isPurchasedAllExercisesByMuscleGroup(mContext);
		isAllExercisesByFitnessLevelPurchased =
				IapFacade.isPurchasedAllExercisesByFitnessLevel(mContext);
		loadNumberOfFreeVideos();
	}
	
	private void bindTitle(ExercisesAdapterHolder holder, int position) {
		String title = getTitleForPosition(position);
		if (TextUtils.isEmpty(title)) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			holder.titleView.setText(title);
			holder.titleView.setVisibility(View.VISIBLE);
		}
	}
	
	private String getTitleForPosition(int position) {
		return position == 0 ? titleWhatIHave
				: position - purchasedItems.size() == 0 ? titleWhatICanGet : null;
	}
	
	private void loadNumberOfFreeVideos() {
		
		new AsyncTask<Void, Void, Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params) {
				// The count runs off the main thread; onPostExecute then stores it and refreshes
				// the list on the main thread.
				DBAdapter db = DBAdapter.getDBAdapter(mContext);
				ExerciseDBRepository repos = new ExerciseDBRepository(db);
				return repos.getAllFreeExerciseCount(
						(AppManager) mContext.getApplicationContext());
				
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				freeVideosItemsNum = result;
				notifyDataSetChanged();
				
			}
			
		}.execute();
		
	}
	
	private View getNewView() {
		View view = mInflater.inflate(R.layout.table_row_title_thumbnail, null);
		ExercisesAdapterHolder holder = new ExercisesAdapterHolder(view);
		
		holder.buyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The holder comes from the button's own tag, not the row's. mContext must be an
				// ExerciseTabsFragmentActivity, or the cast throws.
				ExercisesAdapterHolder holder = (ExercisesAdapterHolder) v.getTag();
				ExerciseTabsFragmentActivity activity = 
						(ExerciseTabsFragmentActivity) mContext;
				String exerciseName = (String) holder.exerciseGroupName.getText();
				FlurryHelper.FlurryEventInfo eventInfo;
				// A null muscle-group type marks a fitness-level row. Each branch logs the click
				// now and passes the matching success event on to purchaseItem.
				if (holder.muscleGroupViewType == null) {
					FlurryHelper.ExercisesEventTracker.trackIAPFitnessLevelClickEvent(exerciseName);
					eventInfo = FlurryHelper.ExercisesEventTracker.getIAPFitnessLevelSuccessEventInfo(exerciseName);
				} else {
					FlurryHelper.ExercisesEventTracker.trackIAPMuscleGroupClickEvent(exerciseName);
					eventInfo = FlurryHelper.ExercisesEventTracker.getIAPMuscleGroupSuccessEventInfo(exerciseName);
				}
				
				activity.purchaseItem(
						holder.sku, eventInfo);
			}
		});
		
		view.setTag(holder);
		return view;
	}

}

/*
 * Turns a list of exercise string maps into list rows with a title, a thumbnail and a lock
 * overlay. getView converts each map into a fresh BaseExercise through getItem, then fills the
 * row. It chooses the overlay from the subscription state and the exercise's free flag.
 */
package com.eh.jm.exercises;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eh.android.utils.TextViewUtils;
import com.eh.jm.R;
import com.eh.shared.appmanager.exercises.BaseExercise;
import com.eh.shared.appmanager.user.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionedExerciseAdapter extends BaseAdapter {
	public static final String TAG = ExerciseSearchAdapter.class.getName();
	protected static final String THUMBNAIL = "Thumbnail";
	protected static final String mEXERCISE_ID = "mExerciseId";
	protected static final String EXERCISE_NAME = "ExerciseName";
    protected static final String IS_FREE = "IsFree";

	private List<Map<String, ?>> mExercises;
	private LayoutInflater mInflater;
	private Context mContext = null;
	/**
	 * Fallback free flag, used for every row whose stored IsFree value is not 1.
	 */
	private boolean isFree;

	public SectionedExerciseAdapter(Context context, int listItemResId, List<Map<String, ?>> exerciseList, boolean isFree) {
		mContext = context;
		this.mExercises = exerciseList;
		this.isFree = isFree;
	}

	public int getCount() {
		return mExercises.size();
	}

	public Object getItem(int position) {
		Map<String, ?> exFromList = mExercises.get(position);
		BaseExercise ex = new BaseExercise();
		// Only HashMap rows are read; any other map type yields an empty BaseExercise. The id and
		// the free flag are parsed from text, so a missing or non-numeric value throws
		// NumberFormatException.
		if (exFromList instanceof HashMap) {
			ex.setId(Integer.valueOf((String)exFromList.get(mEXERCISE_ID)));
			ex.setName((String)exFromList.get(EXERCISE_NAME));
			ex.setThumbnail((String)exFromList.get(THUMBNAIL));
			// IsFree "1" marks the row free; "0" falls back to the adapter's isFree.
			if (Integer.valueOf((String)exFromList.get(IS_FREE)) == 1) {
			    ex.setIsFree(true);	
			} else {
				ex.setIsFree(isFree);
			}
			
		}
		return ex;
	}

	public long getItemId(int position) {
		Log.d("ItemId", "itemid");
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		mInflater = LayoutInflater.from(mContext);
		// Recycled rows are reused and a view is inflated only when none is given, so each field
		// below must be set again on every call.
		if (view == null) {
			view = mInflater.inflate(R.layout.exercise_row_title_thumbnail, null);
		}
		BaseExercise ex = (BaseExercise) getItem(position);
		if (ex != null) {
			TextViewUtils.setTextViewIfNotNull(view.findViewById(R.id.ExerciseRowTitleThumbnailTitleView), ex.getName());
			ImageView image = (ImageView) view.findViewById(R.id.ExerciseRowTitleThumbnailThumbnailView);
			Drawable thumb = ExerciseAssetsHelper.getExerciseImage(mContext, ex.getThumbnail(), "ex_thumbnail_" + ex.getId());
			if (thumb != null) {
				image.setImageDrawable(thumb);
			} else {
				image.setImageResource(R.drawable.ic_launcher);
			}
			
			LinearLayout overlayView = (LinearLayout) view.findViewById(R.id.ExerciseRowTitleThumbnailOverlayContainer);
			 // Subscribers see no overlay; free rows hide it but keep its space with INVISIBLE;
			 // locked rows show it.
			 if(UserManager.isSubscribed()) {
				 overlayView.setVisibility(View.GONE);
			 } else if(ex.getIsFree()) {
				 overlayView.setVisibility(View.INVISIBLE);
			 } else {
				 overlayView.setVisibility(View.VISIBLE);
			 }
			
		}
		return view;
	}
		
}

/*
 * Adapter that binds a list of cardio workouts to list rows, one row per workout showing its
 * title. Rows are inflated from the layout resource passed to the constructor.
 */
package com.eh.jm.fitnessPlan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.fitnessplan.CardioWorkout;

import java.util.ArrayList;

public class FitnessPlanCardioDayAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CardioWorkout> mWorkouts;
	/**
	 * Row layout resource; it must contain a RowTitleTitleView text view, which getView fills in.
	 */
	private int mListItemRestId;

	public FitnessPlanCardioDayAdapter(Context pContext,
			ArrayList<CardioWorkout> workouts, int listItemRestId) {
		mContext = pContext;
		mWorkouts = workouts;
		mListItemRestId = listItemRestId;
	}

	public int getCount() {
		return mWorkouts.size();
	}

	public Object getItem(int position) {
		return mWorkouts.get(position);
	}

	/**
	 * The row id is the workout's sort order, not its position in the list.
	 */
	public long getItemId(int position) {
		return mWorkouts.get(position).getSortOrder();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		CardioWorkout workout = mWorkouts.get(position);

		View view = convertView;

		// A recycled convertView is reused as is; a row is inflated only when none is given.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);

			view = inflater.inflate(mListItemRestId, parent, false);
		}

		// Update the child views with the data
		TextView tv = (TextView) view.findViewById(R.id.RowTitleTitleView);
		tv.setText(workout.getTitle());

		return view;
	}
}

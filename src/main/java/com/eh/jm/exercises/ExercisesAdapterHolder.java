/*
 * Caches the views of one exercise-group row, each looked up once by id from the inflated row,
 * together with the row's SKU and item types. The constructor also stores the holder as the buy
 * button's tag, so a click handler given that button can get back to the holder and its data.
 */
package com.eh.jm.exercises;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.inapppurchases.FitnessLevelItemType;
import com.eh.shared.appmanager.inapppurchases.MuscleGroupItemType;

/**
 * Holds the views of an exercise group row.
 */
public class ExercisesAdapterHolder {
	String sku;
	Button buyButton;
	TextView exerciseGroupName;
	TextView exercisesNumber;
	/**
	 * FitnessLevelListFragment.onListItemClick passes this field's ordinal on as the clicked
	 * position, so it must be set on every row whose view carries this holder as its tag.
	 */
	FitnessLevelItemType fitnessLevelViewItemType;
	MuscleGroupItemType muscleGroupViewType;
	ImageView exerciseIcon;
	TextView titleView;

	public ExercisesAdapterHolder(View view) {
		titleView = (TextView) view
				.findViewById(R.id.RowTitleThumbnailThumbnailSectionTitle);
		exerciseIcon = (ImageView) view
				.findViewById(R.id.RowTitleThumbnailThumbnailView);
		exerciseGroupName = (TextView) view
				.findViewById(R.id.RowTitleThumbnailTitleView);
		exercisesNumber = (TextView) view
				.findViewById(R.id.RowTitleThumbnailExercisesNumberView);
		buyButton = (Button) view
				.findViewById(R.id.RowTitleThumbnailExercisesBuyButton);
		// keep a reference to object UI components, for displaying IAP data (price info etc)
		buyButton.setTag(this);
	}
}

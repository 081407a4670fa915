/*
 * Sorts the FitnessLevelItemType values into the base adapter's purchased and locked lists, then
 * binds each row's title, exercise count and buy button. A type counts as open when there is an
 * active subscription, when the all-by-fitness-level purchase is owned, when the type is
 * FREE_VIDEOS, or when its own IAP item is purchased. Price, SKU and counts are read from
 * IapFacade per row. The muscle-group lookup returns null because this adapter holds only fitness
 * levels.
 */
package com.eh.jm.exercises;

import android.content.Context;
import android.view.View;

import com.eh.jm.R;
import com.eh.jm.iap.IapFacade;
import com.eh.shared.appmanager.inapppurchases.FitnessLevelItemType;
import com.eh.shared.appmanager.inapppurchases.IapItemInfo;
import com.eh.shared.appmanager.inapppurchases.MuscleGroupItemType;

/**
 * The fitness level groups (Beginner, Advanced, Hardcore, Free Videos), the ones the user can open
 * first, then the locked ones with their buy buttons.
 */
public class ExerciseFitnessLevelAdapter extends ExerciseBaseAdapter {

	public ExerciseFitnessLevelAdapter(Context context, String[] titles) {
		super(context, titles);
	}

	/**
	 * Runs from the base constructor, so it uses base fields only.
	 */
	@Override
	protected void fillItems() {
		// Clearing first lets the lists be refilled without duplicate entries.
		purchasedItems.clear();
		lockedItems.clear();
		// Follows the enum order, and each type lands in exactly one of the two lists.
		for (FitnessLevelItemType type : FitnessLevelItemType.values()) {
			if (isSubscriptionActivated || isAllExercisesByFitnessLevelPurchased
					|| type == FitnessLevelItemType.FREE_VIDEOS
					|| IapFacade.getItemInfo(mContext, type.getIapKey()).isPurchased()) {
				purchasedItems.add(type);
			} else {
				lockedItems.add(type);
			}
		}
	}

	@Override
	protected MuscleGroupItemType getMuscleGroupItem(int position) {
		return null;
	}

	@Override
	protected FitnessLevelItemType getFitnessLevelItem(int position) {
		return (FitnessLevelItemType) getItem(position);
	}

	@Override
	protected void bindItem(ExercisesAdapterHolder holder) {
		FitnessLevelItemType type = holder.fitnessLevelViewItemType;
		// Titles are indexed by ordinal, so the array needs one entry per constant, in enum order.
		holder.exerciseGroupName.setText(exercisesTitles[type.ordinal()]);
		// FREE_VIDEOS takes its count from the base field, and every other type from its IAP info.
		// A negative count, e.g. -1, leaves the text empty.
		int number = type == FitnessLevelItemType.FREE_VIDEOS ? freeVideosItemsNum
				: IapFacade.getItemInfo(mContext, type.getIapKey()).getExercisesNumber();
		holder.exercisesNumber.setText(number < 0 ? "" : mContext.getString(R.string.ExerciseNumberOfExercises, number));
		holder.exerciseIcon.setImageResource(R.drawable.nav_exercises);
	}

	@Override
	protected void bindIapInfo(ExercisesAdapterHolder holder) {
		FitnessLevelItemType type = holder.fitnessLevelViewItemType;
		if (type == FitnessLevelItemType.FREE_VIDEOS) {
			// A null SKU leaves the free row with nothing to buy.
			holder.sku = null;
			holder.buyButton.setVisibility(View.GONE);
			return;
		}
		IapItemInfo itemInfo = IapFacade.getItemInfo(mContext, type.getIapKey());
		holder.sku = itemInfo.getSku();
		holder.buyButton.setText(itemInfo.getPrice());
		// The price is always set, but the button shows only for types in the locked list.
		holder.buyButton.setVisibility(lockedItems.contains(type) ? View.VISIBLE : View.GONE);
	}
}

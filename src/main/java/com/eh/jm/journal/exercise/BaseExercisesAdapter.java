package com.eh.jm.journal.exercise;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the exercise lists of the add exercise screen: holds the exercises shown, subclasses build
 * the rows. A row's calories are those burned in one hour at the user's current weight.
 */
public abstract class BaseExercisesAdapter extends BaseAdapter {

	private static final int CALORIES_DURATION_MINUTES = 60;

	protected LayoutInflater inflater;
	private final List<Exercise> exercises = new ArrayList<Exercise>();

	public BaseExercisesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setExercises(List<Exercise> exercises) {
		this.exercises.clear();
		if (exercises != null) {
			this.exercises.addAll(exercises);
		}
		notifyDataSetChanged();
	}

	public void clearDisplayedExercises() {
		exercises.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return exercises.size();
	}

	@Override
	public Exercise getItem(int position) {
		return exercises.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected int calculateCalories(float mets) {
		return UserManager.calculateExerciseCalories(CALORIES_DURATION_MINUTES, mets);
	}
}

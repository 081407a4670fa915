/*
 * Builds the view of one exercise from the database. It reads the exercise id from the arguments,
 * loads the exercise and its steps through ExerciseDBRepository, and fills the name, description,
 * image and one inflated row per step. Images come from ExerciseAssetsHelper, and their views are
 * removed when none is found. getArgument builds the bundle that onCreateView reads back, and the
 * video button passes the exercise's external id on to ExerciseVideoActivity.
 */
package com.eh.jm.exercises;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.base.JMFragment;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.exercises.BaseExercise;
import com.eh.shared.appmanager.exercises.BaseExerciseStep;
import com.eh.shared.appmanager.exercises.ExerciseDBRepository;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;

/**
 * Detail of one exercise: its name, image, description and numbered steps, with a button that
 * plays the exercise video. Opened from the exercise lists, the fitness plan and the widget.
 */
public class ExerciseDetailFragment extends JMFragment {

	/**
	 * ExerciseDetailActivity uses this fully qualified class name as the fragment's transaction
	 * tag.
	 */
	public static final String TAG = ExerciseDetailFragment.class.getName();

	/**
	 * Kept in a field because the video button's listener reads it after onCreateView has
	 * returned.
	 */
	private BaseExercise exercise;

	/**
	 * @param from where the detail was opened from; may be null
	 */
	public static Bundle getArgument(int mExerciseId, LocationFrom from) {
		Bundle args = new Bundle();
		args.putInt(ExerciseBundleKeys.KEY_M_EXERCISE_ID, mExerciseId);
		// Always written alongside the id; this fragment never reads it back.
		args.putInt(ExerciseBundleKeys.KEY_MCONTENT_TYPE, ExerciseBundleKeys.EXERCISE_MCONTENT_TYPE);
		if (from != null) {
			// Stored by enum constant name; when from is null the key is left out.
			args.putString(ExerciseBundleKeys.KEY_LOCATION_FROM, from.name());
		}
		return args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.exercise_detail, container, false);

		// Gives 0 when there are no arguments; getInt also gives 0 when the key is absent.
		int mExerciseId = getArguments() == null ? 0 : getArguments().getInt(ExerciseBundleKeys.KEY_M_EXERCISE_ID);
		ExerciseDBRepository repos = new ExerciseDBRepository(DBAdapter.getDBAdapter(getActivity()));
		exercise = repos.getBaseExercise(mExerciseId);

		View videoButton = view.findViewById(R.id.exerciseDetailVideoButton);
		// With no exercise, the layout is returned as inflated, with only the video button hidden.
		if (exercise == null) {
			videoButton.setVisibility(View.GONE);
			return view;
		}

		// Also sets the host activity's title, so it follows the exercise shown.
		getActivity().setTitle(exercise.getName());
		((TextView) view.findViewById(R.id.exerciseDetailName)).setText(exercise.getName());
		((TextView) view.findViewById(R.id.exerciseDetailDescription)).setText(exercise.getDescription());
		// The source name adds the exercise id to a prefix, e.g. "ex_image_42" for id 42.
		setImage((ImageView) view.findViewById(R.id.exerciseDetailImage), exercise.getImage(), "ex_image_" + exercise.getId());

		LinearLayout stepsView = (LinearLayout) view.findViewById(R.id.exerciseDetailSteps);
		// Steps are looked up by the external id, not by the id used to load the exercise, and are
		// added in the order the repository returns them.
		for (BaseExerciseStep step : repos.getExerciseSteps(exercise.getExternalId())) {
			// Inflating against stepsView without attaching gives the row the container's layout
			// params; addView attaches it below.
			View stepView = inflater.inflate(R.layout.exercise_detail_step, stepsView, false);
			((TextView) stepView.findViewById(R.id.exerciseStepDescription)).setText(
					getString(R.string.ExerciseStepNumber, step.getStepNumber(), step.getStepDescription()));
			setImage((ImageView) stepView.findViewById(R.id.exerciseStepImage), step.getStepMediaPath(), "ex_step_" + step.getId());
			stepsView.addView(stepView);
		}

		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ExerciseVideoActivity.class);
				// The video screen is given the external id, the same key the steps are looked up
				// by.
				intent.putExtra(ExerciseVideoActivity.S_EXERCISE_ID_KEY, exercise.getExternalId());
				startActivity(intent);
			}
		});
		return view;
	}

	private void setImage(ImageView imageView, String imageName, String srcName) {
		Drawable image = ExerciseAssetsHelper.getExerciseImage(getActivity(), imageName, srcName);
		if (image != null) {
			imageView.setImageDrawable(image);
		} else {
			// GONE takes the image out of the layout, so a missing image leaves no empty space.
			imageView.setVisibility(View.GONE);
		}
	}
}

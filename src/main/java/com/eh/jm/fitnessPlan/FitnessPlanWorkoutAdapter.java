/*
 * Turns each Workout into a fitnessplan_workout_view row showing a thumbnail, two ids, the
 * exercise name, a duration line and a sets/reps line. Rows may be recycled, so each call sets or
 * hides every field again instead of relying on the view's earlier state.
 */
package com.eh.jm.fitnessPlan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.exercises.ExerciseAssetsHelper;
import com.eh.shared.appmanager.fitnessplan.Workout;

import java.util.List;

public class FitnessPlanWorkoutAdapter extends ArrayAdapter<Workout> {

	public static final String LOGTAG = FitnessPlanWorkoutAdapter.class.getSimpleName();
	
	/**
	 * The same list given to the superclass; getView reads each row's Workout from it by position.
	 */
	private List<Workout> workouts = null;
	private Context mContext = null;
	
	public FitnessPlanWorkoutAdapter(Context context, int textViewResourceId, List<Workout> workouts) {
		super(context, textViewResourceId, workouts);
		this.workouts = workouts;
		mContext = context;
	}
	
	 @Override
     public View getView(int position, View convertView, ViewGroup parent) {
             View v = convertView;

             Workout workout = workouts.get(position);
        	 if (v == null) {
                     LayoutInflater vi = LayoutInflater.from(mContext);
                     v = vi.inflate(R.layout.fitnessplan_workout_view, parent, false);
             }
        	 
        	 ImageView image = (ImageView) v.findViewById(R.id.fitnessWorkoutThumbnail);
		   	 // The lookup key includes the workout id: id 12 gives "workout_thumbnail_12". If no
		   	 // drawable is found, the ImageView is cleared.
		   	 Drawable thumbnail = 
	    			 ExerciseAssetsHelper.getExerciseImage(mContext, workout.getExerciseImage(), "workout_thumbnail_"+workout.getWorkoutId()); 
		   	 
		   	 // Clearing on a miss keeps a recycled row from showing the previous workout's
		   	 // thumbnail.
		   	 if (thumbnail != null) {
		   		image.setImageDrawable(thumbnail);
		   	 } else {
		   		image.setImageDrawable(null);
		   	 }
        	 
        	 // s exercise id
        	 TextView sExerciseIdView = (TextView) v.findViewById(R.id.fitnessWorkoutSExerciseId);        	 
        	 // Adding the empty string passes a String, so a numeric id is shown as text and is
        	 // not taken as a resource id by setText.
        	 sExerciseIdView.setText("" + workout.getSExerciseId());

        	 // m exercise id
        	 TextView mExerciseIdView = (TextView) v.findViewById(R.id.fitnessWorkoutMExerciseId);        	 
        	 mExerciseIdView.setText("" + workout.getMExerciseId());

        	 // exercise
        	 TextView exerciseNameView = (TextView) v.findViewById(R.id.fitnessWorkoutExerciseName);        	 
        	 exerciseNameView.setText(workout.getExerciseName());
        	  
        	 // setup duration
        	 TextView detailView = (TextView) v.findViewById(R.id.fitnessWorkoutExerciseDuration);
        	 // Both parts zero hides the line. For example, 1 min 30 sec gives "1 minutes 30
        	 // seconds", and 0 min 45 sec gives "45 seconds" with no leading space.
        	 if (workout.getDurationMin() == 0 && workout.getDurationSec() == 0) {
        		 detailView.setVisibility(View.GONE);
        	 } else {
	        	 String duration = "";
	        	 if (workout.getDurationMin()> 0) {
	        		 duration += workout.getDurationMin() + " minutes";
	        	 }
	        	 if (workout.getDurationSec() > 0) {
	        		 if (duration.length() > 0) {
	        			 duration += " ";
	        		 }
	        		 duration += workout.getDurationSec() + " seconds";
	        	 }
	        	 detailView.setText(duration);
	        	 // recycled views may have been hidden before
	        	 detailView.setVisibility(View.VISIBLE);
        	 }
        	 
        	 // setup reps
        	 detailView = (TextView) v.findViewById(R.id.fitnessWorkoutExerciseReps);
        	 // Hidden when sets and reps are both 0 or both 1. For example, 3 sets of 12 gives "3
        	 // sets of 12", 2 sets of 1 gives "2 sets", and 0 sets of 5 gives "0 sets of 5".
        	 if ((workout.getReps() == 0 && workout.getSets() == 0) || (workout.getReps()==1 && workout.getSets()==1)) {
        		 detailView.setVisibility(View.GONE);
        	 } else {
        		 String reps = workout.getSets() + " sets";
        		 if (workout.getReps()>1) {
        			 reps += " of " + workout.getReps();        			 
        		 }
        		 detailView.setText(reps );
        		 detailView.setVisibility(View.VISIBLE);
        	 }
        	 
        	 return v;
	}
}

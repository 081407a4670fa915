/*
 * List adapter that shows each exercise as a row with its name and the calories the base adapter
 * computes from its MET value, reusing rows through a view holder kept in the view tag.
 */
package com.eh.jm.journal.exercise;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.Exercise;

public class ExercisesAdapter extends BaseExercisesAdapter {

    public ExercisesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the Holder set by createView, so the tag cast is valid for
        // every row.
        View view = convertView == null ? createView() : convertView;
        Holder holder = (Holder) view.getTag();
        Exercise exercise = getItem(position);
        holder.exerciseName.setText(exercise.getExerciseName());
        holder.exerciseCalories.setText(Integer.toString(calculateCalories(exercise.getMets())));
        return view;
    }

    protected View createView() {
        // Inflated without a parent. The Holder looks up the child views once so later binds skip
        // findViewById.
        View view = inflater.inflate(R.layout.journal_add_exercise_exercise_list_item, null);
        view.setTag(new Holder(view));
        return view;
    }

    private static class Holder {
        TextView exerciseName;
        TextView exerciseCalories;
        public Holder(View view) {
            exerciseName = (TextView) view.findViewById(R.id.exercise_name);
            exerciseCalories = (TextView) view.findViewById(R.id.exercise_calories);
        }
    }
}

/*
 * Turns a map from category name to its exercises into list rows, each showing the category name
 * and how many exercises it holds. The caller replaces the whole map through setCategories. Row
 * lookups then rely on the map's insertion order, and on every list being non-empty and keyed by
 * its exercises' category name.
 */
package com.eh.jm.journal.exercise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoriesAdapter extends BaseAdapter {

    /**
     * A LinkedHashMap keeps rows in the order the caller's map iterates. For example, {Legs:[a,b],
     * Arms:[c]} yields row 0 Legs with count 2 and row 1 Arms with count 1.
     */
    private final Map<String, List<Exercise>> categories = new LinkedHashMap<String, List<Exercise>>();
    private LayoutInflater inflater;
    private String exercisesCountLabelPattern;

    public CategoriesAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.exercisesCountLabelPattern = context.getString(R.string.journal_exercises_count_pattern);
    }

    /**
     * putAll copies only the entries, so the exercise lists stay shared with the caller.
     */
    public void setCategories(Map<String, ArrayList<Exercise>> list) {
        categories.clear();
        categories.putAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.keySet().size();
    }

    @Override
    public ExerciseCategory getItem(int position) {
        // Rebuilds the key array on each call to map a position to the key at that insertion
        // index.
        String key = (String) categories.keySet().toArray()[position];
        // The category object is taken from the first exercise, so an empty list here would fail.
        return categories.get(key).get(0).getExerciseCategory();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createView();
        }
        Holder holder = (Holder)view.getTag();

        ExerciseCategory category = getItem(position);
        holder.categoryName.setText(category.getCategoryName());

        // Looks the count up by category name, which only works while map keys equal the names of
        // their exercises' categories.
        int exercisesSize = categories.get(category.getCategoryName()).size();
        holder.categoryExercisesCount.setText(String.format(exercisesCountLabelPattern, exercisesSize));

        return view;
    }

    private View createView() {
        // Each new row caches its two text views in a Holder tag, so recycled rows skip
        // findViewById.
        View view = inflater.inflate(R.layout.journal_add_exercises_category_item, null);
        view.setTag(new Holder(view));
        return view;
    }

    private static class Holder {
        TextView categoryName;
        TextView categoryExercisesCount;

        public Holder(View view) {
            categoryName = (TextView)view.findViewById(R.id.exercises_category_name);
            categoryExercisesCount = (TextView)view.findViewById(R.id.exercises_category_count);
        }
    }
}

/*
 * Alphabetical exercise adapter that supports fast-scroll sections. Exercises are grouped by the
 * upper-case first letter of their name. Each letter maps to the first exercise found with that
 * letter and to that exercise's list position. Only the first row of each letter shows a letter
 * header. The TreeMap returns letters in sorted order, while positions are recorded in the order
 * met, so the two line up only when the list is already in letter order.
 */
package com.eh.jm.journal.exercise;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.Exercise;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FromAtoZExercisesAdapter extends BaseExercisesAdapter implements SectionIndexer {

    private Map<Character, Exercise> sections;
    private SparseIntArray sectionToItemIndexer;

    public FromAtoZExercisesAdapter(Context context) {
        super(context);
        sections = new TreeMap<Character, Exercise>();
        sectionToItemIndexer = new SparseIntArray();
    }

    @Override
    public Object[] getSections() {
        // The TreeMap keys come out sorted, so the fast-scroll labels are in alphabetical order.
        return sections.keySet().toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray.get returns 0 for a section index that was never recorded, which jumps to
        // the top.
        return sectionToItemIndexer.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    @Override
    public void setExercises(List<Exercise> exercises) {
        // Sections are computed before the base adapter receives the list, so rows bound
        // afterwards can look up their headers.
        calculateSections(exercises);
        super.setExercises(exercises);
    }

    @Override
    public void clearDisplayedExercises() {
        sections.clear();
        sectionToItemIndexer.clear();
        super.clearDisplayedExercises();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? createView() : convertView;
        Holder holder = (Holder) view.getTag();
        Exercise exercise = getItem(position);
        bindTitle(holder, exercise);
        bindContent(holder, exercise);
        return view;
    }

    private void bindTitle(Holder holder, Exercise exercise) {
        char section = getSectionNameFromExercise(exercise);

        // The header shows only when this exercise is the one stored as the first of its letter;
        // every other row hides it.
        if (sections.containsValue(exercise)) {
            holder.exerciseTitle.setVisibility(View.VISIBLE);
            holder.exerciseTitle.setText(Character.toString(section));
        } else {
            holder.exerciseTitle.setVisibility(View.GONE);
        }
    }

    private char getSectionNameFromExercise(Exercise exercise) {
        String exerciseName = exercise.getExerciseName();
        // A null or empty name falls under 'A', and a name such as "running" falls under 'R'.
        return TextUtils.isEmpty(exerciseName) ? 'A' : Character.toUpperCase(exerciseName.charAt(0));
    }

    private void bindContent(Holder holder, Exercise exercise) {
        holder.exerciseName.setText(exercise.getExerciseName());
        holder.exerciseCalories.setText(Integer.toString(calculateCalories(exercise.getMets())));
    }

    private View createView() {
        View view = inflater.inflate(R.layout.journal_add_exercise_a_z_exercise_list_item, null);
        view.setTag(new Holder(view));
        return view;
    }

    /**
     * For example Aerobics, Archery and Biking give A→Aerobics and B→Biking, and the indexer maps
     * section 0 to item 0 and section 1 to item 2.
     */
    private void calculateSections(List<Exercise> exercises) {
        sections.clear();
        int itemIndex = 0;
        int sectionIndex = 0;
        Character section;
        for (Exercise exercise : exercises) {
            section = getSectionNameFromExercise(exercise);
            if (!sections.containsKey(section)) {
                sections.put(section, exercise);
                // append suits the increasing section keys added here.
                sectionToItemIndexer.append(sectionIndex, itemIndex);
                sectionIndex++;
            }
            itemIndex++;
        }
    }

    private static class Holder {
        TextView exerciseTitle;
        TextView exerciseName;
        TextView exerciseCalories;

        public Holder(View view) {
            exerciseTitle = (TextView) view.findViewById(R.id.exercise_title);
            exerciseName = (TextView) view.findViewById(R.id.exercise_name);
            exerciseCalories = (TextView) view.findViewById(R.id.exercise_calories);
        }
    }
}

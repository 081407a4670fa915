/*
 * Supplies the pages for one circuit. Each exercise becomes an ExerciseFragment page in list
 * order, followed by one ActionFragment page that offers either the next circuit or the finish.
 * The action page is given this circuit's index and the workout's circuit count, and all pages
 * share one indicator icon.
 */
package com.eh.jm.wearable;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.eh.jm.R;
import com.eh.jm.wearable.fragment.ActionFragment;
import com.eh.jm.wearable.fragment.ExerciseFragment;
import com.eh.jm.wearable.model.Circuit;
import com.eh.jm.wearable.model.Exercise;
import com.eh.jm.wearable.utils.Logger;
import com.viewpagerindicator.IconPagerAdapter;

public class ExerciseCircuitAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    /**
     * The circuit's index and the total circuit count, which are passed only to the action page.
     */
    private final int current;
    private final int total;
    private Circuit circuit;

    private boolean isLast;

    public ExerciseCircuitAdapter(FragmentManager fm, Circuit circuit, int total, boolean isLast) {
        super(fm);

        this.circuit = circuit;
        this.isLast = isLast;
        this.current = circuit.getIndex();
        this.total = total;

        Logger.LOG.d("ExerciseCircuitAdapter.constructor()");
    }

    @Override
    public int getCount() {
        // One page per exercise plus a trailing action page
        return circuit.getExercises().size() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        Logger.LOG.d("getItem(): position - " + position);

        // Example: four exercises give five pages; positions 0 to 3 are exercises and position 4
        // is the action page.
        return position < circuit.getExercises().size()
                ? ExerciseFragment.getInstance(circuit.getExercises().get(position))
                : isLast ? ActionFragment.getFinishActionFragment(current, total) : ActionFragment.getNextActionFragment(current, total);
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.exercise_page_icon;
    }
}

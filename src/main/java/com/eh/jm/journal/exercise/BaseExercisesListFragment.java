/*
 * Hosts a list of exercises whose adapter each subclass supplies, and reports a tapped exercise to
 * an optional listener. Once the view is inflated, initUI finds the list, empty view and progress
 * bar, installs the adapter from getAdapter, and wires item clicks. Clicks resolve the exercise
 * through that same adapter.
 */
package com.eh.jm.journal.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMFragment;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.Exercise;

public abstract class BaseExercisesListFragment extends JMFragment {

    private static final Logger LOG = Logger.getLogger(BaseExercisesListFragment.class.getSimpleName());

    /**
     * May stay null. Clicks are then only logged.
     */
    protected OnUserSelectExerciseListener exerciseListener;

    /**
     * Assigned in initUI from getAdapter, so it is null until the view has been created.
     */
    protected BaseExercisesAdapter adapter;

    /**
     * Protected so subclasses can fill the list and toggle the progress bar.
     */
    protected ListView list;
    protected View progressBar;

    protected JournalFacade journalFacade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_add_exercises_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initUI(view);
    }

    public void setOnUserSelectExerciseListener(OnUserSelectExerciseListener listener) {
        this.exerciseListener = listener;
    }

    private void initUI(View view) {
        LOG.d("initUI()");
        list = (ListView) view.findViewById(android.R.id.list);
        View emptyView = view.findViewById(android.R.id.empty);
        progressBar = view.findViewById(R.id.exercises_list_progress_bar);


        // Keeping the returned adapter in the field lets the click handler look items up in the
        // same instance the list displays.
        list.setAdapter(adapter = getAdapter());
        // The list swaps in this view whenever the adapter reports zero items.
        list.setEmptyView(emptyView);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Exercise exercise = adapter.getItem(position);
                LOG.d("onItemClick(): item clicked - " + exercise);
                if (exerciseListener != null) {
                    exerciseListener.onUserSelectExercise(exercise);
                }
            }
        });
    }

    /**
     * Called once per view creation during onViewCreated, so subclasses must be able to build
     * their adapter by then.
     */
    protected abstract BaseExercisesAdapter getAdapter();
}

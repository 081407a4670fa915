/*
 * Shows exercise categories and opens the exercises of a tapped category. On view creation it
 * builds the list with a CategoriesAdapter, then loads all categorized exercises for the current
 * user in a DatabaseAsyncTask. It groups them by category name into the categories map and hands
 * that map to the adapter. The same map serves the click handler, which passes the tapped
 * category's list to an ExercisesByCategoryListFragment shown by the hosting
 * JournalAddExerciseActivity.
 */
package com.eh.jm.journal.exercise;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMFragment;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseCategory;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoriesExercisesFragment extends JMFragment {
    private static final Logger LOG = Logger.getLogger(CategoriesExercisesFragment.class.getSimpleName());

    private CategoriesAdapter adapter;
    private ListView categoriesList;
    private View progressBar;

    private JournalFacade journalFacade;
    /**
     * Insertion-ordered grouping of exercises by category name. It is shared with the adapter,
     * which copies the entries but holds the same lists, and with the click handler.
     */
    private final Map<String, ArrayList<Exercise>> categories = new LinkedHashMap<String, ArrayList<Exercise>>();
    private OnUserSelectExerciseListener exerciseListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppManager.getInstance().logTrackingEvent("Journal", "Exercise - Categories");
        return inflater.inflate(R.layout.journal_add_exercises_categories_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initUI(view);
        // initUI must run first, because the task's pre- and post-execute steps use progressBar
        // and adapter.
        loadCategorizedExercises();
    }

    private void loadCategorizedExercises() {
        LOG.d("loadCategorizedExercises(): activity - " + getActivity());
        // The application context is captured before the task starts, so the background step never
        // calls getActivity.
        final Context appContext = getActivity().getApplicationContext();
        new DatabaseAsyncTask<Void, Void, List<Exercise>>() {

            @Override
            protected void onPreExecute() {
                LOG.d("loadCategorizedExercises(): onPreExecute()");
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<Exercise> doInBackground(Void... params) {
                LOG.d("loadCategorizedExercises(): doInBackground()");
                // The facade is created lazily on the first load and reused by later loads.
                if (journalFacade == null) {
                    journalFacade = new JournalFacade(DBAdapter.getDBAdapter(appContext));
                }
                // Ensures a current user exists before its ID is read on the next line.
                if (UserManager.user == null) {
                    UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(appContext));
                }
                return journalFacade.getCategorizedExercises(UserManager.user.mUserId);
            }

            @Override
            protected void onPostExecute(List<Exercise> result) {
                LOG.d("loadCategorizedExercises(): onPostExecute()");
                progressBar.setVisibility(View.GONE);
                // A null result leaves the list as it was, with the progress bar hidden.
                if (result != null) {
                    LOG.d("loadCategorizedExercises(): load %d entities", result.size());
                    createCategories(result);
                    // Regrouping rebuilds the map before the adapter copies its entries.
                    adapter.setCategories(categories);
                }
            }
        }.executeTask();
    }

    public void setOnUserSelectExerciseListener(OnUserSelectExerciseListener listener) {
        this.exerciseListener = listener;
    }

    private void initUI(View view) {
        LOG.d("initUI()");
        categoriesList = (ListView) view.findViewById(android.R.id.list);
        progressBar = view.findViewById(R.id.exercises_list_progress_bar);

        categoriesList.setAdapter(adapter = new CategoriesAdapter(getActivity()));
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExerciseCategory category = adapter.getItem(position);
                LOG.d("onItemClick(): selected category - " + category.getCategoryName());
                AppManager.getInstance().logTrackingEvent("Journal", "Exercise Category - " + category.getCategoryName());
                // The list instance stored in the map is handed on as is.
                ArrayList<Exercise> exercises = categories.get(category.getCategoryName());
                Fragment fragment = ExercisesByCategoryListFragment.getInstance(exercises, exerciseListener);
                // Assumes the host activity is a JournalAddExerciseActivity. Any other host throws
                // a ClassCastException here.
                JournalAddExerciseActivity activity = (JournalAddExerciseActivity) getActivity();
                activity.showFragment(fragment);
            }
        });
    }

    /**
     * Groups exercises by category name, keeping categories in first-seen order and exercises in
     * input order. For example, [squat(Legs), curl(Arms), lunge(Legs)] gives Legs:[squat, lunge],
     * Arms:[curl]. Every list gets at least one exercise, which the adapter's getItem depends on.
     */
    private void createCategories(List<Exercise> list) {
        // Clearing first stops a reload from appending duplicates to the previous lists.
        categories.clear();

        for (Exercise exercise : list) {
            String key = exercise.getExerciseCategory().getCategoryName();
            if (categories.containsKey(key)) {
                List<Exercise> existExercises = categories.get(exercise.getExerciseCategory().getCategoryName());
                existExercises.add(exercise);
            } else {
                ArrayList<Exercise> collection = new ArrayList<Exercise>();
                collection.add(exercise);
                categories.put(key, collection);
            }
        }
    }
}

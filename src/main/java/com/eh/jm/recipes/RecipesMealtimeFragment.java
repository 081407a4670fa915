/*
 * Shows the list of mealtimes with recipe counts and hands a chosen mealtime to the host
 * RecipesTabActivity. It reuses the recipe list layout and the same loading pattern as
 * RecipesBaseListFragment without subclassing it. The empty view is shown before the background
 * query when the list has no rows and is hidden when the result arrives. Unlike the base list, it
 * builds a new facade on each load. The mealtime for a click is read from the row's holder text,
 * so the name shown on screen is what reaches the details fragment.
 */
package com.eh.jm.recipes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.eh.shared.appmanager.recipes.RecipesFacade;
import com.eh.shared.appmanager.recipes.model.MealtimeInfo;

import java.util.List;

public class RecipesMealtimeFragment extends JMFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = RecipesMealtimeFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    private View emptyView;
    private ListView list;

    private RecipesMealtimeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout as the recipe lists, which provides the android.R.id.list and
        // android.R.id.empty views that initUI looks up.
        return inflater.inflate(R.layout.recipes_base_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);

        loadRecipeMealtimes();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecipesMealtimeAdapter.MealtimeHolder holder = (RecipesMealtimeAdapter.MealtimeHolder) view.getTag();
        // The name comes from the displayed text, which getView fills from
        // MealtimeInfo.getMealtimeName.
        String mealtime = holder.mealtimeName.getText().toString();

        LOG.d("onItemClick(): position - %d, id - %d, mealtime - %s", position, id, mealtime);

        FragmentActivity activity = getActivity();
        if (activity instanceof RecipesTabActivity) {
            RecipesTabActivity recipesActivity = (RecipesTabActivity) activity;
            recipesActivity.initMealtimeDetailsFragment(mealtime);
        }
    }

    private void initUI(View view) {
        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnItemClickListener(this);

        emptyView = view.findViewById(android.R.id.empty);
        // Registering the empty view lets the ListView also toggle it whenever the adapter is
        // empty, in addition to the manual visibility changes in the load task.
        list.setEmptyView(emptyView);

        adapter = new RecipesMealtimeAdapter(getActivity());
        list.setAdapter(adapter);
    }

    private void loadRecipeMealtimes() {
        final Context applicationContext = getActivity().getApplicationContext();
        new DatabaseAsyncTask<Void, Void, List<MealtimeInfo>>() {
            @Override
            protected void onPreExecute() {
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected List<MealtimeInfo> doInBackground(Void... params) {
                // A new facade is built on every load, using the application context captured
                // before the task started.
                RecipesFacade recipesFacade = new RecipesFacade(DBAdapter.getDBAdapter(applicationContext));

                return recipesFacade.getMealtimesInfo();
            }

            @Override
            protected void onPostExecute(List<MealtimeInfo> result) {
                emptyView.setVisibility(View.GONE);
                // A null result leaves any previous list in place; only the empty view is hidden.
                if (result != null) {
                    adapter.setMealtimesInfo(result);
                }
            };
        }.executeTask();
    }

}

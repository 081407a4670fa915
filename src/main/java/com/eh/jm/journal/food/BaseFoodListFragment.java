/*
 * Supplies the common list screen for food lists: it inflates a layout with a ListView, an empty
 * view and a progress bar, and attaches a fresh FoodAdapter to the list. A tap on a row hands that
 * row's FoodHistory to the listener given through setOnFoodSelectedListener. When the list is
 * empty, a button in the empty view pushes a new CreateCustomFoodFragment on top of the host
 * activity. Subclasses reach the adapter, list, progress bar and facade through protected fields.
 */
package com.eh.jm.journal.food;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.FoodHistory;

/**
 * Base fragment with common logic definitions for food lists
 */
public class BaseFoodListFragment extends BaseAddFoodFragment {

    public static final String TAG = BaseFoodListFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    protected FoodAdapter adapter;
    protected boolean isNeedToRequery;
    protected boolean isQuerying;

    protected ListView list;
    protected View progressBar;

    protected JournalFacade journalFacade;

    protected OnUserSelectFoodListener foodListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_add_food_base_food_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initUI must wait for this callback because it looks up children of the inflated view;
        // until then adapter, list and progressBar are null.
        initUI(view);
    }

    /**
     * Set listener to be able to deliver the selection event to parent activity
     * @param foodListener
     */
    public void setOnFoodSelectedListener(OnUserSelectFoodListener foodListener) {
        this.foodListener = foodListener;
    }

    private void initUI(View view) {
        LOG.d("initUI()");
        list = (ListView) view.findViewById(android.R.id.list);
        // The adapter is created and stored in the field in one step, so the row click handler
        // below resolves positions against the same instance the list displays.
        list.setAdapter(adapter = new FoodAdapter(getActivity()));
        View emptyView = view.findViewById(android.R.id.empty);
        list.setEmptyView(emptyView);
        emptyView.findViewById(R.id.create_custom_food_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.d("emptyView.onClick()");
                // The cast requires the host to be a JournalAddFoodActivity; any other host throws
                // ClassCastException when the button is tapped.
                JournalAddFoodActivity activity = (JournalAddFoodActivity) getActivity();
                activity.showFragmentOnTop(CreateCustomFoodFragment.getInstance());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FoodHistory food = adapter.getItem(position);
                LOG.d("onItemClick(): item clicked - " + food);
                // With no listener set, taps are logged and otherwise ignored.
                if (foodListener != null) {
                    foodListener.onUserSelectFood(food);
                }
            }
        });
        progressBar = view.findViewById(R.id.food_list_progress_bar);
    }
}

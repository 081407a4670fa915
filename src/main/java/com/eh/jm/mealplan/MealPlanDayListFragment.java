/*
 * Shows one day's meal plan as a list. getInstance stores the MealPlan in the fragment arguments
 * and onCreate reads it back. onViewCreated then builds the list, choosing the header and adapter
 * by subscription status, and fills it. A tap on an entry opens the recipe details when the user
 * is subscribed or the entry is free, opens the subscription upsell otherwise, and records a
 * tracking event.
 */
package com.eh.jm.mealplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMFragment;
import com.eh.jm.recipes.details.RecipeDetailsFragment;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.mealplanner.model.MealPlan;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntry;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

public class MealPlanDayListFragment extends JMFragment implements AdapterView.OnItemClickListener {
    private static final String MEAL_PLAN_ITEMS_KEY = "MEAL_PLAN_ITEMS_KEY";
    private static final Logger LOG = Logger.getLogger(MealPlanDayListFragment.class.getSimpleName());

    private ListView mealPlanList;
    private MealPlanBaseListAdapter adapter;

    private MealPlan mealplan;

    /**
     * Putting the plan in the arguments as a Parcelable lets it survive when the fragment is
     * recreated.
     */
    public static MealPlanDayListFragment getInstance(MealPlan mealplan) {
        MealPlanDayListFragment fragment = new MealPlanDayListFragment();

        Bundle args = new Bundle(1);
        args.putParcelable(MEAL_PLAN_ITEMS_KEY, mealplan);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here sets mealplan before onViewCreated calls updateUI.
        parseArgs(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meal_plan_day_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        updateUI();
    }

    @Override
    protected boolean getRetainState() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition is used because the click position counts the header row, which the
        // adapter's own positions do not.
        Object item = mealPlanList.getItemAtPosition(position);

        // Section titles, which are Strings, and null items stop here.
        if (!(item instanceof MealPlanEntry)) {
            LOG.e("onItemClick(): meal plan entry is NULL on not MealPlanEntry class subsclass");
            return;
        }

        MealPlanEntry entry = (MealPlanEntry) item;

        LOG.d("onItemClick(): click item - " + entry.getSimpleRecipe().getRecipeName());

        boolean showItemDetails = false;

        // Subscribers can open every entry; others can open only free ones.
        if (UserManager.isSubscribed()) {
            showItemDetails = true;
        } else if (entry.isFree()) {
            showItemDetails = true;
        }

        if (showItemDetails) {
            RecipeDetailsFragment fragment = RecipeDetailsFragment.getInstance(entry.getSimpleRecipe());
            ((JMActivity) getActivity()).showFragment(fragment, R.id.top_fargments_container);
        } else {
            UpsellActivity.startWithSubscriptionUpsell(getActivity(), LocationFrom.MPLAN);
        }

        // Tracked on every entry click, whichever branch ran above.
        FlurryHelper.MealPlanEventTracker.trackMealPlanEvent(entry.getMealType().getMealType(),
                UserManager.isSubscribed());
    }

    private void initUI(View view) {
        mealPlanList = (ListView) view.findViewById(R.id.meal_plan_list);

        View header = getHeaderView();
        if (header != null) {
        	// The header is added before setAdapter, which older platform versions require; the
        	// final false keeps it from being selected.
        	mealPlanList.addHeaderView(header, null, false);
        }

        mealPlanList.setAdapter(adapter = getListAdapter());
        mealPlanList.setOnItemClickListener(this);
    }

    /**
     * Only non-subscribers get the sample-plan header; subscribers get null and no header.
     */
    private View getHeaderView() {
        TextView header = null;

        if (!UserManager.isSubscribed()) {
            header = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.planner_content_description_view,
                    null);
            header.setText(R.string.sample_mealplan_plan_title);
        }

        return header;
    }

    /**
     * Picks the adapter with the same subscription check as the header, so the header and row
     * style always match.
     */
    private MealPlanBaseListAdapter getListAdapter() {
        return UserManager.isSubscribed() ? new MealPlanListFullAdapter(getActivity())
                : new MealPlanListSampleAdapter(
                getActivity());
    }

    private void updateUI() {
        adapter.setMealPlanForDay(mealplan);
    }

    private void parseArgs(Bundle args) {
        // Without arguments a warning is logged and mealplan stays null.
        if (args == null) {
            LOG.w("parseArgs() args is NULL");
            return;
        }

        LOG.d("parseArgs()");

        mealplan = args.getParcelable(MEAL_PLAN_ITEMS_KEY);
    }
}

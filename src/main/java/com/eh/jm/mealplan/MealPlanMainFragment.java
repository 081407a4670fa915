/*
 * Shows the user's meal plan in a day-by-day pager, or a sample plan with an upsell banner for
 * users who are not subscribed. Loading starts in onStart with a read of the plan from the local
 * database on a background task. For a subscribed user, that first read also chains a user
 * settings sync and then a meal plan server sync, and a successful sync leads to a second database
 * read. Each non-empty database result installs a new full or sample pager adapter, chosen by
 * subscription state. An empty or missing result switches to a failure panel with a retry button,
 * which stays disabled while a load is in flight.
 */
package com.eh.jm.mealplan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMFragment;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.jm.upsell.UpsellPromotionView;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.mealplanner.MealPlanFacade;
import com.eh.shared.appmanager.mealplanner.model.MealPlan;
import com.eh.shared.appmanager.mealplanner.service.MealPlanServiceListener;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;

import java.util.List;

/**
 * Fragment with a ViewPager showing the user's meal plan day by day.
 */
public class MealPlanMainFragment extends JMFragment {

    private static final String TAG = MealPlanMainFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Bundle key under which the current pager index is saved and restored.
     */
    private static final String DAY_POSITION = TAG.concat("DAY_POSITION");

    /**
     * -1 means no position is known. onCreate fills this from saved state, and the first
     * subscribed result replaces -1 with today's page. Once set, it is kept, so later reloads
     * (such as the one after server sync) return to the same page instead of jumping back to
     * today.
     */
    private int restoredPosition = -1;

    /**
     * Titles indexed by oxidizer level as worked out in updateUI; filled in onCreateView before
     * any load can finish.
     */
    private String[] metabolicTypes;

    private ViewPager mealplanPager;
    private MealPlanBaseAdapter adapter;

    private TextView dateTextView;
    private View prevButton, nextButton;

    private TextView metabolicTextView;
    private View infoButton;
    /**
     * Filled by updateUI after a database pass and null until then, which showMetabolicInfoScreen
     * checks before opening the info screen.
     */
    private String metabolicType; // for showing in info screen
    private Enums.OxidizerLevel oxidizerLevel; // for showing in info screen

    private UpsellPromotionView upsellView;
    private View headerView;

    /**
     * Kept in a field so the same instance can be removed in onDestroyView.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * After a result is handled, one of these two panels is visible and the other is gone.
     */
    private View contentHolder, failHolder;

    private TextView failTitle, failSubtitle;
    private View tryAgainButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The default of -1 keeps the 'no position' sentinel when nothing was saved.
            restoredPosition = savedInstanceState.getInt(DAY_POSITION, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.d("onCreateView()");

        // init array with metabolic types
        metabolicTypes = getActivity().getResources().getStringArray(R.array.MetabolicTypesTitle);

        return inflater.inflate(R.layout.meal_plan_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LOG.d("onViewCreated()");

        initUI(view);

        backStackListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // Stops upsell audio whenever a fragment is pushed or popped, for example when the
                // metabolic info screen is shown over this one.
                upsellView.playAudio(false);
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away because the listener uses upsellView, which belongs to
        // that view.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.d("onStart()");

        // Runs on every start, so coming back from the upsell screen or another screen reloads the
        // plan and picks the adapter for the current subscription state.
        loadMealPlan();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Checked on every resume so a purchase made in UpsellActivity switches the header and
        // banner as soon as the user returns.
        if (UserManager.isSubscribed()) {
            headerView.setVisibility(View.VISIBLE);
            upsellView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.GONE);
            upsellView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        upsellView.playAudio(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate as restoredPosition.
        outState.putInt(DAY_POSITION, mealplanPager.getCurrentItem());
    }

    private void initUI(View view) {
        contentHolder = view.findViewById(R.id.meal_plan_content_layout);
        headerView = view.findViewById(R.id.meal_plan_header_layout);

        upsellView = (UpsellPromotionView) view.findViewById(R.id.meal_plan_upsell_view);
        upsellView.setOnUpsellClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LOG.d("upsellView.onClick()");

                final String from = "Meal-Plan";
                FlurryHelper.UpsellEventTracker.trackGetCoachedByMeButtonClick(from);

                UpsellActivity.startWithSubscriptionUpsell(getActivity(), LocationFrom.MPLAN);
            }
        });

        failHolder = view.findViewById(R.id.meal_plan_fail_layout);
        failTitle = (TextView) view.findViewById(R.id.fail_title);
        failSubtitle = (TextView) view.findViewById(R.id.fail_subtitle);

        mealplanPager = (ViewPager) view.findViewById(R.id.meal_plan_pager);

        dateTextView = (TextView) view.findViewById(R.id.meal_plan_date);
        prevButton = view.findViewById(R.id.meal_plan_move_prev);
        nextButton = view.findViewById(R.id.meal_plan_move_next);
        // Both arrows share one listener, which tells them apart by view id.
        prevButton.setOnClickListener(arrowsClickListener);
        nextButton.setOnClickListener(arrowsClickListener);

        metabolicTextView = (TextView) view.findViewById(R.id.metabolic_text);
        infoButton = view.findViewById(R.id.metabolic_type_info);
        tryAgainButton = view.findViewById(R.id.meal_plan_try_again_btn);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry runs the whole load sequence again; showProgressBar disables this button
                // until the load ends.
                loadMealPlan();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMetabolicInfoScreen();
            }
        });

        mealplanPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LOG.d("mealplanPager.onPageSelected(): position - " + position);
                // Keeps the date header in step with swipes as well as arrow clicks.
                dateTextView.setText(adapter.getTitleForPosition(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing
            }
        });
    }

    private void showMetabolicInfoScreen() {

        // user model might not be inited yet
        if (TextUtils.isEmpty(metabolicType) || (oxidizerLevel == null)) {
            LOG.w("showMetabolicInfoScreen(): user model not inited yet, this is not a normal situation");
            return;
        }

        LOG.d("showMetabolicInfoScreen()");

        // The host must be a JMActivity; the info fragment is placed in its top fragment
        // container.
        final MetabolicTypeInfoFragment fragment = MetabolicTypeInfoFragment.getInstance(metabolicType, oxidizerLevel);
        ((JMActivity) getActivity()).showFragment(fragment, R.id.top_fargments_container);
    }

    private void updateUI() {
        LOG.d("updateUI()");

        oxidizerLevel = UserManager.getUser().oxidizerLevel;
        // Index is the ordinal minus one, floored at zero. Ordinals 0 and 1 both give the first
        // title, and ordinal 2 gives the second. MetabolicTypeInfoFragment maps its subtitles the
        // same way.
        metabolicType = metabolicTypes[Math.max(oxidizerLevel.ordinal() - 1, 0)];

        metabolicTextView.setText(metabolicType);
    }

    private final View.OnClickListener arrowsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // showing upsell if user is not premium
            if (!UserManager.isSubscribed()) {
                // Returns so the pager does not move for non-subscribers.
                UpsellActivity.startWithSubscriptionUpsell(getActivity(), LocationFrom.MPLAN);
                return;
            }

            int currentItem = mealplanPager.getCurrentItem();

            switch (v.getId()) {
            case R.id.meal_plan_move_prev:
                LOG.d("prevButton.onClick(): move to prev");
                // On the first page, index 0 gives max(0, -1) = 0, so the pager stays put.
                currentItem = Math.max(0, --currentItem);
                break;
            case R.id.meal_plan_move_next:
                LOG.d("nextButton.onClick(): move to next");
                // The upper bound is taken from the current adapter's page count.
                currentItem = Math.min(adapter.getCount(), ++currentItem);
                break;
            default:
                LOG.w("onClick(): unhandled view id - " + v.getId());
                break;
            }

            // The pager's page-change listener then updates the date header.
            mealplanPager.setCurrentItem(currentItem);
        }
    };

    /**
     * Created lazily on the worker thread by the first database load. loadMealPlanFromService uses
     * it and is only reached from that load's onPostExecute, so the facade exists by then.
     */
    private MealPlanFacade mealPlanFacade;

    private void loadMealPlan() {

        // Also disables the retry button so a second load cannot start while this one runs.
        showProgressBar();

        // If the failure panel is visible during this load, it shows the loading text rather than
        // the try-again text.
        failTitle.setText(R.string.meal_plan_loading_title);
        failSubtitle.setText(R.string.meal_plan_loading_subtitle);

        // true marks the first pass; for a subscribed user it leads on to the settings and server
        // syncs.
        loadMealPlanFromDatabase(true);
    }

    private void initUserSettingsSync() {

        LOG.d("initUserSettingsSync(): start");

        // The activity is captured on the UI thread and reused by the worker, because getActivity
        // may return null later.
        final Activity activity = getActivity();
        if (activity != null) {

            // update user settings
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    final UserSettingFacade userSettingFacade = new UserSettingFacade();
                    // A blocking sync, safe to call here because doInBackground runs off the UI
                    // thread.
                    userSettingFacade.syncUserSettingsNotAsynk(UserManager.getUser(), activity, true, null);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    LOG.d("initUserSettingsSync(): finish");
                    // Runs on the UI thread once settings are synced, so the server meal plan sync
                    // always follows it. The progress indicator stays on through both steps.
                    loadMealPlanFromService();
                };

            }.execute();
        }
    }

    private void loadMealPlanFromService() {
        LOG.d("loadMealPlanFromService()");

        final FragmentActivity activity = getActivity();
        // When the fragment is detached, no sync starts.
        if (activity != null) {
            // trigger server sync for mealplan
            mealPlanFacade.initServerSync(activity.getApplicationContext(), new MealPlanServiceListener() {

                @Override
                public void onFinished(boolean success) {

                    LOG.d("loadMealPlanFromService(): sync finished, isSuccess - " + success);

                    if (success) {
                        // Passing false stops this second pass from syncing again and makes it
                        // hide the progress indicator.
                        loadMealPlanFromDatabase(false);
                    } else {
                        hideProgressBar();
                        // false selects the try-again text for the failure panel.
                        onFailLoadMealPlan(false);
                    }
                }
            });
        }
    }

    private void loadMealPlanFromDatabase(final boolean firstLoading) {
        LOG.d("loadMealPlanFromDatabase()");

        // start loading for user's meal plan
        new DatabaseAsyncTask<Void, Void, List<MealPlan>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LOG.d("onPreExecute(): show progress bar");
            }

            @Override
            protected List<MealPlan> doInBackground(Void... params) {
                LOG.d("doInBackground()");

                List<MealPlan> mealplan = null;

                // A detached fragment yields null, which onPostExecute treats as a failed load.
                if (getActivity() == null) {
                    return mealplan;
                }

                final DBAdapter dbAdapter = DBAdapter.getDBAdapter(getActivity().getApplicationContext());
                // The user model may not be loaded yet when the screen opens. It is loaded here
                // because the query below needs sUserId.
                if (UserManager.user == null) {
                    UserManager.initWithDatabaseAdapter(dbAdapter);
                }

                if (mealPlanFacade == null) {
                    mealPlanFacade = new MealPlanFacade(dbAdapter);
                }

                mealplan = mealPlanFacade.getUserMealPlan(getActivity(), UserManager.user.sUserId);

                return mealplan;
            }

            @Override
            protected void onPostExecute(List<MealPlan> mealPlanResult) {
                LOG.d("doInBackground()");

                // mealplan is NULL - something goes wrong
                if ((mealPlanResult == null) || mealPlanResult.isEmpty()) {
                    LOG.e("loadMealPlan(): something goes wrong, mealplan is NULL");
                    // On a subscribed user's first pass a server sync still follows, so the panel
                    // keeps the loading text. In every other case it shows the try-again text.
                    onFailLoadMealPlan(firstLoading && UserManager.isSubscribed());
                } else if (UserManager.isSubscribed()) {
                    handleMealPlanResultForSubscribedUser(mealPlanResult);
                } else {
                    handleMealPlanResultForUnsubscribedUser(mealPlanResult);
                }

                // The progress indicator stays on only when the sync chain is about to start;
                // every other path hides it here.
                if (firstLoading && UserManager.isSubscribed()) {
                    initUserSettingsSync();
                } else {
                    hideProgressBar();
                }

                // Runs after every database pass, failed ones included, to refresh the metabolic
                // title from the current user.
                updateUI();
            };

        }.executeTask();

    }

    private void handleMealPlanResultForSubscribedUser(List<MealPlan> mealPlanResult) {

        // A new adapter replaces any earlier one on each load.
        adapter = new MealPlanFullAdapter(getFragmentManager(), getActivity());

        adapter.setMealPlan(mealPlanResult);
        mealplanPager.setAdapter(adapter);

        // Still -1 means nothing was saved or shown, so the pager opens on the adapter's page for
        // today.
        if (restoredPosition == -1) {
            restoredPosition = adapter.getTodayPosition();
        }
        mealplanPager.setCurrentItem(restoredPosition);
        dateTextView.setText(adapter.getTitleForPosition(restoredPosition));

        contentHolder.setVisibility(View.VISIBLE);
        failHolder.setVisibility(View.GONE);
    }

    private void handleMealPlanResultForUnsubscribedUser(List<MealPlan> mealPlanResult) {
        LOG.d("handleMealPlanResultForUnsubscribedUser()");

        adapter = new MealPlanSampleAdapter(getFragmentManager(), getActivity());

        adapter.setMealPlan(mealPlanResult);
        mealplanPager.setAdapter(adapter);

        // The sample adapter returns the same title for every page, so page 0 is enough.
        dateTextView.setText(adapter.getTitleForPosition(0));

        contentHolder.setVisibility(View.VISIBLE);
        failHolder.setVisibility(View.GONE);
    }

    private void onFailLoadMealPlan(boolean firstLoading) {
        LOG.w("failLoadMealPlan(): something with INTERNET CONNECTION or database?");

        // show some message for failing load MealPlan
        if ((adapter == null) || (adapter.getCount() == 0)) {
            if (firstLoading) {
                failTitle.setText(R.string.meal_plan_loading_title);
                failSubtitle.setText(R.string.meal_plan_loading_subtitle);
            } else {
                failTitle.setText(R.string.meal_plan_try_again_title);
                failSubtitle.setText(R.string.meal_plan_try_again_subtitle);
            }

            contentHolder.setVisibility(View.GONE);
            failHolder.setVisibility(View.VISIBLE);
        }
    }

    private void showProgressBar() {
        FragmentActivity activity = getActivity();

        // The action-bar spinner exists only when the host is MealPlannerActivity; other hosts
        // just get the retry button toggle.
        if (activity instanceof MealPlannerActivity) {
            ((MealPlannerActivity) activity).showProgressBar();
        }

        // Blocks retry while a load is running so two loads cannot overlap.
        tryAgainButton.setEnabled(false);
    }

    private void hideProgressBar() {
        FragmentActivity activity = getActivity();

        if (activity instanceof MealPlannerActivity) {
            ((MealPlannerActivity) activity).hideProgressBar();
        }

        tryAgainButton.setEnabled(true);
    }
}

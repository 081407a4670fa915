/*
 * Shows one food's nutrition scaled to a chosen serving count, and lets the user add it to a
 * journal or change or remove an existing entry. Factory methods pack the journal, meal type,
 * food, mode and optional entry into arguments. onCreate unpacks them into working copies of
 * serving size, meal type and date, which the serving picker and edit dialog then change.
 * userChangedValues switches between DELETE and UPDATE so the menu shows the matching action. A
 * menu action builds a JournalEntry and sends it through JournalRequestsFacade; the result arrives
 * as a broadcast, and closeScreen leaves in a way that depends on the host activity.
 */
package com.eh.jm.journal.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.eh.android.utils.DateUtil;
import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.android.utils.uicomponents.pickers.ServingPicker;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMFragment;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.jm.journal.data.JournalRequestsFacade;
import com.eh.jm.mealplan.MealPlannerActivity;
import com.eh.jm.recipes.RecipesTabActivity;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.journal.model.MealType;
import com.eh.shared.appmanager.user.sync.journal.IJournalRequestListener;
import com.eh.shared.appmanager.user.sync.journal.JournalBroadcastReceiver;
import com.eh.shared.appmanager.user.sync.journal.JournalDataMapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment served for displaying food details and editing it. In addiotional allows update food.
 * <pre>
 * This fragment operate in 3 modes:
 * <li>{@link FoodDetailsFragment.FoodDetailsMode#ADD} - Used to show few foods details and add food to journal.</li>
 * <li>{@link FoodDetailsFragment.FoodDetailsMode#UPDATE} - User can edit food details and mealtype, after that invoke update of food entity.</li>
 * <li>{@link FoodDetailsFragment.FoodDetailsMode#DELETE} - User forced to delete food from journal or may edit details of this food entity.</li>
 * </pre>
 */
public class FoodDetailsFragment extends JMFragment implements IJournalRequestListener {

    static final private String TAG = FoodDetailsFragment.class.getSimpleName();
    static private final Logger LOG = Logger.getLogger(TAG);

    /**
     * Argument keys are prefixed with the class name so they cannot clash with other keys in the
     * same Bundle.
     */
    static private final String JOURNAL_KEY = TAG + ".JOURNAL_KEY";
    static private final String JOURNAL_ENTRY_KEY = TAG + ".JOURNAL_ENTRY_KEY";
    static private final String MEAL_TYPE_KEY = TAG + ".MEAL_TYPE_KEY";
    static private final String FOOD_HISTORY_KEY = TAG + ".FOOD_HISTORY_KEY";
    static private final String MODE_KEY = TAG + ".MODE_KEY";

    private Journal journal;
    /**
     * Only set for entries opened through getDeleteUpdateInstance; in ADD mode it stays null until
     * prepareJournalEntry creates one.
     */
    private JournalEntry journalEntry;
    private MealType mealType;
    private FoodHistory food;
    private ArrayList<MealType> mealTypes;
    /**
     * ADD is fixed for the fragment's life, while DELETE and UPDATE are swapped by
     * userChangedValues as the user edits.
     */
    private FoodDetailsMode mode;

    private JournalRequestsFacade journalRequestsFacade;

    /**
     * Working copies of the user's choices, seeded in onCreate and changed by the picker and the
     * edit dialog; the original journal date, mealType and journalEntry stay untouched so changes
     * can be detected against them.
     */
    private float userSelectedServingSize = 0;
    private MealType userSelectedMealType = null;
    private Date userSelectedDate = null;

    private JournalBroadcastReceiver broadcastReceiver;
    private String gramValuePattern;
    private String milligramValuePattern;

    /**
     * Get fragment instance sets to {@link FoodDetailsMode#ADD} mode.
     * 
     * @param journal
     *        journal for witch user want to add food
     * @param selectedMealtype
     *        user selected meal type
     * @param food
     *        food to add
     * @return Instance of fragment for add operation.
     */
    public static FoodDetailsFragment getAddInstance(Journal journal, MealType selectedMealtype, FoodHistory food) {
        FoodDetailsFragment fragment = getInstance(journal, selectedMealtype, food, FoodDetailsMode.ADD);
        return fragment;
    }

    /**
     * Set fragment to {@link FoodDetailsMode#DELETE} mode
     * 
     * @param journal
     *        journal
     * @param journalEntry
     *        entity that we want to delete
     * @return Instance of fragment for delete operation.
     */
    public static FoodDetailsFragment getDeleteUpdateInstance(Journal journal, JournalEntry journalEntry) {
        // The entry's own meal type and food seed the arguments, so the screen opens showing what
        // was stored; the entry is then added to the same Bundle that getInstance created.
        FoodDetailsFragment fragment = getInstance(journal, journalEntry.getmMealType(), journalEntry.getmFoodHistory(),
                FoodDetailsMode.DELETE);
        Bundle args = fragment.getArguments();
        args.putParcelable(JOURNAL_ENTRY_KEY, journalEntry);
        return fragment;
    }

    private static FoodDetailsFragment getInstance(Journal journal, MealType selectedMealtype, FoodHistory food, FoodDetailsMode mode) {
        FoodDetailsFragment fragment = new FoodDetailsFragment();
        Bundle args = new Bundle(4);
        args.putParcelable(JOURNAL_KEY, journal);
        args.putParcelable(MEAL_TYPE_KEY, selectedMealtype);
        args.putParcelable(FOOD_HISTORY_KEY, food);
        // The mode travels as its enum name and parseArgs turns it back with valueOf, so renaming
        // a constant breaks any saved arguments.
        args.putString(MODE_KEY, mode.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because every line below reads journal, mealType, food, mode or
        // journalEntry filled in by parseArgs.
        parseArgs(getArguments());
        setHasOptionsMenu(true);
        gramValuePattern = getString(R.string.food_details_gram_pattern);
        milligramValuePattern = getString(R.string.food_details_milligram_pattern);

        journalRequestsFacade = new JournalRequestsFacade(getActivity());

        userSelectedDate = journal.getJournalDate();
        userSelectedMealType = mealType;
        userSelectedServingSize = food.getServingSize();

        // existing entries start from their own serving count
        if (mode != FoodDetailsMode.ADD && journalEntry != null) {
            // For example, a food whose default serving is 1 but which was logged as 2.5 servings
            // opens with the picker at 2.5.
            userSelectedServingSize = journalEntry.getServings();
        }

        // receiver for sync results, registered in onResume()
        broadcastReceiver = new JournalBroadcastReceiver(this);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_add_food_food_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (broadcastReceiver != null) {
            // Registration is paired with onPause, so sync broadcasts reach
            // OnJournalRequestCompleted only while the fragment is resumed.
            broadcastReceiver.registerForBroadcast(broadcastReceiver, getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (broadcastReceiver != null) {
            broadcastReceiver.unregisterForBroadcast(broadcastReceiver, getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        // Meal types load asynchronously, and updateUI runs only when they arrive, so the views
        // stay unfilled until then.
        loadMealtypes();
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LOG.d("onCreateOptionsMenu()");
        // Called again after each supportInvalidateOptionsMenu from userChangedValues, so clearing
        // first keeps only the menu for the current mode.
        menu.clear();
        switch (mode) {
            case ADD:
                inflater.inflate(R.menu.journal_food_details_save_menu, menu);
                break;
            case DELETE:
                inflater.inflate(R.menu.journal_food_details_delete_menu, menu);
                break;
            case UPDATE:
                inflater.inflate(R.menu.journal_food_details_update_menu, menu);
                break;
            default:
                LOG.w("onCreateOptionsMenu(): unhandled mode - " + mode);
        }
    };

    private void logEeventForMealType(String actionType) {
        // Skipped when no meal type is chosen yet, such as an ADD opened without a meal type
        // before the meal types have loaded.
        if (userSelectedMealType != null) {
            AppManager.getInstance().logTrackingEvent("Journal", "Food MealTime - " + userSelectedMealType.getMealType() + " - " + actionType);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.food_details_delete:
                logEeventForMealType("Delete");
                initJournalSync(JournalRequestType.JournalRequestTypeDelete);
                break;
            case R.id.food_details_save:
                logEeventForMealType("Add");
                initJournalSync(JournalRequestType.JournalRequestTypeAdd);
                break;
            case R.id.food_details_update:
                logEeventForMealType("Update");
                initJournalSync(JournalRequestType.JournalRequestTypeUpdate);
                break;
            default:
                LOG.w("Unhandled menu item %x", item.getItemId());
                break;
        }
        // Returns true for every item, including unhandled ones, so no other handler sees these
        // selections.
        return true;
    }

    // ---------------------
    // Event processing
    // ---------------------
    private boolean syncInited = false;

    private void initJournalSync(JournalRequestType requestType) {
        LOG.d("initJournalSync(): JournalRequestType - " + requestType);
        syncInited = true;
        JournalEntry journalEntry = prepareJournalEntry(requestType);
        //@formatter:off
        if (requestType != JournalRequestType.JournalRequestTypeDelete && journal.getJournalDate().compareTo(userSelectedDate) != 0) {
            if (mode == FoodDetailsMode.ADD) {
                journalRequestsFacade.addFoodJournalEntryForDate(journalEntry, userSelectedDate);
            } else if (mode == FoodDetailsMode.UPDATE) {
                journalRequestsFacade.updateDateForfoodJournalEntry(journalEntry, journal, userSelectedDate);
            }
        } else { // normal flow
            // The entry is saved under the journal passed here; its date is set only for adds,
            // from userSelectedDate in prepareJournalEntry.
            journalRequestsFacade.foodJournalEntryRequest(requestType, journalEntry, journal);
        }
        //@formatter:on
    }

    // -------------------
    // Init helpers
    // -------------------
    private void loadMealtypes() {
        // The application context is captured on the UI thread so the background query does not
        // depend on the fragment still being attached.
        final Context appContext = getActivity().getApplicationContext();
        new DatabaseAsyncTask<Void, Void, ArrayList<MealType>>() {

            @Override
            protected ArrayList<MealType> doInBackground(Void... params) {
                JournalFacade journalFacade = new JournalFacade(DBAdapter.getDBAdapter(appContext));
                return journalFacade.getAllMealTypes();
            };

            @Override
            protected void onPostExecute(ArrayList<MealType> result) {
                mealTypes = result;

                // When no meal type came in the arguments, one is picked from the current hour by
                // FoodHelper, and the working copy is set to match so menu actions and the dialog
                // use it.
                if (mealType == null) {
                    mealType = FoodHelper.getMealtypeForTheTimeOfDay(mealTypes);
                    userSelectedMealType = mealType;
                }

                updateUI();
            };
        }.executeTask();
    }

    private void parseArgs(Bundle args) {
        if (args == null) {
            LOG.w("parseArgs(): args is NULL");
            // Only logs and pops the fragment; the fields stay null.
            popFragment();
        } else {
            LOG.d("parseArgs()");
            journal = args.getParcelable(JOURNAL_KEY);
            journalEntry = args.getParcelable(JOURNAL_ENTRY_KEY);
            mealType = args.getParcelable(MEAL_TYPE_KEY);
            food = args.getParcelable(FOOD_HISTORY_KEY);
            mode = FoodDetailsMode.valueOf(args.getString(MODE_KEY));
        }
    }

    /**
     * Reuses the opened entry when there is one, so updates and deletes send back the same object
     * that came in the arguments, with its fields overwritten by the user's current choices.
     */
    private JournalEntry prepareJournalEntry(JournalRequestType requestType) {
        LOG.d("createJournalEntry(): create new journal entry with user selected values");

        if (journalEntry == null) {
            journalEntry = new JournalEntry();
        }

        if (requestType == JournalRequestType.JournalRequestTypeDelete) {
            // A delete is sent as an inactive entry together with a delete sync status from
            // JournalDataMapper.
            journalEntry.setActive(false);
        } else {
            journalEntry.setActive(true);
        }

        if (requestType == JournalRequestType.JournalRequestTypeAdd) {
            journalEntry.setDateCreated(userSelectedDate);
        }

        journalEntry.setmFoodHistory(food);
        journalEntry.setmJournalId(journal.getmJournalId());
        journalEntry.setmSyncStatusId(JournalDataMapper.getActionTypeFromRequest(requestType));
        journalEntry.setmContentType(food.getMContentType());

        // Calories are scaled from the food's per-serving value, e.g. 150 calories per 1 serving
        // with 2 servings chosen gives 300; a NaN result is replaced with 0 so the entry never
        // carries NaN.
        float calories = (userSelectedServingSize * (food.getCalories() / food.getServingSize()));
        if (Float.isNaN(calories)) {
            calories = 0;
        }

        journalEntry.setCalories(calories);
        journalEntry.setServings(userSelectedServingSize);
        journalEntry.setmMealType(userSelectedMealType);

        return journalEntry;
    }

    // -----------------------
    // UI
    // -----------------------
    private TextView foodNameTitle;
    private TextView foodCalories;
    private TextView foodTotalFat;
    private TextView foodSatFat;
    private TextView foodCholesterol;
    private TextView foodSugar;
    private TextView foodSodium;
    private TextView foodCarbs;
    private TextView foodProtein;
    private TextView foodFiber;
    private ServingPicker servingPicker;
    private TextView foodDateTextView;
    private View foodEditBtn;
    private View recipeLabel;

    private void initUI(View view) {
        foodNameTitle = (TextView) view.findViewById(R.id.food_name_title_tv);
        foodCalories = (TextView) view.findViewById(R.id.food_calories_tv);
        foodTotalFat = (TextView) view.findViewById(R.id.food_details_total_fat_tv);
        foodSatFat = (TextView) view.findViewById(R.id.food_details_sat_fat_tv);
        foodCholesterol = (TextView) view.findViewById(R.id.food_details_chol_tv);
        foodSugar = (TextView) view.findViewById(R.id.food_details_sugar_tv);
        foodSodium = (TextView) view.findViewById(R.id.food_details_sodium_tv);
        foodCarbs = (TextView) view.findViewById(R.id.food_details_carb_tv);
        foodProtein = (TextView) view.findViewById(R.id.food_details_protein_tv);
        foodFiber = (TextView) view.findViewById(R.id.food_details_fiber_tv);
        servingPicker = (ServingPicker) view.findViewById(R.id.food_details_serving_picker);
        foodDateTextView = (TextView) view.findViewById(R.id.food_details_date_tv);
        foodEditBtn = view.findViewById(R.id.edit_food_btn);
        // The recipe badge is only left visible when the food is a recipe.
        recipeLabel = view.findViewById(R.id.food_recipe_badge);
        // content type 1 marks a recipe
        if(food.getMContentType() != 1) {
            recipeLabel.setVisibility(View.GONE);
        }

        servingPicker.setOnServingChangeListener(new ServingPicker.OnServingChangeListener() {
            @Override
            public void onServingChange(float servingValue, String servingUnitText) {
                userSelectedServingSize = servingValue;
                // Nutrition refreshes on every picker change, and the mode is re-evaluated so the
                // menu offers update as soon as the servings differ.
                updateFoodNutritionValues(food, userSelectedServingSize);
                userChangedValues();
            }
        });

        foodEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog needs the meal type list, so taps before loadMealtypes finishes do
                // nothing.
                if (mealTypes == null) {
                    LOG.w("foodEditBtn.onClick(): mealTypes not curently loaded ignore click");
                } else {
                    LOG.d("foodEditBtn.onClick(): display EditFoodDetailsDialog");
                    EditFoodDetailsDialog.displayAsDialog(getFragmentManager(), mealTypes, userSelectedMealType, userSelectedDate, new EditFoodDetailsDialog.OnUserDoneListener() {

                        @Override
                        public void onUserDone(MealType newMeal, Date newDate) {
                            LOG.d("onUserDone(): newMeal - %s, newDate - %d", newMeal, newDate.getTime());
                            userSelectedMealType = newMeal;
                            userSelectedDate = newDate;
                            // The date line is refreshed here from the user's choices, whereas
                            // updateUI always shows the stored meal type and journal date.
                            foodDateTextView.setText(convertDateToText(userSelectedMealType, userSelectedDate));
                            userChangedValues();
                        }
                    });
                }
            }
        });
    }

    private void updateUI() {
        foodNameTitle.setText(food.getFoodName());
        // The picker is limited to the food's single serving unit; only the amount can change.
        servingPicker.setDisplayedValues(new String[] { food.getServingUnit() });
        servingPicker.setServingValues(userSelectedServingSize, food.getServingUnit());
        foodDateTextView.setText(convertDateToText(mealType, journal.getJournalDate()));
        updateFoodNutritionValues(food, userSelectedServingSize);
    }

    private void updateFoodNutritionValues(FoodHistory food, float selectedServingSize) {
        LOG.d("updateFoodNutritionValues(): selectedServingSize - " + selectedServingSize);

        DecimalFormat df = new DecimalFormat("#.##");

        // All values are scaled by one ratio, e.g. a 100 g serving with 50 chosen gives 0.5, so 10
        // g fat shows as 5. Calories are truncated to a whole number, while the other values keep
        // at most two decimals with trailing zeros dropped.
        float servingSizeMultip = selectedServingSize / food.getServingSize();
        foodCalories.setText(Integer.toString((int) (food.getCalories() * servingSizeMultip)));
        foodTotalFat.setText(String.format(gramValuePattern, df.format(food.getTotalFat() * servingSizeMultip)));
        foodSatFat.setText(String.format(gramValuePattern, df.format(food.getSaturatedFat() * servingSizeMultip)));
        foodCholesterol.setText(String.format(milligramValuePattern, df.format(food.getCholesterol() * servingSizeMultip)));
        foodSugar.setText(String.format(gramValuePattern, df.format(food.getSugar() * servingSizeMultip)));
        foodSodium.setText(String.format(milligramValuePattern, df.format(food.getSodium() * servingSizeMultip)));
        foodCarbs.setText(String.format(gramValuePattern, df.format(food.getCarbs() * servingSizeMultip)));
        foodProtein.setText(String.format(gramValuePattern, df.format(food.getProtein() * servingSizeMultip)));
        foodFiber.setText(String.format(gramValuePattern, df.format(food.getFiber() * servingSizeMultip)));
    }

    private void userChangedValues() {
        LOG.d("userChangedValues()");
        // In ADD mode the menu stays on save. Otherwise the choices are compared with the stored
        // entry, so this relies on journalEntry being present in DELETE and UPDATE modes.
        if (mode != FoodDetailsMode.ADD) {
            boolean isDateCahnged = DateUtil.isSameDay(journal.getJournalDate(), userSelectedDate) ? false : true;
            boolean isMealTypeChanged = (journalEntry.getmMealType().getmMealTypeId() == userSelectedMealType.getmMealTypeId()) ? false : true;

            // Servings within 0.01 count as unchanged, e.g. stored 1.0 against a picker value of
            // 1.005 keeps DELETE, while 1.1 switches to UPDATE.
            float SERVING_SIZE_EPSILON = 0.01f;
            boolean isServingSizeChanged = Math.abs((journalEntry.getServings() - userSelectedServingSize)) > SERVING_SIZE_EPSILON ? true : false;

            if (isDateCahnged || isMealTypeChanged || isServingSizeChanged) {
                mode = FoodDetailsMode.UPDATE;
            } else {
                // Reverting every edit brings back DELETE, so the menu goes back to the delete
                // action.
                mode = FoodDetailsMode.DELETE;
            }

            // update menu
            JMActivity activity = (JMActivity) getActivity();
            // The activity can be gone if a callback arrives after detach, so the menu refresh is
            // skipped then.
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    private void closeScreen(boolean success) {
        JMActivity activity = (JMActivity) getActivity();

        // Only this host gets a result: on success it receives the chosen day in milliseconds
        // under DAY_TO_OPEN_KEY, and on failure it simply finishes with no result set here.
        if (activity instanceof JournalAddFoodActivity) {
            if (success) {
                Intent data = new Intent();
                data.putExtra("DAY_TO_OPEN_KEY", userSelectedDate.getTime());

                activity.setResult(Activity.RESULT_OK, data);
            }

            activity.finish();
        } else if (activity instanceof JournalTabActivity) {
            JournalTabActivity jmActivity = (JournalTabActivity) activity;

            // Inside the journal tabs the back stack is cleared and the journal is shown for the
            // chosen day, which may differ from the journal first opened.
            jmActivity.clearFragmentsBackStack();
            jmActivity.showJournalForDay(DateUtil.getCalendar(userSelectedDate));
        } else if (activity instanceof RecipesTabActivity || activity instanceof MealPlannerActivity) {
            // Hosts outside the journal pop this fragment and open the journal tabs at the chosen
            // date; any other host is left unchanged.
            popFragment();

            JournalTabActivity.start(activity, userSelectedDate.getTime());
        }

    }

    /**
     * Builds text such as "<meal type> - <day text>", where the day part comes from DateUtil's
     * today/yesterday wording for the calendar date.
     */
    private static String convertDateToText(MealType mealType, Date journalDate) {
        Calendar calendar = DateUtil.getCalendar(journalDate);
        //@formatter:off
        return String.format("%s - %s",mealType.getMealType(), 
                DateUtil.getTodayYesterdayWithDate(calendar));
                
        //@formatter:on
    }

    // -----------------------
    // Synchronization
    // -----------------------
    @Override
    public void OnJournalRequestCompleted(Intent intent) {
        // A successful sync can send several broadcasts; the screen closes only when one reports
        // the sync as finished. A failure closes at once with success false.
        if (syncInited) {
            boolean success = JournalBroadcastReceiver.getRequestStatus(intent);
            boolean isSyncFinished = JournalBroadcastReceiver.getIsFinishedStatus(intent);

            if (success) {
                LOG.d("OnJournalRequestCompleted(): FOOD ADDED SUCCESSFULLY");

                if (isSyncFinished) {
                    // reset sync flag
                    syncInited = false;
                    closeScreen(success);
                } else {
                    LOG.d("OnJournalRequestCompleted(): Sync syccess but not finished, waiting for next intent");
                }
            } else {
                LOG.w("OnJournalRequestCompleted(): ADDING FOOD FAILED");
                closeScreen(success);
                syncInited = false;
            }
        }
    }

    // -----------------------
    // Constants
    // -----------------------
    private static enum FoodDetailsMode {
        /**
         * Mode set by the factory methods; it picks the options menu and, with the chosen date,
         * the request route in initJournalSync.
         */
        ADD,
        UPDATE,
        DELETE
    }
}

/*
 * Collects a custom food's name, calories, serving size and eight nutrient values and submits it
 * as an add request through JournalRequestsFacade when the save menu item is tapped; a FoodHistory
 * passed in the arguments prefills the form. The outcome comes back as a broadcast to the
 * JournalBroadcastReceiver, which is registered only while the fragment is resumed and calls
 * OnJournalRequestCompleted. On success the stored food is reloaded by id on a DatabaseAsyncTask
 * and handed to the host activity; on failure the activity is finished. The customFood field links
 * the two halves: saveCustomFood sets it and the completion callback reads it.
 */
package com.eh.jm.journal.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.eh.android.utils.EditTextUtils;
import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.journal.data.JournalRequestsFacade;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.CustomFood;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.IJournalRequestListener;
import com.eh.shared.appmanager.user.sync.journal.JournalBroadcastReceiver;
import com.eh.shared.appmanager.user.sync.journal.JournalSyncDTOAction;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Screen with UI to add new custom food
 */
public class CreateCustomFoodFragment extends BaseAddFoodFragment
        implements IJournalRequestListener {

    private static final Logger LOG = Logger.getLogger(CreateCustomFoodFragment.class);
    /**
     * Arguments key under which getInstance stores the optional prefill food and parseArgs reads
     * it back.
     */
    private static final String FOOD_KEY = "FOOD_KEY";

    /**
     * Written as the source of every food built by createCustomFoodFromUserInput.
     */
    private static final String USER_FOOD_SOURCE = "UserCustomFood";

    /**
     * Set in onCreateOptionsMenu and null before the menu is built, which is why showProgress and
     * hideProgress check it.
     */
    private MenuItem saveItem;

    private EditText nameEditText;
    private EditText caloriesEditText;
    private TextView servingSize;
    private EditText totalFatEditText;
    private EditText saturatedFatEditText;
    private EditText cholesterolEditText;
    private EditText sodiumEditText;
    private EditText totalCarbsEditText;
    private EditText proteinEditText;
    private EditText sugarEditText;
    private EditText fiberEditText;

    /**
     * Current serving shown in the label; updateServingSizeText overwrites this and servingUnit on
     * every change, so the saved serving always matches what the user sees.
     */
    private float servingValue = 1.0f;
    private String servingUnit = "serving(s)";

    /**
     * Optional food from the arguments; when non-null the form is filled from it once the view
     * exists.
     */
    private FoodHistory food;

    private JournalBroadcastReceiver broadcastReceiver;
    private JournalRequestsFacade journalRequestFacade;
    private JournalFacade journalFacade;

    /**
     * Last food submitted for saving; OnJournalRequestCompleted only takes the success path when
     * this is non-null.
     */
    private CustomFood customFood;

    public static CreateCustomFoodFragment getInstance() {
        return getInstance(null);
    }

    /**
     * A null food is put into the bundle as is, so parseArgs reads back null and the form keeps
     * its defaults.
     */
    public static CreateCustomFoodFragment getInstance(FoodHistory food) {
        CreateCustomFoodFragment fragment = new CreateCustomFoodFragment();
        Bundle args = new Bundle(1);
        args.putParcelable(FOOD_KEY, food);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true);
        parseArgs(getArguments());
        // The receiver calls back into this fragment as its IJournalRequestListener; it is
        // registered in onResume and unregistered in onPause.
        broadcastReceiver = new JournalBroadcastReceiver(this);
        journalFacade = new JournalFacade(DBAdapter.getDBAdapter(getActivity().getApplicationContext()));

        // getMealType returns an empty string when the host is not a JournalAddFoodActivity, so
        // the event name then starts with a space.
        String mealType = getMealType();
        AppManager.getInstance().logTrackingEvent("Journal", mealType + " Create Custom Food");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (broadcastReceiver != null) {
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or other fragments, leaving only this
        // screen's save action.
        menu.clear();
        inflater.inflate(R.menu.journal_create_custom_food_menu, menu);
        saveItem = menu.findItem(R.id.create_custom_food_save);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_add_food_create_custom_food_fragment,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        if (food != null) {
            updateUI();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item counts as handled because true is returned even for unknown ids, which are
        // only logged in hex.
        switch (item.getItemId()) {
            case R.id.create_custom_food_save:
                saveCustomFood();
                break;
            default:
                LOG.w("Unhandled menu item %x", item.getItemId());
                break;
        }
        return true;
    }

    private void showProgress() {
        LOG.d("showProgress()");
        if (saveItem != null) {
            // Swaps the save icon for a spinner while the saved food is reloaded; hideProgress
            // restores the icon by clearing the action view.
            saveItem.setActionView(getSaveProgressBar());
        }
    }

    private void hideProgress() {
        LOG.d("hideProgress()");
        if (saveItem != null) {
            saveItem.setActionView(null);
        }
    }

    private View getSaveProgressBar() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_progress_bar, null);
    }

    private void saveCustomFood() {
        LOG.d("saveCustomFood()");
        // Logged on every tap before validation, so attempts with empty required fields are
        // counted too.
        AppManager.getInstance().logTrackingEvent("Journal", "Custom food created");

        boolean isAllFieldsValidated = validateUserInput();
        LOG.d("saveCustomFood(): isAllFieldsValidated - " + isAllFieldsValidated);
        if (isAllFieldsValidated) {
            // The keyboard is hidden only after validation passes, so on failure it stays up for
            // the field showing the error.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            }
            // The user is needed to build the custom food
            if (UserManager.user == null) {
                // Loads the user from the database when none is loaded, because the build step
                // below reads UserManager.user.mUserId.
                UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(
                        getActivity().getApplicationContext()));
            }
            customFood = createCustomFoodFromUserInput();

            // Created on the first save and reused for later ones.
            if (journalRequestFacade == null) {
                journalRequestFacade = new JournalRequestsFacade(getActivity());
            }
            // The result arrives asynchronously through OnJournalRequestCompleted; nothing on
            // screen changes here.
            journalRequestFacade.customFoodEntryRequest(JournalRequestType.JournalRequestTypeAdd, customFood);
        }
    }

    /**
     * Wraps a FoodHistory built from the fields in a CustomFood tied to the current user, dated
     * now and marked with the add sync action. Nutrients are read from the edit texts, while the
     * serving comes from the picker state held in servingValue and servingUnit.
     */
    private CustomFood createCustomFoodFromUserInput() {
        LOG.d("createCustomFoodFromUserInput()");
        CustomFood customFood = new CustomFood();
        FoodHistory food = new FoodHistory();
        food.setName(EditTextUtils.getStringFromEditText(nameEditText));
        food.setCalories(EditTextUtils.getFloatFromEditText(caloriesEditText));
        food.setServingSize(servingValue);
        food.setServingUnit(servingUnit);
        food.setTotalFat(EditTextUtils.getFloatFromEditText(totalFatEditText));
        food.setSaturatedFat(EditTextUtils.getFloatFromEditText(saturatedFatEditText));
        food.setCholesterol(EditTextUtils.getFloatFromEditText(cholesterolEditText));
        food.setSodium(EditTextUtils.getFloatFromEditText(sodiumEditText));
        food.setCarbs(EditTextUtils.getFloatFromEditText(totalCarbsEditText));
        food.setProtein(EditTextUtils.getFloatFromEditText(proteinEditText));
        food.setSugar(EditTextUtils.getFloatFromEditText(sugarEditText));
        food.setFiber(EditTextUtils.getFloatFromEditText(fiberEditText));
        food.setActive(true);
        food.setUserFood(true);
        food.setGeneric(true);
        food.setMContentType(1);
        food.setmSyncStatusId(1);
        food.setSource(USER_FOOD_SOURCE);
        customFood.setFoodHistory(food);
        customFood.setmUserId(UserManager.user.mUserId);
        customFood.setDateAdded(new Date());
        customFood.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionAdd.getValue());
        return customFood;
    }

    /**
     * Validate user input fields
     * @return true if both fields have values
     */
    private boolean validateUserInput() {
        // Both fields are checked even after the first fails, so every empty field shows its error
        // at once. Focus goes to the first failing field: with both empty, name gets focus and
        // calories only gets the error.
        boolean result = true;

        // Trimmed, so a name of only spaces counts as empty.
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.custom_food_empty_name_error_message));
            nameEditText.requestFocus();
            result = false;
        }
        String calories = caloriesEditText.getText().toString().trim();
        if (TextUtils.isEmpty(calories)) {
            caloriesEditText.setError(getString(R.string.custom_food_empty_calories_error_message));
            if (result) {
                caloriesEditText.requestFocus();
            }
            result = false;
        }

        return result;
    }

    private void parseArgs(Bundle args) {
        if (args == null) {
            LOG.w("parseArgs(): args is NULL");
            return;
        }
        // Stays null when the key holds null, and the form is then not prefilled.
        food = args.getParcelable(FOOD_KEY);
    }

    private void initUI(View view) {
        LOG.d("initUI()");
        nameEditText = (EditText) view.findViewById(R.id.edi_text_name);
        caloriesEditText = (EditText) view.findViewById(R.id.edi_text_calories);
        servingSize = (TextView) view.findViewById(R.id.serving_size_tv);
        totalFatEditText = (EditText) view.findViewById(R.id.edi_text_total_fat);
        saturatedFatEditText = (EditText) view.findViewById(R.id.edi_text_saturated_fat);
        cholesterolEditText = (EditText) view.findViewById(R.id.edi_text_cholesterol);
        sodiumEditText = (EditText) view.findViewById(R.id.edi_text_sodium);
        totalCarbsEditText = (EditText) view.findViewById(R.id.edi_text_total_carbs);
        proteinEditText = (EditText) view.findViewById(R.id.edi_text_protein);
        sugarEditText = (EditText) view.findViewById(R.id.edi_text_sugar);
        fiberEditText = (EditText) view.findViewById(R.id.edi_text_fiber);

        // Clears the validation error on any edit, so the message disappears as soon as the user
        // types.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        caloriesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                caloriesEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Shows the default serving and, through updateServingSizeText, stores it again in the two
        // fields.
        updateServingSizeText(servingValue, servingUnit);
        servingSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current value and unit; its callback updates both fields
                // and the label, so the next save uses the chosen serving.
                ServingPickerDialog.displayAsDialog(getFragmentManager(), servingValue, servingUnit,
                        new ServingPickerDialog.OnServingSelectedListener() {
                    @Override
                    public void onServingSelected(float value, String unit) {
                        updateServingSizeText(value, unit);
                    }
                });
            }
        });

        // Editable fields are prefilled with '0' and when user sets focus on one of these fields
        // they should be empty, but if no value is typed in and focus moves to another field -
        // '0' should be put in previously focused field
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cast holds because this listener is attached only to the eight EditText
                // nutrient fields below.
                EditText et = (EditText) v;
                String text = et.getText().toString().trim();
                if (hasFocus) {
                    // Only an exact "0" is cleared on focus; a prefilled "0.0" written by updateUI
                    // stays in place.
                    if (TextUtils.equals("0", text)) {
                        et.setText("");
                    }
                } else {
                    // A nutrient field left blank gets "0" back when focus leaves it; name and
                    // calories have no such listener.
                    if (TextUtils.isEmpty(text)) {
                        et.setText("0");
                    }
                }
            }
        };
        totalFatEditText.setOnFocusChangeListener(focusListener);
        saturatedFatEditText.setOnFocusChangeListener(focusListener);
        cholesterolEditText.setOnFocusChangeListener(focusListener);
        sodiumEditText.setOnFocusChangeListener(focusListener);
        totalCarbsEditText.setOnFocusChangeListener(focusListener);
        proteinEditText.setOnFocusChangeListener(focusListener);
        sugarEditText.setOnFocusChangeListener(focusListener);
        fiberEditText.setOnFocusChangeListener(focusListener);
    }

    /**
     * Called only when food is non-null; floats go through String.valueOf, so 120 calories shows
     * as "120.0".
     */
    private void updateUI() {
        nameEditText.setText(food.getFoodName());
        caloriesEditText.setText(String.valueOf(food.getCalories()));
        // Also copies the food's serving into servingValue and servingUnit, so a save keeps it
        // unless the user picks another.
        updateServingSizeText(food.getServingSize(), food.getServingUnit());
        totalFatEditText.setText(String.valueOf(food.getTotalFat()));
        saturatedFatEditText.setText(String.valueOf(food.getSaturatedFat()));
        cholesterolEditText.setText(String.valueOf(food.getCholesterol()));
        sodiumEditText.setText(String.valueOf(food.getSodium()));
        totalCarbsEditText.setText(String.valueOf(food.getCarbs()));
        proteinEditText.setText(String.valueOf(food.getProtein()));
        sugarEditText.setText(String.valueOf(food.getSugar()));
        fiberEditText.setText(String.valueOf(food.getFiber()));
    }

    private void updateServingSizeText(float servValue, String unit) {
        servingValue = servValue;
        servingUnit = unit;
        // Example: 1.5 with "cup" shows "1.5 cup", 2.0 with "serving(s)" shows "2 serving(s)", and
        // 0.3333 shows "0.333".
        DecimalFormat df = new DecimalFormat("#.###");         // Up to three digits after '.'
        String text = String.format("%s %s", df.format(servValue), unit);
        servingSize.setText(text);
    }

    /**
     * Close screen with some result.<br/>
     * @param food result
     */
    private void closeScreen(FoodHistory food) {
        // The cast requires a JournalAddFoodActivity host.
        JournalAddFoodActivity activity = (JournalAddFoodActivity) getActivity();
        // Null comes from a failed request or a lookup that found nothing; the activity is
        // finished instead of receiving a selection.
        if(food == null) {
            activity.finish();
        } else {
            activity.onUserSelectFood(food);
        }
    }

    @Override
    public void OnJournalRequestCompleted(Intent intent) {
        // Success flag is read from the broadcast intent by the receiver class.
        boolean success = JournalBroadcastReceiver.getRequestStatus(intent);
        // Also needs customFood, so a completion is only acted on when this instance has submitted
        // a food.
        if (success && customFood != null) {
            LOG.d("CUSTOM FOOD ADDED SUCCESSFULLY");
            DatabaseAsyncTask<View, View, FoodHistory> task = new DatabaseAsyncTask<View, View, FoodHistory>() {
                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected FoodHistory doInBackground(View... params) {
                    // Reloads the stored food by the history id held in customFood.
                    return journalFacade.getFoodFromId(customFood.getmFoodHistoryId(), 0);
                }

                @Override
                protected void onPostExecute(FoodHistory result) {
                    hideProgress();
                    // Order: spinner shown before the lookup, hidden after it, then the result
                    // goes to closeScreen.
                    closeScreen(result);
                }
            };
            task.executeTask();
        } else {
            LOG.w("ADDING CUSTOM FOOD FAILED");
            // Failure path finishes the host activity without selecting any food.
            closeScreen(null);
        }
    }

}

/*
 * Dialog that lets the user change a food entry's meal type and date. Callers build it through
 * getInstance or displayAsDialog, which put the choices, current meal type and date into the
 * fragment arguments; onCreate reads them back into fields. The dialog view holds a two-page
 * ViewPager, page 0 for meal type and page 1 for date, kept in step with a RadioGroup of titles in
 * both directions. Pressing Done reads the selection from MealtypeAndDateAdapter and hands it to
 * the OnUserDoneListener.
 */
package com.eh.jm.journal.food;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.MealType;

import java.util.ArrayList;
import java.util.Date;

public class EditFoodDetailsDialog extends DialogFragment {

    public static final String TAG = EditFoodDetailsDialog.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    private static final String MEAL_VALUES_KEY = TAG.concat(".MEAL_VALUES_KEY");
    private static final String MEAL_TYPE_KEY = TAG.concat(".MEAL_TYPE_KEY");
    private static final String DATE_KEY = TAG.concat(".DATE_KEY");

    /**
     * Callback that receives the meal type and date selected when the user presses Done.
     */
    public static interface OnUserDoneListener {
        void onUserDone(MealType mealType, Date date);
    }

    /**
     * Held only in a field and not in the arguments, so a dialog re-created by the system has no
     * listener until one is set again.
     */
    private OnUserDoneListener listener;
    private MealtypeAndDateAdapter adapter;
    private RadioGroup titles;

    private ArrayList<MealType> displayedValues;
    private MealType mealType;
    /**
     * The date starts as the current time and is overwritten in place by parseArgs.
     */
    private Date date = new Date();

    private ViewPager mealTimeDateViewpager;

    /**
     * Creates the dialog, attaches the listener and shows it under TAG, so callers can find it
     * again by that tag.
     */
    public static EditFoodDetailsDialog displayAsDialog(FragmentManager manager,
            ArrayList<MealType> displayedValues, MealType mealType, Date date,
            OnUserDoneListener listener) {
        EditFoodDetailsDialog dialogFragment = getInstance(displayedValues, mealType, date);
        dialogFragment.setOnUserDoneListener(listener);
        dialogFragment.setCancelable(true);
        dialogFragment.show(manager, TAG);
        return dialogFragment;
    }

    /**
     * The date is stored as epoch milliseconds, so the date argument must not be null; for example
     * a date at 1000 ms is saved as the long 1000.
     */
    public static EditFoodDetailsDialog getInstance(ArrayList<MealType> displayedValues,
            MealType mealType, Date date) {
        Bundle args = new Bundle(3);
        args.putParcelableArrayList(MEAL_VALUES_KEY, displayedValues);
        args.putParcelable(MEAL_TYPE_KEY, mealType);
        args.putLong(DATE_KEY, date.getTime());

        EditFoodDetailsDialog fragment = new EditFoodDetailsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed before onCreateDialog runs, so the fields are filled when the
        // ViewPager adapter is built.
        parseArgs(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.food_details_edit_food_title);
        builder.setView(createDialogView());
        builder.setPositiveButton(R.string.food_details_menu_item_done,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen values come from the adapter rather than from the fields,
                        // which still hold the values the dialog opened with.
                        mealType = adapter.getSelectedMealType();
                        date = adapter.getSelectedDate();
                        LOG.d("PositiveButton.onClick()");
                        if (listener != null) {
                            listener.onUserDone(mealType, date);
                            EditFoodDetailsDialog.this.dismissAllowingStateLoss();
                        }
                    }
                });
        return builder.create();
    }

    public void setOnUserDoneListener(OnUserDoneListener listener) {
        this.listener = listener;
    }

    private void parseArgs(Bundle args) {
        // Without arguments there is nothing to edit, so the dialog closes itself.
        if (args == null) {
            LOG.w("parseArgs(): args is NULL");
            dismissAllowingStateLoss();
        } else {
            LOG.d("parseArgs()");
            displayedValues = args.getParcelableArrayList(MEAL_VALUES_KEY);
            mealType = args.getParcelable(MEAL_TYPE_KEY);
            // If the date key is missing, the current time is used instead.
            date.setTime(args.getLong(DATE_KEY, System.currentTimeMillis()));
        }
    }

    private View createDialogView() {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.journal_food_details_edit_food, null);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mealTimeDateViewpager = (ViewPager) view.findViewById(R.id.food_edit_view_pager);
        // The adapter is assigned to the field inside this call because the Done handler reads the
        // selection from it.
        mealTimeDateViewpager.setAdapter(adapter = new MealtypeAndDateAdapter(getActivity(),
                displayedValues, mealType, date));

        mealTimeDateViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the title radio buttons in step with swipes: position 0 checks the
                // meal-time title and position 1 checks the date title.
                switch (position) {
                case 0:
                    titles.check(R.id.food_meailtime_indicator);
                    break;
                case 1:
                    titles.check(R.id.food_date_indicator);
                    break;
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // titles is assigned after the page listener is installed; this works because that
        // listener runs only on later page changes.
        titles = (RadioGroup) view.findViewById(R.id.food_edit_titles);
        titles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tapping a title moves the pager to the matching page, which is the reverse of
                // the page listener above.
                switch (checkedId) {
                case R.id.food_meailtime_indicator:
                    mealTimeDateViewpager.setCurrentItem(0);
                    break;
                case R.id.food_date_indicator:
                    mealTimeDateViewpager.setCurrentItem(1);
                    break;
                default:
                    LOG.w("Unknown Radio Button: " + checkedId);
                    break;
                }
            }
        });
    }
}

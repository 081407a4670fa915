/*
 * Lets the user pick a date in a dialog that starts at a given date and is capped at tomorrow,
 * then hands the chosen date to a listener. getInstance stores the start date as milliseconds in
 * the arguments. onCreateDialog parses them into the calendar field before building the picker,
 * because picker setup reads that field. The listener is set directly by displayAsDialog, or found
 * again after recreation from the target fragment or host activity. The title tracks the selected
 * date, and Done passes the tidied date on.
 */
package com.eh.jm.journal.exercise;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import com.eh.android.utils.DateUtil;
import com.eh.jm.R;
import com.eh.jm.journal.food.EditFoodDetailsDialog;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public final static String TAG = EditFoodDetailsDialog.class.getSimpleName();
    private final static String DATE_KEY = TAG.concat(".DATE_KEY");

    private DatePicker datePicker;
    private OnDateSelectListener listener;

    /**
     * Starts as today and is overwritten from the arguments. The picker's change handler also
     * moves it to each picked date.
     */
    private Calendar calendar = DateUtil.getToday();

    public interface OnDateSelectListener {

        void onUserDone(Calendar calendar);
    }

    public static DatePickerDialogFragment displayAsDialog(FragmentManager fm, Calendar calendar, OnDateSelectListener listener) {
        DatePickerDialogFragment dialogFragment = getInstance(calendar);
        dialogFragment.setOnUserDoneListener(listener);
        // Registering the listener as target fragment lets restoreListener find it after the
        // dialog is recreated and the plain field is lost.
        if (listener instanceof Fragment) {
            dialogFragment.setTargetFragment((Fragment) listener, 0);
        }
        dialogFragment.setCancelable(true);
        dialogFragment.show(fm, TAG);
        return dialogFragment;
    }

    private void setOnUserDoneListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public static DatePickerDialogFragment getInstance(Calendar calendar) {
        Bundle args = new Bundle(1);

        args.putLong(DATE_KEY, calendar.getTimeInMillis());

        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        parseArgs(getArguments());
        // Only null after recreation or when no listener was given. Otherwise the one set by
        // displayAsDialog is kept.
        if (listener == null) {
            restoreListener();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle(calendar));

        builder.setView(datePicker = createDialogView());

        builder.setPositiveButton(R.string.food_details_menu_item_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the picker at click time, so the result is the date currently shown,
                // including any clamp to tomorrow.
                calendar.set(
                        datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth()
                );
                DateUtil.tidyDate(calendar);
                // Without a listener the click neither reports the date nor calls
                // dismissAllowingStateLoss itself.
                if (listener != null) {
                    listener.onUserDone(calendar);
                    // dismissAllowingStateLoss does not throw if the host state has already been
                    // saved.
                    dismissAllowingStateLoss();
                }
            }
        });

        return builder.create();
    }

    private String getTitle(Calendar calendar) {
        return DateUtil.getTodayYesterdayWithFullDate(calendar);
    }

    private void restoreListener() {
        // The target fragment takes priority over the activity. If neither implements the
        // interface, the listener stays null.
        if (getTargetFragment() instanceof OnDateSelectListener) {
            listener = (OnDateSelectListener) getTargetFragment();
        } else if (getActivity() instanceof OnDateSelectListener) {
            listener = (OnDateSelectListener) getActivity();
        }
    }

    private DatePicker createDialogView() {
        DatePicker datePicker = (DatePicker) LayoutInflater.from(getActivity()).inflate(R.layout.food_details_datepicker, null);
        // setCalendarViewShown and setMaxDate need API 11. Older devices rely only on the manual
        // clamp in the change handler.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setupDatePickerApi11(datePicker);
        } else {
            setupDatePickerApi10(datePicker);
        }

        return datePicker;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starts from DateUtil.getToday() and overrides only year, month and day.
        Calendar newCalendar = DateUtil.getToday();

        newCalendar.set(Calendar.YEAR, year);
        newCalendar.set(Calendar.MONTH, month);
        newCalendar.set(Calendar.DAY_OF_MONTH, day);

        if (listener != null) {
            listener.onUserDone(newCalendar);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupDatePickerApi11(DatePicker datePicker) {
        datePicker.setCalendarViewShown(false);

        // The upper bound is tomorrow, matching the clamp in the change handler.
        datePicker.setMaxDate(DateUtil.getTomorrow().getTimeInMillis());

        setupDatePickerApi10(datePicker);
    }

    private void setupDatePickerApi10(DatePicker datePicker) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // init seeds the picker with the calendar field's date, so parseArgs must have run before
        // this.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);

                Calendar tomorrow = DateUtil.getTomorrow();
                String title;
                // If tomorrow is day 11 and the user picks day 14, the picker is reset to day 11
                // and the title shows tomorrow.
                if (calendar.after(tomorrow)) {
                    int maxYear = tomorrow.get(Calendar.YEAR);
                    int maxMonthOfYear = tomorrow.get(Calendar.MONTH);
                    int maxDayOfMonth = tomorrow.get(Calendar.DAY_OF_MONTH);

                    // Passing this keeps the same handler attached after the reset.
                    view.init(maxYear, maxMonthOfYear, maxDayOfMonth, this);

                    title = getTitle(tomorrow);
                } else {
                    title = getTitle(calendar);
                }

                // getDialog can return null when no dialog is currently attached, so the title
                // update is skipped then.
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.setTitle(title);
                }
            }
        });
    }

    private void parseArgs(Bundle args) {
        // Missing arguments leave the calendar at today. Bundle.getLong returns 0 if the key is
        // absent.
        if (args != null) {
            long time = args.getLong(DATE_KEY);
            this.calendar.setTimeInMillis(time);
        }
    }
}

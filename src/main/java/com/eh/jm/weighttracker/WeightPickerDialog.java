/*
 * Shows a weight picker in a dialog fragment and reports the chosen weight and unit to a listener
 * when the save button is pressed. getInstance stores the starting weight and unit in the fragment
 * arguments, and onCreateDialog reads them back and builds the dialog around the picker. Every
 * picker change rewrites the title through getDialogTitle, which also records that weight and unit
 * in currentWeight and currentUnit. The save button passes those recorded fields on, so the
 * reported value is the one the title last showed.
 */
package com.eh.jm.weighttracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;

import com.eh.android.utils.logger.Logger;
import com.eh.android.utils.uicomponents.pickers.WeightPicker;
import com.eh.jm.R;

public class WeightPickerDialog extends DialogFragment {
    private static final String CURRENT_WEIGHT_TEXT_PATTERN = "%.1f %s";
    private static final String CURRENT_WEIGHT_INTEGER_TEXT_PATTERN = "%d %s";

    private static final String TAG = WeightPickerDialog.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Bundle keys carry the class name as a prefix.
     */
    public static final String WEIGHT_VALUE_KEY = TAG.concat(".WEIGHT_VALUE_KEY");
    public static final String CURRENT_WEIGHT_VALUE = TAG.concat(".CURRENT_WEIGHT_VALUE");
    public static final String CURRENT_UNIT_VALUE = TAG.concat(".CURRENT_UNIT_VALUE");

    private OnWeightSelectedListener onWeightSelectedListener;

    private String currentUnit;
    private double currentWeight;

    public interface OnWeightSelectedListener {
        void onWeightSelected(double weight, String unit);
    }

    public static void displayAsDialog(FragmentManager fm, double currentWeight, String currentUnit,
                                       OnWeightSelectedListener listener) {
        WeightPickerDialog fragment = getInstance(currentWeight, currentUnit);
        // The listener is kept in a field, not in the arguments bundle.
        fragment.onWeightSelectedListener = listener;
        fragment.show(fm, TAG);
    }

    public static WeightPickerDialog getInstance(double currentWeight, String currentUnit) {
        Bundle args = new Bundle(2);
        args.putDouble(CURRENT_WEIGHT_VALUE, currentWeight);
        args.putString(CURRENT_UNIT_VALUE, currentUnit);
        WeightPickerDialog fragment = new WeightPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        parseArgs(getArguments());

        // A dark dialog, so the picker's white digits (createView) stay readable under the light app theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);

        builder.setTitle(getDialogTitle(currentWeight, currentUnit));

        builder.setView(createView());

        builder.setPositiveButton(R.string.weight_tracker_save_weight, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onUserSelectCurrentWeight();
            }
        });

        return builder.create();
    }

    private String getDialogTitle(double weight, String units){
        // These assignments are what make a picker change reach the saved value.
        currentWeight = weight;
        currentUnit = units;
        boolean isIntegerWeight;
        // A fractional part under 0.1 shows as a whole number, so 70.05 kg titles as "70 kg" and
        // 70.5 kg as "70.5 kg".
        if (weight - (int)weight < 0.1) {
            isIntegerWeight = true;
        } else {
            isIntegerWeight = false;
        }
        String title;
        if (isIntegerWeight) {
            title = String.format(CURRENT_WEIGHT_INTEGER_TEXT_PATTERN, (int)currentWeight, currentUnit);
        } else {
            title = String.format(CURRENT_WEIGHT_TEXT_PATTERN, currentWeight, currentUnit);
        }
        // The formatted weight fills the pattern from the string resource.
        return getString(R.string.weight_picker_current_weight_pattern, title);
    }

    private void parseArgs(Bundle bundle){
        // With no arguments the fields keep their defaults, a weight of 0 and no unit.
        if (bundle != null) {
            currentWeight = bundle.getDouble(CURRENT_WEIGHT_VALUE);
            currentUnit = bundle.getString(CURRENT_UNIT_VALUE);
        }
    }

    private View createView() {
        WeightPicker weightPicker = new WeightPicker(getActivity());
        weightPicker.setTextColor(Color.WHITE);
        // The whole-number column comes from the picker class, and the fraction and unit columns
        // come from array resources.
        String[] intValues = WeightPicker.generateWeightIntegerValues();
        String[] fractValues = getResources().getStringArray(R.array.weight_picker_fractional_values);
        String[] unitsValues = getResources().getStringArray(R.array.weight_picker_unit_values);

        weightPicker.setDisplayedValues(intValues, fractValues, unitsValues);
        weightPicker.setOnWeightChangeListener(new WeightPicker.OnWeightChangeListener() {
            @Override
            public void onWeightChange(int integerPart, double fractionalPart, String units) {
                // The dialog can be absent while it is still being built, so the title update is
                // skipped then.
                Dialog dialog = getDialog();
                if (dialog != null) {
                    getDialog().setTitle(getDialogTitle(integerPart + fractionalPart, units));
                }
            }
        });

        // The starting value is set after the listener is attached and the columns are filled.
        weightPicker.setWeight(currentWeight, currentUnit);
        weightPicker.setGravity(Gravity.CENTER);
        return weightPicker;
    }

    private void onUserSelectCurrentWeight() {
        LOG.d("saveCurrentWeight(): %.1f %s", currentWeight, currentUnit);
        // Without a listener the dialog just closes.
        if (onWeightSelectedListener != null) {
            onWeightSelectedListener.onWeightSelected(currentWeight, currentUnit);
        }
        dismiss();
    }
}

package com.eh.jm.journal.food;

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
import com.eh.android.utils.uicomponents.pickers.ServingPicker;
import com.eh.jm.R;

/**
 * Picker dialog shown set of {@link ServingPicker}, present user with serving of one
 * food and serving units.
 *<p>
 * You should use {@link #getInstance(float, String)}
 * or {@link #displayAsDialog(FragmentManager, float, String, OnServingSelectedListener)} for creation
 * of new ServingPickerDialog. Must call {@link #setOnServingSelectedListener(OnServingSelectedListener)} for get serving selection
 * from dialog.
 *</p>
 */
public class ServingPickerDialog extends DialogFragment {

    private static final String TAG = ServingPickerDialog.class.getSimpleName();

    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Keys are prefixed with the class tag so they stay distinct in the arguments bundle.
     */
    private static final String SERVING_VALUE_KEY = TAG.concat(".SERVING_VALUE_KEY");
    private static final String SERVING_UNIT_KEY = TAG.concat(".SERVING_UNIT_KEY");

    private float servingValue;
    private String servingUnit;

    /**
     * Held only on the instance, not in the arguments, so it is lost when the system recreates the
     * dialog. With no listener, the positive button just dismisses.
     */
    private OnServingSelectedListener listener;

    /**
     * Create new instance of {@link ServingPickerDialog} by presenting serving value and serving unit.
     * @return new instance of {@link ServingPickerDialog}
     */
    public static ServingPickerDialog getInstance(float servingValue, String servingUnit) {

        Bundle args = new Bundle(3);
        args.putFloat(SERVING_VALUE_KEY, servingValue);
        args.putString(SERVING_UNIT_KEY, servingUnit);
        ServingPickerDialog fragment = new ServingPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call this method for create new ServingPickerDialog and displaying it over current activity.
     */
    public static void displayAsDialog(FragmentManager fm, float servingValue, String servingUnit, OnServingSelectedListener listener) {

        ServingPickerDialog fragment = getInstance(servingValue, servingUnit);
        fragment.setOnServingSelectedListener(listener);
        // The class tag is used as the fragment tag for the transaction.
        fragment.show(fm, TAG);
    }

    //-------------------- LIFE CYCLE METHODS -------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments are read each time the dialog is built, so a rebuilt dialog starts from the
        // original values, not from earlier picker changes.
        parseArgs(getArguments());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.custom_food_serving_deatils);

        builder.setView(createView());
        builder.setPositiveButton(R.string.custom_food_select_serving, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the latest values stored by onServingChange, or the initial ones if the
                // picker was never changed.
                LOG.d("onUserSelectServing(): new serving - %f %s", servingValue, servingUnit);
                if(listener != null) {
                    listener.onServingSelected(servingValue, servingUnit);
                }
                ServingPickerDialog.this.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Setter for {@link OnServingSelectedListener}
     * @param listener of selected serving
     */
    public void setOnServingSelectedListener(OnServingSelectedListener listener) {

        this.listener = listener;
    }

    // -------------------- INIT METHODS --------------------------------------------------------------------

    private void parseArgs(Bundle args) {
        LOG.d("parseArgs()");

        if(args == null) {
            // Without arguments the picker starts at 0 with the "serving(s)" unit.
            LOG.w("parseArgs(): args is NULL use default init values");
            servingValue = 0.0f;
            servingUnit = "serving(s)";
        } else {
            // Missing keys give 0.0f for the value and null for the unit.
            servingValue = args.getFloat(SERVING_VALUE_KEY);
            servingUnit = args.getString(SERVING_UNIT_KEY);
        }
    }

    private View createView() {

        ServingPicker servingPicker = new ServingPicker(getActivity());
        servingPicker.setTextColor(Color.WHITE);
        String[] unitsValues = getResources().getStringArray(R.array.serving_unit_values);
        // The selectable units come from the serving_unit_values resource array.
        servingPicker.setDisplayedValues(unitsValues);
        servingPicker.setServingValues(servingValue, servingUnit);
        servingPicker.setOnServingChangeListener(new ServingPicker.OnServingChangeListener() {
            @Override
            public void onServingChange(float value, String unit) {
                LOG.d("onServingChange(): new serving - %f %s", value, unit);
                // Stored on every change because the positive button reads these fields, not the
                // picker.
                servingValue = value;
                servingUnit = unit;
            }
        });
        servingPicker.setGravity(Gravity.CENTER);
        return servingPicker;
    }

    // --------- OnServingSelectedListener interface -----------------------------------------

    /**
     * Interface for providing listener for serving picker selection.
     * @see ServingPickerDialog
     */
    public interface OnServingSelectedListener {

        /**
         * Called when user select {@link ServingPickerDialog} serving(s) value and unit.
         */
        void onServingSelected(float servingValue, String servingUnit);
    }
}

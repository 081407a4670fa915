package com.eh.jm.journal.food;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.FoodHistory;

/**
 * Dialog to display when user tries to add a custom food with the same name
 */
public class CustomFoodAlreadyAddedDialog extends DialogFragment {

    private static final String TAG = CustomFoodAlreadyAddedDialog.class.getSimpleName();

    private static final String FOOD_KEY = TAG + ".FOOD_KEY";
    private static final String FOOD_FROM_DB_KEY = TAG + ".FOOD_FROM_DB_KEY";

    private FoodHistory food;
    private FoodHistory foodFromDatabase;

    /**
     * Set only by display(), not stored in the arguments. A dialog the framework recreates has no
     * listener, and choices then reach no one.
     */
    private OnUserSelectActionListener listener;

    /** Listens for user selection */
    public interface OnUserSelectActionListener {
        /**
         * <p>
         *     User selects whether to add a new food or use one fetched from a database as a result.
         * </p>
         * @param food - food to add into the journal (or null).
         */
        void onUserSelectAction(FoodHistory food);
    }

    /**
     * Displays dialog
     * @param manager - manager to create a dialog fragment
     * @param food - food to be added
     * @param foodFromDatabase - food from the database
     * @param listener to deliver results
     * @return dialog that has created
     */
    public static CustomFoodAlreadyAddedDialog display(FragmentManager manager,
                                                       FoodHistory food,
                                                       FoodHistory foodFromDatabase,
                                                       OnUserSelectActionListener listener) {
        CustomFoodAlreadyAddedDialog dialog = new CustomFoodAlreadyAddedDialog();
        dialog.listener = listener;
        Bundle args = new Bundle(2);
        args.putParcelable(FOOD_KEY, food);
        args.putParcelable(FOOD_FROM_DB_KEY, foodFromDatabase);
        dialog.setArguments(args);
        // Cancelling by back or by touching outside closes the dialog without calling the
        // listener.
        dialog.setCancelable(true);
        dialog.show(manager, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fields are read here rather than in display(), so they are also restored from the
        // arguments when the dialog is recreated.
        parseArgs(getArguments());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.custom_food_already_added_title);
        builder.setMessage(R.string.custom_food_already_added_message);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FoodHistory result = null;
                // The negative button means "use existing" and the positive button means "create
                // new". Any other button value yields null.
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        result = foodFromDatabase;
                        break;
                    case AlertDialog.BUTTON_POSITIVE:
                        result = food;
                        break;
                    default:
                }
                if (listener != null) {
                    listener.onUserSelectAction(result);
                }
                dismiss();
            }
        };
        builder.setPositiveButton(R.string.custom_food_create_new, clickListener);
        builder.setNegativeButton(R.string.custom_food_use_existing, clickListener);

        return builder.create();
    }

    private void parseArgs(Bundle args) {
        if (args == null) {
            // Without arguments the dialog dismisses itself, and both foods stay null.
            dismiss();
            return;
        }

        food = args.getParcelable(FOOD_KEY);
        foodFromDatabase = args.getParcelable(FOOD_FROM_DB_KEY);
    }

}

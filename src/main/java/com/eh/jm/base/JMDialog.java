/*
 * Groups three DialogFragment types that share one helper. The helper stores a title and message
 * in the fragment's arguments bundle, shows the fragment in the given FragmentManager tagged with
 * its class's simple name, and returns it. Each type's onCreateDialog reads those arguments back,
 * so the text is kept when the framework recreates the fragment. The progress type passes nulls
 * and shows a fixed message from resources instead.
 */
package com.eh.jm.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.eh.jm.R;

/**
 * The app's dialogs, each shown through a support {@link FragmentManager}.
 */
public class JMDialog {

    /**
     * These bundle keys are shared by showDialog and every onCreateDialog; changing one without
     * the others gives null text.
     */
    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";

    private static <T extends DialogFragment> T showDialog(T dialog, FragmentManager fm, String title, String message) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        dialog.setArguments(args);
        // Every dialog of one type gets the same tag, so two shown at once cannot be told apart by
        // tag.
        dialog.show(fm, dialog.getClass().getSimpleName());
        return dialog;
    }

    /** A plain message with an optional title and an OK button. */
    public static class JMTextDialog extends DialogFragment {

        public static JMTextDialog display(FragmentManager fm, String title, String message) {
            return showDialog(new JMTextDialog(), fm, title, message);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null title, which display allows, leaves the dialog without a title area.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString(TITLE_KEY))
                    .setMessage(getArguments().getString(MESSAGE_KEY))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }

    /** A spinner shown while work is in progress. */
    public static class JMProgressDialog extends DialogFragment {

        public static JMProgressDialog display(FragmentManager fm) {
            return showDialog(new JMProgressDialog(), fm, null, null);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            // The message comes from resources, so the null arguments set by display are never
            // read.
            dialog.setMessage(getString(R.string.progress_dialog_message));
            return dialog;
        }
    }

    /** A title and message in the app's alert layout. */
    public static class JMStyledDialog extends DialogFragment {

        public static JMStyledDialog display(FragmentManager fm, String title, String message) {
            return showDialog(new JMStyledDialog(), fm, title, message);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflated with a null parent because the builder's setView attaches the view to the
            // dialog.
            View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog, null);
            ((TextView) view.findViewById(R.id.AlertDialogTitleView)).setText(getArguments().getString(TITLE_KEY));
            ((TextView) view.findViewById(R.id.AlertDialogSubTitleView)).setText(getArguments().getString(MESSAGE_KEY));
            return new AlertDialog.Builder(getActivity()).setView(view)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
    }
}

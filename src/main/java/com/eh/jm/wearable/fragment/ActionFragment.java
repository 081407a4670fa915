package com.eh.jm.wearable.fragment;

import static com.eh.jm.wearable.utils.Logger.LOG;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eh.jm.R;

/**
 * Shows a row of position markers for NEXT or a single stop marker for FINISH. A tap broadcasts
 * the action locally and a long press finishes the activity.
 */
public class ActionFragment extends Fragment implements OnClickListener, OnLongClickListener {

    // Enum defines the possible actions
    public enum Action {
        // user should perform next exercise
        NEXT,
        // user should finish the exercises
        FINISH;

        public static String ACTION_KEY = "ACTION_KEY";
    }

    private static final String CURRENT_POSITION_KEY = "CURRENT_POSITION_KEY";
    private static final String TOTAL_POSITION_KEY = "TOTAL_POSITION_KEY";
    private static final String ACTION_KEY = "ACTION_KEY";

    // linear layout with action buttons
    private LinearLayout buttonsHolder;

    // textview with label
    private TextView actionLabel;

    private int currentPosition;
    private int totalCount;
    private ActionFragment.Action action;

    /**
     * Returns instance of action fragment for next action. When user clicks on the fragment a local
     * broadcast with the action is sent.
     *
     * @param currentPosition
     *            value of the current position
     * @param totalPositions
     *            total count of the positions
     * @return instance of the action fragment
     */
    public static ActionFragment getNextActionFragment(final int currentPosition,
            final int totalPositions) {
        LOG.d("getNextActionFragment()");
        return getFragment(ActionFragment.Action.NEXT, currentPosition, totalPositions);
    }

    /**
     * Returns instance of action fragment for finish action. When user clicks on the fragment a local
     * broadcast with the action is sent.
     *
     * @param currentPosition
     *            value of the current position
     * @param totalPositions
     *            total count of the positions
     * @return instance of action fragment for finish
     */
    public static ActionFragment getFinishActionFragment(final int currentPosition,
            final int totalPositions) {
        LOG.d("getFinishActionFragment()");
        return getFragment(ActionFragment.Action.FINISH, currentPosition, totalPositions);
    }

    /**
     * Returns instance of the action fragment for the specified action type and positions.
     *
     * @param action
     *            type of the action
     * @param currentPosition
     *            value of the current position
     * @param totalCircuitCount
     *            total count of the positions
     * @return instance of action fragment
     */
    private static ActionFragment getFragment(final Action action, final int currentPosition,
            final int totalCircuitCount) {
        LOG.d("getFragment(): action - " + action);

        final Bundle arguments = new Bundle(3);
        arguments.putInt(CURRENT_POSITION_KEY, currentPosition);
        arguments.putInt(TOTAL_POSITION_KEY, totalCircuitCount);
        // The action is stored as an ordinal, while onClick sends it by name; the two encodings
        // must stay consistent with the enum.
        arguments.putInt(ACTION_KEY, action.ordinal());

        final ActionFragment fragment = new ActionFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d("onCreate()");

        // parse arguments
        parseArgs(getArguments());
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        LOG.d("onCreateView()");
        return inflater.inflate(R.layout.fragment_exercise_action, container, false);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.d("onActivityCreated()");

        // init view objects
        initUI(getView());
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        // initUI has run in onActivityCreated by now, so the views that updateUI touches exist.
        super.onStart();
        LOG.d("onStart()");

        // update UI
        updateUI();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        LOG.d("onClick(): action - " + action);

        // send intent with the action
        final Intent intent = new Intent("com.eh.jm.wearable.ACTION_EXERCISES");
        // The broadcast carries the enum name under Action.ACTION_KEY, not the ordinal kept in the
        // arguments.
        intent.putExtra(ActionFragment.Action.ACTION_KEY, action.name());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(final View v) {
        LOG.d("onLongClick(): long click detected, close the app");
        getActivity().finish();
        // Returning true marks the long press as handled.
        return true;
    }

    /**
     * Parses arguments and assigns values to instant variables.
     *
     * @param args
     *            bundle with values for the fragment
     */
    private void parseArgs(final Bundle args) {
        LOG.d("parseArgs(): args - " + args);

        // Without arguments the fragment falls back to a finish screen with one position at index
        // 0.
        if (args == null) {
            action = ActionFragment.Action.FINISH;
            currentPosition = 0;
            totalCount = 1;
        } else {
            // The index is the ordinal written in getFragment, so reordering the enum constants
            // changes how existing arguments decode. A missing key reads as 0, which is NEXT.
            action = ActionFragment.Action.values()[args.getInt(ACTION_KEY)];
            currentPosition = args.getInt(CURRENT_POSITION_KEY);
            totalCount = args.getInt(TOTAL_POSITION_KEY);
        }
        LOG.d("parseArgs(): action - " + action);
    }

    /**
     * Initializes UI objects.
     *
     * @param view
     *            root view of the fragment
     */
    private void initUI(final View view) {
        LOG.d("initUI()");

        // assign values to local variables
        buttonsHolder = (LinearLayout) view.findViewById(R.id.exercise_action_buttons_holder);
        actionLabel = (TextView) view.findViewById(R.id.exercise_action_label);

        // set on click listener to the fragment content
        view.findViewById(R.id.exercise_action_content).setOnClickListener(this);
        // detect long click to close the app
        view.setOnLongClickListener(this);

        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // check current action
        if (action == Action.NEXT) {
            // for next action add markers for each circuit
            for (int i = 0; i < totalCount; i++) {
                // One marker is added per position, and updateUI reads child i of buttonsHolder as
                // the ImageView for position i. The children must therefore be exactly these
                // markers, in order.
                inflater.inflate(R.layout.view_circuit_pointer, buttonsHolder);
            }
        } else {
            inflater.inflate(R.layout.view_stop_circuit, buttonsHolder);
        }
    }

    /**
     * Updates UI. Sets the action label and, in case of next action, updates the circuit markers
     * according to the current position.
     */
    private void updateUI() {
        LOG.d("updateUI(): action - " + action);

        // set action label text
        actionLabel.setText(action == ActionFragment.Action.NEXT ? R.string.exercise_action_next
                : R.string.exercise_action_finish);

        if (action == Action.NEXT) {
            // update active circuit
            for (int i = 0; i < totalCount; i++) {
                // get current image view object
                final ImageView actionImage = (ImageView) buttonsHolder.getChildAt(i);

                // check position and change the image
                if (i < (currentPosition + 1)) {
                    actionImage.setBackgroundResource(R.drawable.exercise_action_button_bg_finished);
                } else if (i == (currentPosition + 1)
                        || (action == Action.FINISH && i == currentPosition)) {
                    actionImage
                            .setBackgroundResource(R.drawable.exercise_action_button_bg_finished);
                    actionImage.setImageResource((action == ActionFragment.Action.NEXT ? R.drawable.ic_action_next
                            : R.drawable.ic_action_finish));
                } else {
                    actionImage.setBackgroundResource(R.drawable.exercise_action_button_bg_new);
                }
            }
        }
    }
}

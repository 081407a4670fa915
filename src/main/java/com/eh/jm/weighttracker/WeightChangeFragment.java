/*
 * Shows a message about the user's weight change. Title, subtitle and body text are picked by the
 * sign and size of a float passed in the fragment arguments. getInstance stores the value and
 * units. onViewCreated reads them into fields before binding views, because the text builders read
 * those fields. The button opens the subscription upsell and then pops this fragment.
 */
package com.eh.jm.weighttracker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMFragment;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;

/**
 * {@link com.eh.jm.base.JMFragment} that is shown to user when
 * he lose or gain weight. It contains congratulate message to
 * encourage user lose more weight
 */
public class WeightChangeFragment extends JMFragment{

    public static final String TAG = WeightChangeFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Private keys, so getInstance is the only place in this class that fills them.
     */
    private static final String WEIGHT_CHANGE_VALUE = "WEIGHT_CHANGE_VALUE";
    private static final String WEIGHT_CHANGE_VALUE_UNITS = "WEIGHT_CHANGE_VALUE_UNITS";

    /**
     * Loss thresholds compared against the signed change. A change of -6.0 is at or below the
     * first, while -5.5 is not.
     */
    private static final float LOST_5_LBS_VALUE = -5.99f;
    private static final float LOST_19_LBS_VALUE = -19.99f;

    private TextView title;
    private TextView subtitle;
    private TextView text;
    private View loseMoreWeight;
    /**
     * Negative means weight lost and positive means weight gained; the units string is shown as
     * given.
     */
    private float weightChangeValue;
    private String units;

    /**
     * Method is used to get instance of WeightChangeFragment with required args
     *
     * @param weightChangeValue to provide value of weight changes,
     *                          if weight is lost that value will be negative
     * @return instance of this class with set of args
     */
    public static WeightChangeFragment getInstance(final float weightChangeValue,
                                                   final String units) {
        WeightChangeFragment fragment = new WeightChangeFragment();

        Bundle args = new Bundle(2);
        args.putFloat(WEIGHT_CHANGE_VALUE, weightChangeValue);
        args.putString(WEIGHT_CHANGE_VALUE_UNITS, units);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weight_change_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fields must be filled before initUI, because the title, subtitle and text getters
        // read them.
        parseArgs(getArguments());
        initUI(view);
    }

    private void parseArgs(Bundle args) {
        if (args == null) {
            LOG.e("parseArgs(): args is NULL");
            popFragment();
        } else {
            // getFloat returns Float.MIN_VALUE, the smallest positive float, when the key is
            // absent, and that exact value is treated as "missing".
            weightChangeValue = args.getFloat(WEIGHT_CHANGE_VALUE, Float.MIN_VALUE);
            units = args.getString(WEIGHT_CHANGE_VALUE_UNITS);

            if (weightChangeValue == Float.MIN_VALUE) {
                LOG.e("parseArgs(): incorrect weight value founded in args");
                popFragment();
            } else {
                LOG.d("parseArgs(): weightChangeValue - " + weightChangeValue);
            }
        }
    }

    private void initUI(View baseView) {
        title = (TextView) baseView.findViewById(R.id.weight_change_title);
        subtitle = (TextView) baseView.findViewById(R.id.weight_change_subtitle);
        text = (TextView) baseView.findViewById(R.id.weight_change_text);
        loseMoreWeight = baseView.findViewById(R.id.lose_more_weight_btn);
        // Starts the upsell with LocationFrom.FPLAN and then removes this fragment from the stack.
        loseMoreWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpsellActivity.startWithSubscriptionUpsell(getActivity(), LocationFrom.FPLAN);
                popFragment();
            }
        });

        title.setText(getWeightChangeTitle());
        subtitle.setText(getWeightChangeSubtitle());
        text.setText(getWeightChangeText());
    }

    private CharSequence getWeightChangeTitle() {
        // Shows the absolute value with units: -7.5 shows 7.5 with the "lost" title. A change of
        // exactly 0 also takes the "lost" branch.
        return (weightChangeValue > 0)
                ? getString(R.string.you_gained_title, Math.abs(weightChangeValue), units)
                : getString(R.string.you_lost_title, Math.abs(weightChangeValue), units)
                ;
    }

    private CharSequence getWeightChangeSubtitle() {
        // Gains and losses smaller than 5.99 share one subtitle. Losses from 5.99 up to just under
        // 19.99 get the second. Losses of 19.99 or more, and a change of exactly 0, get the last,
        // for example -4 then -10 then -25.
        return (weightChangeValue > 0)
                ? getString(R.string.weight_change_subtitle_you_call_that_result)
                : (weightChangeValue < 0 && weightChangeValue > LOST_5_LBS_VALUE)
                ? getString(R.string.weight_change_subtitle_you_call_that_result)
                : (weightChangeValue <= LOST_5_LBS_VALUE && weightChangeValue > LOST_19_LBS_VALUE)
                ? getString(R.string.weight_change_subtitle_laverage)
                : getString(R.string.weight_change_subtitle_dont_stop)
                ;
    }

    private CharSequence getWeightChangeText() {
        // Any gain or loss above -5.99 (say -3 or +2) gets the first text; -5.99 and below get the
        // second.
        return (weightChangeValue > LOST_5_LBS_VALUE)
                ? getString(R.string.weight_change_text_if_you_think)
                : getString(R.string.weight_change_text_your_chance)
                ;
    }
}

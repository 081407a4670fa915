/*
 * Explains the user's metabolic type with a subtitle text and an oxidizer diagram, both chosen by
 * oxidizer level, and shows the metabolic type string as the action bar title. getInstance packs
 * both values into the fragment arguments, onCreate reads them back, and onResume applies them to
 * the views. While the fragment is in front, the action bar switches from list navigation to a
 * plain title, and onPause switches it back.
 */
package com.eh.jm.mealplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMFragment;
import com.eh.shared.appmanager.Enums;

public class MetabolicTypeInfoFragment extends JMFragment {

    private static final String METABOLIC_TYPE_KEY = "METABOLIC_TYPE_KEY";
    private static final String OXIDIZER_LEVEL_KEY = "OXIDIZER_LEVEL_KEY";

    private static final Logger LOG = Logger.getLogger(MetabolicTypeInfoFragment.class.getSimpleName());

    private OxidizerDiagram infoDiagram;
    private TextView infoSubtitle;

    private CharSequence[] infoSubtitles;

    // for showing in header
    private String metabolicType;
    private Enums.OxidizerLevel oxidizerLevel;

    public static MetabolicTypeInfoFragment getInstance(String metabolicType, Enums.OxidizerLevel oxidizerLevel) {

        final MetabolicTypeInfoFragment instance = new MetabolicTypeInfoFragment();

        final Bundle arguments = new Bundle(2);
        arguments.putString(METABOLIC_TYPE_KEY, metabolicType);
        // The level is stored as its int value and turned back into the enum by fromValue in
        // parseArgs; oxidizerLevel must be non-null here.
        arguments.putInt(OXIDIZER_LEVEL_KEY, oxidizerLevel.getValue());

        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null arguments leave both fields null.
        parseArgs(getArguments());

        infoSubtitles = getResources().getTextArray(R.array.MetabolicTypesInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.metabolic_type_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        // metabolic type here
        actionBar.setTitle(metabolicType);

        updateUI();
    }

    @Override
    public void onPause() {
        final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Puts back the list navigation that the meal planner activity relies on.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        super.onPause();
    }

    private void initUI(View view) {
        infoDiagram = (OxidizerDiagram) view.findViewById(R.id.oxidizer_diagram);
        infoSubtitle = (TextView) view.findViewById(R.id.metabolic_type_desc_subtitle);

    }

    private void updateUI() {
        // Same mapping as the titles in MealPlanMainFragment: the index is the ordinal minus one,
        // floored at zero. Ordinals 0 and 1 pick the first subtitle, and ordinal 2 picks the
        // second.
        infoSubtitle.setText(infoSubtitles[Math.max(oxidizerLevel.ordinal() - 1, 0)]);
        infoDiagram.setOxidizerType(getCurrectOxidizerType());
    }

    private OxidizedLevelInfo getCurrectOxidizerType() {
        OxidizedLevelInfo oxidizedLevelInfo;

        // Any level other than the three listed falls back to the slow oxidizer diagram.
        switch (oxidizerLevel) {
        case SlowOxidizer:
            oxidizedLevelInfo = OxidizedLevelInfo.SLOW_OXIDIZER;
            break;
        case BalancedOxidizer:
            oxidizedLevelInfo = OxidizedLevelInfo.BALANCED_OXIDIZER;
            break;
        case FastOxidizer:
            oxidizedLevelInfo = OxidizedLevelInfo.FAST_OXIDIZER;
            break;
        default:
            oxidizedLevelInfo = OxidizedLevelInfo.SLOW_OXIDIZER;
            break;
        }

        return oxidizedLevelInfo;
    }

    private void parseArgs(Bundle arguments) {

        LOG.d("parseArgs()");

        if (arguments == null) {
            LOG.w("parseArgs(): args is NULL");
            return;
        }

        metabolicType = arguments.getString(METABOLIC_TYPE_KEY);
        oxidizerLevel = Enums.OxidizerLevel.fromValue(arguments.getInt(OXIDIZER_LEVEL_KEY));
    }
}

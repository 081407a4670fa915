/*
 * Shows one nutrient as a title line with the rounded amount and unit, a percentage subtitle, and
 * a progress bar, all inflated from a single layout into this frame. The constructors all run
 * init(), which looks up the three child views once. Each later call to displayNutritionInfo fills
 * all three from the same current and total values and keeps those values in fields.
 */
package com.eh.jm.journal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eh.jm.R;

public class JournalNutritionalViewItem extends FrameLayout {
    /**
     * Produces the subtitle, an integer followed by a literal percent sign, for example 75 becomes
     * "75%".
     */
    private final static String PERSENT_PATTERN = "%d%%";
    /**
     * Title, then the rounded current amount, then the unit with no space before it.
     */
    private final static String TITLE_PATTERN = "%s: %d%s";

    private TextView titleView;
    private TextView subtitleView;
    private JournalNutritionalViewBar progressView;
    private float currentValue;
    private float totalValue;

    public JournalNutritionalViewItem(Context context) {
        super(context);
        init();
    }

    public JournalNutritionalViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JournalNutritionalViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout with this view as parent, so the children are looked up under it;
     * displayNutritionInfo needs these three fields set first.
     */
    private void init() {
        View.inflate(getContext(), R.layout.journal_nutritional_view_item, this);
        this.titleView = (TextView) findViewById(R.id.nutrition_item_title);
        this.subtitleView = (TextView) findViewById(R.id.nutrition_item_subtitle);
        this.progressView = (JournalNutritionalViewBar) findViewById(R.id.nutrition_porgress);
    }

    public void displayNutritionInfo(String title, String unit, float currentValue, float totalValue) {
        this.currentValue = currentValue;
        this.totalValue = totalValue;

        int persents = 0;
        // A total of 0.01 or less leaves the percentage at zero instead of dividing by a zero or
        // tiny total. For current 45 and total 60 the result is round(75.0), which is 75.
        if (this.totalValue > 0.01) {
            persents = Math.round(this.currentValue / this.totalValue * 100);
        }
        String persentAsString = String.format(PERSENT_PATTERN, persents);

        String formattedTitle = String.format(TITLE_PATTERN, title, Math.round(this.currentValue), unit);

        this.titleView.setText(formattedTitle);
        this.subtitleView.setText(persentAsString);
        this.progressView.displayProgressValues(this.currentValue, this.totalValue);
    }
}

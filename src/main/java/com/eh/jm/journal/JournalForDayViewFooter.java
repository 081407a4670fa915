/*
 * Builds the list footer for a day's journal: an inspirational title and message, a last-sync
 * label, a button that opens the weight tracker, and a nutrition summary. The owning fragment
 * calls updateLastSyncDate and updateNutritionalView after each refresh, while the inspirational
 * text is set once, during construction, and only when a date was passed in.
 */
package com.eh.jm.journal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.weighttracker.WeightTrackerActivity;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JournalForDayViewFooter extends LinearLayout {
    /**
     * One static formatter serves all footers. Quoted parts are literal text, and hh with aa gives
     * a 12-hour clock with an AM/PM marker, so a sync at 14:05 reads 02:05 PM.
     */
    private static SimpleDateFormat SYNC_DATE_FORMATT = new SimpleDateFormat("'Last Sync at 'hh:mm aa' on ' MM/dd/yyyy");

    private TextView lastSyncDateLabel;
    private TextView inspirationalMessageView;
    private TextView inspirationalTitleView;
    private View logYourWeightBtn;

    private JournalNutritionalView nutritionalInfo;
    private Calendar journalDate;

    public JournalForDayViewFooter(Context context, Calendar calendar) {
        super(context);
        // The date must be assigned before init runs, because init checks it to decide whether to
        // show the inspirational text.
        this.journalDate = calendar;
        init();
    }

    /**
     * Constructors without a calendar leave journalDate null, so those footers get no
     * inspirational text.
     */
    public JournalForDayViewFooter(Context context) {
        super(context);
        init();
    }

    public JournalForDayViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JournalForDayViewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void updateNutritionalView(Journal journal) {
        List<JournalEntry> foodEntries = journal.getFoodEntries();
        // A null or empty food list hides the summary entirely instead of showing zero totals.
        if (foodEntries != null && !foodEntries.isEmpty()) {
            nutritionalInfo.displayInfo(foodEntries);
            nutritionalInfo.setVisibility(VISIBLE);
        } else {
            nutritionalInfo.setVisibility(GONE);
        }
    }

    private void init() {
        inflate(getContext(), R.layout.journal_journal_for_day_footer, this);
        inspirationalTitleView = (TextView) findViewById(R.id.journal_day_inspiration_title);
        inspirationalMessageView = (TextView) findViewById(R.id.journal_day_inspiration_message);
        logYourWeightBtn = findViewById(R.id.journal_day_log_your_weight);
        logYourWeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the footer was built with a JMActivity as its context; the
                // fragment passes its activity.
                JMActivity activity = (JMActivity)getContext();
                activity.initActivity(activity, WeightTrackerActivity.class.getName());
            }
        });

        nutritionalInfo = (JournalNutritionalView) findViewById(R.id.journal_day_journal_nutrition_view);
        lastSyncDateLabel = (TextView) findViewById(R.id.journal_day_sync_date_label);
        lastSyncDateLabel.setText(getLastSyncAsText());

        if (journalDate != null) {
            // The message depends on today's weekday, not on journalDate; the date only acts as a
            // switch.
            Pair<String, String> inspirationalMsg = JournalInspirationalTextManager.getMessageForDate(getContext());
            inspirationalTitleView.setText(inspirationalMsg.first);
            inspirationalMessageView.setText(inspirationalMsg.second);
        }
    }

    private static String getLastSyncAsText() {
        long dateLong = JMSharedPreferencesManager.getJournalLastSyncDate();
        // A stored value of zero or less means no sync has been recorded.
        return dateLong > 0 ? SYNC_DATE_FORMATT.format(new Date(dateLong)) : "Not synced yet";
    }

    public void updateLastSyncDate() {
        lastSyncDateLabel.setText(getLastSyncAsText());
    }
}

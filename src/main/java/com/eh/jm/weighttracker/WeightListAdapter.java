/*
 * Backs a list with one row per weight entry, each row showing a readable date and the weight with
 * its unit. setUserWeightHistory copies the given entries into the adapter's own list and
 * refreshes the list. getView fills recycled or newly inflated rows through a Holder kept in each
 * row's tag.
 */
package com.eh.jm.weighttracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.android.utils.JSONUtil;
import com.eh.jm.R;
import com.eh.shared.appmanager.user.sync.settings.WeightHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WeightListAdapter extends BaseAdapter {

    /**
     * One decimal place followed by the unit; for example, 72 with kg gives "72.0 kg".
     */
    private static final String WEIGHT_PATTERN = "%.1f %s";

    private final ArrayList<WeightHistory> weightHistory = new ArrayList<WeightHistory>();

    /**
     * Full month name, day and year in the default locale.
     */
    private SimpleDateFormat userFriendlyDateFormat = new SimpleDateFormat("MMMM d, yyyy");

    private LayoutInflater inflater;

    public WeightListAdapter(Context context) {
        inflater =  LayoutInflater.from(context);
    }

    public void setUserWeightHistory(ArrayList<WeightHistory> history){
        weightHistory.clear();
        // The adapter keeps its own copy, so later changes to the caller's list reach the rows
        // only on the next call.
        weightHistory.addAll(history);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return weightHistory.size();
    }

    @Override
    public WeightHistory getItem(int position) {
        return weightHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row already carries its Holder, so only a new row needs inflating.
        if (convertView == null){
            view = createNewView();
        } else {
            view = convertView;
        }
        Holder holder = (Holder) view.getTag();

        WeightHistory wh = getItem(position);

        Date dateFromDb = JSONUtil.getDateFromJSONString(wh.dateCreated);
        String userFriendlyDate = userFriendlyDateFormat.format(dateFromDb);

        holder.dateText.setText(userFriendlyDate);

        holder.weightText.setText(String.format(WEIGHT_PATTERN, wh.value, wh.unit));
        return view;
    }

    private View createNewView(){
        View view = inflater.inflate(R.layout.weight_tracker_list_item, null);
        // Both view lookups happen once per inflated row, and reuse skips them.
        view.setTag(new Holder(view));
        return view;
    }

    private static class Holder {
        TextView dateText;
        TextView weightText;

        public Holder(View view){
            dateText = (TextView) view.findViewById(R.id.date_text);
            weightText = (TextView) view.findViewById(R.id.weight_text);
        }
    }
}

/*
 * List adapter for mealtimes, where each row shows a mealtime name and its recipe count formatted
 * through a string resource pattern. Rows are inflated once with a MealtimeHolder stored as the
 * view tag, so recycled rows skip findViewById. RecipesMealtimeFragment reads that same tag on
 * click to get the mealtime name.
 */
package com.eh.jm.recipes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.recipes.model.MealtimeInfo;

import java.util.List;

public class RecipesMealtimeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String mealtimeCountPattern;

    private List<MealtimeInfo> mealtypes;

    public RecipesMealtimeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The pattern is read once here; getView passes the recipe count as its only format
        // argument.
        mealtimeCountPattern = context.getString(R.string.recipes_mealtime_count_pattern);
    }

    public void setMealtimesInfo(List<MealtimeInfo> mealtypes) {
        this.mealtypes = mealtypes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mealtypes == null ? 0 : mealtypes.size();
    }

    @Override
    public MealtimeInfo getItem(int position) {
        return mealtypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = newView();
        } else {
            view = convertView;
        }

        // Every row this adapter creates comes from newView, which attaches the holder, so
        // recycled rows carry it as well.
        MealtimeHolder holder = (MealtimeHolder) view.getTag();
        MealtimeInfo item = getItem(position);
        holder.mealtimeName.setText(item.getMealtimeName());
        holder.mealtimeCount.setText(String.format(mealtimeCountPattern, item.getRecipesCount()));

        return view;
    }

    private View newView() {
        View view = inflater.inflate(R.layout.recipe_mealtime_list_item, null);
        view.setTag(new MealtimeHolder(view));
        return view;
    }

    /**
     * Caches a row's two text views; its fields are package-private so RecipesMealtimeFragment can
     * read the name on click.
     */
    public static class MealtimeHolder {
        TextView mealtimeName;
        TextView mealtimeCount;

        public MealtimeHolder(View view) {
            mealtimeName = (TextView) view.findViewById(R.id.recipe_mealtime_name);
            mealtimeCount = (TextView) view.findViewById(R.id.recipe_mealtime_count);
        }
    }
}

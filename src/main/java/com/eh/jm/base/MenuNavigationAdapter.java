/*
 * Shows each NavigationItem as a row with its name and an icon found by resource name, for both
 * the closed list and its drop-down. A single private bind method serves both paths and reuses a
 * recycled row when one is given.
 */
package com.eh.jm.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eh.jm.R;

import java.util.ArrayList;

/**
 * Rows of the action bar's navigation list: each screen's icon and name.
 */
public class MenuNavigationAdapter extends ArrayAdapter<NavigationItem> {

    private final Activity activity;
    private final int layoutRes;

    public MenuNavigationAdapter(Activity activity, int layoutRes, ArrayList<NavigationItem> items) {
        super(activity, layoutRes, items);
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    private View bind(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; otherwise it inflates a new one unattached,
        // because the list attaches the returned view itself.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layoutRes, parent, false);
        NavigationItem item = getItem(position);
        TextView name = (TextView) row.findViewById(R.id.navigation_item_name);
        name.setText(item.getName());
        // Passes the item's flag on to the view's selected state.
        name.setSelected(item.isSelected());
        // Resolves the icon name to a drawable id in this app's package at run time; getIdentifier
        // gives 0 when no drawable has that name.
        int icon = activity.getResources().getIdentifier(item.getIconName(), "drawable", activity.getPackageName());
        ((ImageView) row.findViewById(R.id.navigation_item_icon)).setImageResource(icon);
        return row;
    }
}

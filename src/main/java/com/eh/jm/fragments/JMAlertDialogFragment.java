/*
 * Shows a title and subtitle in one alert layout, either as a fragment view or as a standalone
 * AlertDialog. In the fragment path the texts come from the public fields, which the setters or
 * setArguments(String, String) fill, or otherwise from the arguments bundle that
 * setBundleArguments fills under the two static keys. The static getAlertDialog path does not use
 * the fragment at all: it inflates the same layout for an activity and wraps it in a dialog.
 */
package com.eh.jm.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.base.JMFragment;

public class JMAlertDialogFragment extends JMFragment
{
	public String alertDialogTitle = null;
	public String alertDialogSubTitle = null;
	
	public void setAlertDialogTitle(String alertDialogTitle)
	{
		this.alertDialogTitle = alertDialogTitle;
	}
	
	public void setAlertDialogSubTitle(String alertDialogSubTitle)
	{
		this.alertDialogSubTitle = alertDialogSubTitle;
	}
	
	public static String getAlertDialogTitleKey()
	{
		return "AlertTitle";
	}
	
	public static String getAlertDialogSubTitleKey()
	{
		return "AlertSubTitle";
	}
	
	/**
	 * Stores the texts in the fragment's arguments bundle, which Android keeps when it re-creates
	 * the fragment; the fields are not kept. Fragment.setArguments has to be called before the
	 * fragment is added.
	 */
	public void setBundleArguments(String title, String subtitle)
	{
		Bundle args = new Bundle();
		args.putString(getAlertDialogTitleKey(), title);
		args.putString(getAlertDialogSubTitleKey(), subtitle);
		
		setArguments(args);
	}
	
	/**
	 * Sets only the fields and leaves the bundle alone; these values take precedence over the
	 * bundle when the view is built.
	 */
	public void setArguments(String title, String subtitle)
	{
		setAlertDialogTitle(title);
		setAlertDialogSubTitle(subtitle);
	}
	
	
	private String getAlertDialogTitle()
	{
		// Values set through the setters win over the arguments bundle; with neither,
		// null is returned and the layout keeps its own texts.
		return alertDialogTitle != null? alertDialogTitle: 
				getArguments() != null? getArguments().getString(getAlertDialogTitleKey()): null;
	}
	
	/**
	 * Uses the same precedence as the title: field first, then bundle, then null.
	 */
	private String getAlertDialogSubTitle()
	{
		return alertDialogSubTitle != null? alertDialogSubTitle:
				getArguments() != null? getArguments().getString(getAlertDialogSubTitleKey()): null;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.alert_dialog, container, false);
		
		String title = getAlertDialogTitle();
		String subtitle = getAlertDialogSubTitle();
		
		// Both texts must be present; if only one is, neither view is touched and both keep the
		// layout's texts.
		if(title != null && subtitle != null)
		{
			TextView titleView = (TextView)view.findViewById(R.id.AlertDialogTitleView);
			titleView.setText(title);
			
			TextView subTitleView = (TextView)view.findViewById(R.id.AlertDialogSubTitleView);
			subTitleView.setText(subtitle);	
		}
		
		return view;
	}

	public static AlertDialog getAlertDialog(Activity activity, String title, 
			                                 String subtitle)
	{
		AlertDialog alertDialog = null;
		View    dialogLayout = null;
		TextView alertTitleView = null;
		TextView alertSubtitleView = null;
		
		// Inflate alert dialog layout and replace title and subtitle texts.
		LayoutInflater inflater = activity.getLayoutInflater();
		// A null root is used because the dialog supplies the parent, so root layout params from
		// the XML are not applied.
		dialogLayout = inflater.inflate(R.layout.alert_dialog, null);
			
		alertTitleView = (TextView) dialogLayout.findViewById(R.id.AlertDialogTitleView);
		// Unlike the fragment path, null texts are passed straight to the views, which then show
		// empty text.
		alertTitleView.setText(title);
			
		alertSubtitleView = (TextView) dialogLayout.findViewById(R.id.AlertDialogSubTitleView);
		alertSubtitleView.setText(subtitle);
			
		// Build alert dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogLayout);
			
		alertDialog = builder.create();
			
		return alertDialog;
	}
	
	public static void showAlertDialog(Activity activity, String title,
			                           String subtitle)
	{
		AlertDialog alertDialog = getAlertDialog(activity, title, subtitle);
		// The dialog is shown at once and not returned, so callers that need to dismiss it
		// themselves should use getAlertDialog.
		alertDialog.show();
	}
}

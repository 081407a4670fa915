/*
 * Static helpers for two alert dialogs: a fixed no-connection dialog with optional button and
 * cancel handlers, and one whose whole content is a custom title and subtitle layout.
 */
package com.eh.jm.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eh.jm.R;

public class JMAlertDialog {
	public static void showNoConnectionAlertDialog(Context context) {				
		showNoConnectionAlertDialog(context, null, null);
	}

	public static void showNoConnectionAlertDialog(Context context, 
			  DialogInterface.OnClickListener onClickListener,
              DialogInterface.OnCancelListener onCancelListener) {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.AlertDialogNoConnectionTitle);
        builder.setMessage(R.string.AlertDialogNoConnectionSubTitle);
        // Without a click listener the dialog has no button and can only be dismissed by
        // cancelling.
        if (onClickListener != null) {
        	builder.setPositiveButton("Ok", onClickListener);
        }
        if (onCancelListener != null) {
        	builder.setOnCancelListener(onCancelListener);
        }
        // The shown dialog is not returned, so callers cannot dismiss it themselves.
        builder.show();
	}
	/**
	 * Shows a dialog with a custom title and subtitle layout and no buttons.
	 * @param context
	 * @param title
	 * @param subtitle
	 */
	public static void showAlertDialog(Context context, String title, String subtitle) {			
		// Both texts go into one inflated view that replaces the dialog's standard title and
		// message.
		LayoutInflater liTitle = LayoutInflater.from(context);
        View titleView = liTitle.inflate(R.layout.alert_dialog, null);
        
        TextView titleTextview = (TextView)titleView.findViewById(R.id.AlertDialogTitleView);
        titleTextview.setText(title);
        
        TextView subtitleTextView = (TextView)titleView.findViewById(R.id.AlertDialogSubTitleView);
        subtitleTextView.setText(subtitle);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(titleView);
 
        builder.show();
	}
}

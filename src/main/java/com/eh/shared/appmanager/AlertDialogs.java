/*
 * Shows a cancellable alert telling the user the feature needs an internet connection, and does
 * nothing when the context is null.
 */
package com.eh.shared.appmanager;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogs {

	public static void ShowNoConnectionAlert(Context context) {
		if (context != null) {
			new AlertDialog.Builder(context).setTitle("Network Status")
					.setMessage(
							"This feature requires a wifi or wireless connection to the internet.")
					.setPositiveButton("Okay", null).setCancelable(true)
					.create().show();
		}
	}
}

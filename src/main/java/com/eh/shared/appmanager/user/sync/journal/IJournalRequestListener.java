/*
 * Callback through which JournalBroadcastReceiver hands over the intent of a completed journal
 * request.
 */
package com.eh.shared.appmanager.user.sync.journal;

import android.content.Intent;

public interface IJournalRequestListener 
{
	void OnJournalRequestCompleted(Intent intent);
}

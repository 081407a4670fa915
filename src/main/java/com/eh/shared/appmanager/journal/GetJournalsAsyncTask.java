/*
 * Loads journals for a date range through JournalFacade.getJournalForDateRange on a background
 * thread, then reports them to an IDatabaseRequestListener on the UI thread. A null or empty list
 * is reported with success false. When the task is cancelled, AsyncTask skips onPostExecute and
 * onCancelled sets a flag instead. onProgressUpdate checks that flag before sending the listener a
 * null, unsuccessful result.
 */
package com.eh.shared.appmanager.journal;

import android.os.AsyncTask;
import android.util.Log;

import com.eh.shared.appmanager.journal.model.Journal;

import java.util.Date;
import java.util.List;

public class GetJournalsAsyncTask extends AsyncTask<Void,Void,List<Journal>> {

	private String TAG = GetJournalsAsyncTask.class.toString();
	private boolean canceled = false;
	
	private JournalFacade journalFacade = null;
	private Date startDate = null;
	private Date endDate = null;
	private boolean showDeleted = false;
	
	private IDatabaseRequestListener listener = null;
	
	public GetJournalsAsyncTask(IDatabaseRequestListener listener, JournalFacade journalFacade, 
			Date startDate, Date endDate, boolean showDeleted)
	{
		this.listener = listener;
		this.journalFacade = journalFacade;
		this.startDate = startDate;
		this.endDate =  endDate;
		this.showDeleted = showDeleted;
	}
	
	@Override	
	protected void onPreExecute () { 
		
	}
	
	@Override
	protected List<Journal> doInBackground(Void... params) {
		return journalFacade.getJournalForDateRange(startDate, endDate, showDeleted);
	}
		
	@Override
	protected void onPostExecute(List<Journal> results) {
		
		// An empty list counts as failure even when the query completed.
		boolean success = false;
		if(results != null && results.size() > 0)
			success = true;
		if(listener != null)
			listener.OnDatabaseRequestFinished(results, success);
	}
	
	@Override
	protected void onCancelled() {
		Log.d(TAG, "Journal Request Cancelled");
		canceled = true;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		
		if(canceled){
			Log.d(TAG, "Journal Request Cancel Response Sent");
			if(listener != null)
				listener.OnDatabaseRequestFinished(null, false);
		}
		
	}
}

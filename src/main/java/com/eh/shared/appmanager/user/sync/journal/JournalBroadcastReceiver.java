/*
 * Passes journal request completion broadcasts to a listener, and writes and reads the extras
 * those broadcasts carry. Senders call sendBroadcast, which sets the JOURNAL_REQUEST_COMPLETED
 * action and a finished flag and posts through StickyLocalBroadcastManager, bound to the
 * AppManager instance. Receivers are registered for that same action, and onReceive hands each
 * matching intent to the IJournalRequestListener given at construction. The static getters read
 * the extras back, and each one returns a default when the intent is null.
 */
package com.eh.shared.appmanager.user.sync.journal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.Journal;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JournalBroadcastReceiver extends BroadcastReceiver 
{
	/**
	 * This is the only action the filter accepts, and sendBroadcast overwrites any action already
	 * on the intent with it.
	 */
	public static final String JOURNAL_REQUEST_COMPLETED = "JOURNAL_DATA_REQUEST_FINISHED";
	
	/**
	 * Extra keys shared by senders and the static getters; JOURNAL_REQUEST_RESULTS holds a JSON
	 * string of a Journal list.
	 */
	public static final String JOURNAL_SYNC_FINISHED_KEY = "JOURNAL_REQUEST_FINISHED_KEY";
	public static final String JOURNAL_REQUEST_STATUS = "JOURNAL_REQUEST_STATUS";
	public static final String IS_SYNC = "IS_SYNC";
	public static final String JOURNAL_REQUEST_TYPE = "JOURNAL_REQUEST_TYPE";
	public static final String NEEDS_REFRESH = "NEEDS_REFRESH";
	public static final String JOURNAL_REQUEST_RESULTS = "JOURNAL_REQUEST_RESULTS";

	
	/**
	 * May be null, in which case received broadcasts are dropped.
	 */
	private IJournalRequestListener syncListener;
	
	public JournalBroadcastReceiver(IJournalRequestListener syncListener)
	{	
		this.syncListener = syncListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// An IllegalArgumentException thrown by the listener is printed and does not leave
		// onReceive; other exceptions are not caught here.
		try
		{		
			if( syncListener != null )
			{
				syncListener.OnJournalRequestCompleted( intent );
			}
		}
		catch( IllegalArgumentException ex )
		{
			ex.printStackTrace();
		}
		
	}
	
    /**
     * Registers the receiver passed in, which need not be this instance, for the completed action
     * only; unregisterForBroadcast removes it from the same manager.
     */
    public void registerForBroadcast(JournalBroadcastReceiver broadcastReceiver, Context context)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(JOURNAL_REQUEST_COMPLETED);

        StickyLocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
    }
    
    public void unregisterForBroadcast(JournalBroadcastReceiver broadcastReceiver, Context context)
    {
        StickyLocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }
	
	
	/**
	 * Changes the caller's intent: its action is replaced and the finished flag is added before
	 * posting, using the AppManager instance as context instead of a caller context.
	 */
	public static void sendBroadcast( Intent requestComplete, boolean isFinished )
	{
		requestComplete.setAction(JOURNAL_REQUEST_COMPLETED);
		requestComplete.putExtra( JOURNAL_SYNC_FINISHED_KEY, isFinished );
		StickyLocalBroadcastManager.getInstance( AppManager.getInstance() ).sendBroadcast(requestComplete);
	}
	
	/**
	 * Each boolean getter returns false when the intent is null or lacks the extra.
	 */
	public static boolean getIsFinishedStatus( Intent intent )
	{
		boolean isFinished = false;
		
		if( intent != null )
		{
			isFinished = intent.getBooleanExtra( JOURNAL_SYNC_FINISHED_KEY, isFinished );
		}
		return isFinished;
	}
	
	public static boolean getRequestStatus( Intent intent )
	{
		boolean status = false;
		
		if( intent != null )
		{
			status = intent.getBooleanExtra( JOURNAL_REQUEST_STATUS, status );
		}
		return status;
	}
	
	public static boolean getIsSyncRequest( Intent intent )
	{
		boolean isSync = false;
		
		if( intent != null )
		{
			isSync = intent.getBooleanExtra( IS_SYNC, isSync );
		}
		return isSync;
	}
	
	public static boolean getNeedsRefresh( Intent intent )
	{
		boolean needsRefresh = false;
		
		if( intent != null )
		{
			needsRefresh = intent.getBooleanExtra( NEEDS_REFRESH, needsRefresh );
		}
		return needsRefresh;
	}
	
	public static int getRequestType( Intent intent )
	{
		// JournalRequestTypeNone's value is the default for a null intent or a missing extra.
		int requestType = JournalRequestType.JournalRequestTypeNone.getValue();
		
		if( intent != null )
		{
			requestType = intent.getIntExtra(JOURNAL_REQUEST_TYPE, requestType);
		}
		
		return requestType;
	}
	
	
	/**
	 * Returns null when the intent is null, the extra is missing or the JSON fails to parse,
	 * because any exception is dropped; callers must check for null.
	 */
	public static List<Journal> getJournalRequestResults( Intent intent )
	{
		List<Journal> journalEntries = null;
		
		try
		{
			Gson gson = new Gson();
			
			String entriesString = intent.getStringExtra( JOURNAL_REQUEST_RESULTS );
			// The anonymous TypeToken subclass keeps the generic List<Journal> type, so Gson
			// builds Journal objects rather than maps.
			Type type = new TypeToken<List<Journal>>(){}.getType();
			
			journalEntries = gson.fromJson( entriesString, type );
		}
		catch( Exception ex)
		{
			
		}
		
		return journalEntries;
	}
}

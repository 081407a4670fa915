/*
 * Lists the sync actions carried in journal DTOs and maps them to and from fixed integers: None 0,
 * Add 1, Update 2 and Delete 3. getValue and fromValue are inverses on 0 to 3, and fromValue turns
 * any other number, such as 7 or -1, into None.
 */
package com.eh.shared.appmanager.user.sync.journal;

public enum JournalSyncDTOAction 
{
	JournalSyncDTOActionNone, 
	JournalSyncDTOActionAdd, 
	JournalSyncDTOActionUpdate,
	JournalSyncDTOActionDelete;
	
	public int getValue()
	{
		// The numbers come from this switch and not from ordinal(), so reordering the constants
		// leaves them unchanged.
		int answer = 0;
		
		switch ( this )
		{
			case JournalSyncDTOActionAdd:
				answer = 1;
				break;
				
			case JournalSyncDTOActionUpdate:
				answer = 2;
				break;
				
			case JournalSyncDTOActionDelete:
				answer = 3;
				break;
				
			default:
				answer = 0;
				break;
		}
		
		return answer;
	}
	
	
	public static JournalSyncDTOAction fromValue( int value )
	{
		JournalSyncDTOAction action;
		
		
		
		switch( value )
		{
			case 1:
				action = JournalSyncDTOActionAdd;
				break;
				
			case 2:
				action = JournalSyncDTOActionUpdate;
				break;
				
			case 3:
				action = JournalSyncDTOActionDelete;
				break;
				
			default:
				action = JournalSyncDTOActionNone;
				break;
				
		}
		
		return action;
	}
}

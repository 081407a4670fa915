/*
 * Maps journal request kinds to fixed integer codes and back: Get 1, Add 2, Update 3, Delete 4 and
 * None 0. The codes are written out in both switches rather than taken from ordinal(), so the two
 * switches must change together.
 */
package com.eh.shared.appmanager.journal;

public enum JournalRequestType {
	JournalRequestTypeNone,
    JournalRequestTypeGet,
    JournalRequestTypeAdd,
    JournalRequestTypeUpdate,
    JournalRequestTypeDelete;
    
    /** Helper method to get the request type from an integer more easily. **/
    public static JournalRequestType fromValue(int val) {
    	// Any code outside 1 to 4, such as 0 or 99, gives JournalRequestTypeNone, so this never
    	// returns null.
    	JournalRequestType type = null;
    	switch (val) {
    	case 1:
    		type = JournalRequestTypeGet;
    		break;
    	case 2:
    		type = JournalRequestTypeAdd;
    		break;
    	case 3:
    		type = JournalRequestTypeUpdate;
    		break;
    	case 4:
    		type = JournalRequestTypeDelete;
    		break;
    	default:
    		type = JournalRequestTypeNone;
            break;
    	}
    	return type;
    }
    
    /** Returns the integer value of this request type. **/
    public int getValue() {
        // None takes the default branch and keeps 0, which fromValue maps back to None.
        int val = 0;

        switch (this) {
	        case JournalRequestTypeGet: val = 1; break;
	        case JournalRequestTypeAdd: val = 2; break;
	        case JournalRequestTypeUpdate: val = 3; break;
	        case JournalRequestTypeDelete: val = 4; break;
	        default: break;
        }
        
        return val;
    }
}

/*
 * Maps journal content kinds to the integer codes kept in mContentType columns: food 0, recipe 1,
 * exercise 2. Unknown encodes as -1, and any other code decodes back to unknown.
 */
package com.eh.shared.appmanager.journal;

public enum ContentType {

	ContentTypeUnknown,
	ContentTypeFood,
	ContentTypeRecipe,
	ContentTypeExercise;
	
	public int getValue() {
		switch(this) {
		case ContentTypeFood:
			return 0; 
		case ContentTypeRecipe: 
			return 1;
		case ContentTypeExercise: 
			return 2;  
		default:
			break;
		}
		
		return -1;
		
	}
	
    public static ContentType fromValue(int value) {
    	switch(value) {
    	case 0: 
    		return ContentTypeFood;
    	case 1:
    		return ContentTypeRecipe;
    	case 2:
    		return ContentTypeExercise;
    	}
    	
    	return ContentTypeUnknown;
    }
}

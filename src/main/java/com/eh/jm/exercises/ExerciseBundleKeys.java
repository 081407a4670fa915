/*
 * Constant keys and one content-type code for Bundle arguments that carry exercise ids and the
 * originating location.
 */
package com.eh.jm.exercises;

public class ExerciseBundleKeys {
	
	public static final String KEY_MCONTENT_TYPE = "mcontenttype";
	
	public static final int EXERCISE_MCONTENT_TYPE = 3;
	
	public static final String KEY_M_EXERCISE_ID = "mexerciseid";
	
	public static final String KEY_S_EXERCISE_ID = "sexerciseid";
	
	public static final String KEY_LOCATION_FROM = "location_from";
}

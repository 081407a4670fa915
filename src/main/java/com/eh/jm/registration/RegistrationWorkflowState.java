/*
 * Ordered registration workflow steps, each with an index equal to its position in the
 * declaration, plus helpers that step forward or back through that order.
 */
package com.eh.jm.registration;

public enum RegistrationWorkflowState {
	Free (0), Register (1), RegisterCompleted (2), Subscribe (3), SubscribeCompleted (4);

	private final int index; 

	// Constructor 
	RegistrationWorkflowState (int index){ 
		this.index = index; 
	} 

	public int index(){ 
		return index; 
	} 

	/**
	 * Stops at either end: nextState(SubscribeCompleted) and previousState(Free) return their
	 * argument unchanged.
	 */
	public static RegistrationWorkflowState nextState(RegistrationWorkflowState currentState){
		return currentState.index < RegistrationWorkflowState.values().length - 1 ? RegistrationWorkflowState.values()[currentState.index + 1] : currentState;	
	}

	public static RegistrationWorkflowState previousState(RegistrationWorkflowState currentState){
		return currentState.index > 0 ? RegistrationWorkflowState.values()[currentState.index - 1] : currentState;	
	}
}

/*
 * Maps the integer account status codes used by the login and status services, -1 through 4, to
 * named values.
 */
package com.eh.shared.appmanager.login;

public enum UserAccountStatus {
	UserNotFound(-1),
	InCompletedRegistration(0),
	NotInitiallyBilled(1),
	ActiveSubscription(2),
	InactiveOrExpired(3),
	TrialExpired(4);
	
	private final int index;
	
	UserAccountStatus(int index){
		this.index = index;
	}
	
	public int index(){
		return this.index;
	}
	
	/**
	 * Searches values() in order. An unknown code such as 7 falls back to UserNotFound, the same
	 * result as -1.
	 */
	public static UserAccountStatus getUserAccountStatus(int statusInt){
		for(UserAccountStatus status : UserAccountStatus.values()){
			if(status.index() == statusInt){
				return status;
			}
		}
		return UserAccountStatus.UserNotFound;
	}

}

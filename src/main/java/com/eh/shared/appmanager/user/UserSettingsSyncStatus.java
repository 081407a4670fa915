/*
 * Maps the two user-settings sync states to and from the stored integers 0 and 1.
 */
package com.eh.shared.appmanager.user;

public enum UserSettingsSyncStatus
{
	UserSettingsSyncNone,
	UserSettingsSyncUpdate;
	
	public int getValue() {
		int value = 0;
		switch (this) {
		case UserSettingsSyncNone:
			value = 0;
			break;
		case UserSettingsSyncUpdate:
			value = 1;
			break;
		}
		return value;
	}
	
	/**
	 * Any number other than 0 or 1 falls back to UserSettingsSyncNone.
	 */
	public static UserSettingsSyncStatus fromValue(int value) {
		UserSettingsSyncStatus status = UserSettingsSyncStatus.UserSettingsSyncNone;

		switch (value) {
		case 0:
			status = UserSettingsSyncStatus.UserSettingsSyncNone;
			break;
		case 1:
			status = UserSettingsSyncStatus.UserSettingsSyncUpdate;
			break;
		}

		return status;
	}

}

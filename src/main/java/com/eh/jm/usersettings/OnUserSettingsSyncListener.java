package com.eh.jm.usersettings;

import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;

/**
 * Use this listener interface to get user updates from asynchronous
 * sync operations.
 *
 */
public interface OnUserSettingsSyncListener {

    /**
     * The response is never null when it comes from UserSettingFacade. The flag is true only when
     * the response status is 1.
     */
    void onUserSettingsSyncFinished(final SyncUserSettingsResponse response, final boolean upadteUser);
}
